/*
 * Tag definition with value, code, child tags, nested tag lists and grade tag groups. The
 * multiple, required and moreTag flags arrive as ints, and the is* helpers treat only the value 1
 * as true.
 */
package com.orange.note.problem.http.model;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class NewTagModel {

    public String tagName;
    public String tagValue;
    public String tagCode;
    public int multiple;
    public int required;
    public int moreTag;

    public List<ChildrenTagModel> childrenTags;
    public List<NewTagModel> tagsList;
    public List<GradeChildrenTagsModel> gradeChildrenTags;// 年级标签

    @Keep
    public static class ChildrenTagModel {
        public String tagValue;
        public String tagCode;
        /**
         * An int flag here, unlike the boolean flags in other models; no helper converts it.
         */
        public int isChecked;
    }

    @Keep
    public static class GradeChildrenTagsModel {
        public String kindId;
        public String kindValue;
        public List<ChildrenCommonModel> childrenCommonBean;
    }

    @Keep
    public static class ChildrenCommonModel {
        public String value;
        public String key;
    }

    /**
     * Any other value, such as 0 or 2, reads as false.
     */
    public boolean isMultiple() {
        return multiple == 1;
    }

    public boolean isRequired() {
        return required == 1;
    }

    public boolean isMoreTag() {
        return moreTag == 1;
    }
}
