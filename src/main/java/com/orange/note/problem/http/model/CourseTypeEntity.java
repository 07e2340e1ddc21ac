/*
 * Named group of courses with long-click and add restrictions, convertible into a list of
 * TagValueEntity items.
 */
package com.orange.note.problem.http.model;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public class CourseTypeEntity {
    public String name;
    public List<CourseEntity> valueList;
    public boolean onlyLongClick;
    public boolean onlyAdd;

    /**
     * Copies each course's display name and selection flag into a new TagValueEntity, leaving
     * tagId and createTime null. It returns null, not an empty list, when valueList is null; for
     * example, two courses give a two-item list in the same order.
     */
    public List<TagValueEntity> convertToTagValueList() {
        List<TagValueEntity> list = null;
        if (valueList != null) {
            list = new ArrayList<>();
            TagValueEntity tagValueEntity;
            for (CourseEntity courseEntity : valueList) {
                tagValueEntity = new TagValueEntity();
                tagValueEntity.value = courseEntity.courseTypeChinese;
                tagValueEntity.isSelected = courseEntity.isSelected;
                list.add(tagValueEntity);
            }
        }
        return list;
    }
}
