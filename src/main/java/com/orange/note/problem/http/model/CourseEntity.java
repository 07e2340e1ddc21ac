/*
 * One course, with its problem count and flags for selection, classification need and system
 * status.
 */
package com.orange.note.problem.http.model;

import androidx.annotation.Keep;

@Keep
public class CourseEntity {
    public String courseType; // 学科编码
    public String courseTypeChinese; // 学科名称
    public int problemSum;
    public boolean isSelected;
    public boolean needClassify;
    public boolean system;
}
