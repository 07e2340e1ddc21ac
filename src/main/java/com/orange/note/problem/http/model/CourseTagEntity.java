/*
 * Links a course to its NewTagModel tag definition and a TagEntity in moreSelectedTag.
 */
package com.orange.note.problem.http.model;

import androidx.annotation.Keep;

@Keep
public class CourseTagEntity {
    public String courseType; // 学科编码
    public String courseTypeChinese; // 学科名称
    public NewTagModel problemTagsVo;
    public TagEntity moreSelectedTag;
}
