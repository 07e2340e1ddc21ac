/*
 * Copies resource ids of R into nested classes named layout, id, string and drawable. For example,
 * ProblemResources.id.tv_name holds the same int as R.id.tv_name. Each field is a static final int
 * set from the R field of the same name, with no logic and no instance.
 */
package com.orange.note.problem;

/**
 * The problem module's resource ids under the names its adapters use (all from R).
 */
public final class ProblemResources {

    /**
     * Private constructor: the class holds only ids and is never instantiated.
     */
    private ProblemResources() {
    }

    /**
     * Six item layouts. Each field keeps its R name, so adding one means adding the R resource
     * first, or this class will not compile.
     */
    public static final class layout {
        public static final int problem_select_student_tag_item = R.layout.problem_select_student_tag_item;
        public static final int problem_list_item_tag = R.layout.problem_list_item_tag;
        public static final int problem_teacher_filter_tag_item = R.layout.problem_teacher_filter_tag_item;
        public static final int problem_list_tag_item = R.layout.problem_list_tag_item;
        public static final int problem_vp_item_photo = R.layout.problem_vp_item_photo;
        public static final int problem_vp_item_tags = R.layout.problem_vp_item_tags;
    }

    /**
     * View ids; each name must exist in R.id, or the class will not compile.
     */
    public static final class id {
        public static final int tfl_tags = R.id.tfl_tags;
        public static final int tv_name = R.id.tv_name;
        public static final int tv_edit = R.id.tv_edit;
        public static final int tv_more_tag = R.id.tv_more_tag;
        public static final int tv_more = R.id.tv_more;
        public static final int rv_tags = R.id.rv_tags;
        public static final int tv_remark_edit = R.id.tv_remark_edit;
        public static final int sv_container = R.id.sv_container;
        public static final int tv_problem_edit = R.id.tv_problem_edit;
        public static final int problem_detail = R.id.problem_detail;
        public static final int tv_add_problem = R.id.tv_add_problem;
        public static final int tv_original_edit = R.id.tv_original_edit;
        public static final int origin_detail = R.id.origin_detail;
        public static final int tv_right_edit = R.id.tv_right_edit;
        public static final int right_detail = R.id.right_detail;
        public static final int tv_add_right = R.id.tv_add_right;
        public static final int tv_remark = R.id.tv_remark;
        public static final int ll_original = R.id.ll_original;
        public static final int ll_answer = R.id.ll_answer;
        public static final int switch_match = R.id.switch_match;
        public static final int rv_tag = R.id.rv_tag;
    }

    /**
     * common_ok and common_cancel are read through this module's R like the problem_ strings, even
     * without the problem_ prefix.
     */
    public static final class string {
        public static final int problem_multi_choose = R.string.problem_multi_choose;
        public static final int problem_not_must_need = R.string.problem_not_must_need;
        public static final int problem_purpose = R.string.problem_purpose;
        public static final int problem_add_problem_tip = R.string.problem_add_problem_tip;
        public static final int problem_add_right_tip = R.string.problem_add_right_tip;
        public static final int common_ok = R.string.common_ok;
        public static final int common_cancel = R.string.common_cancel;
    }

    /**
     * Callers use these field names, so renaming a drawable means changing both the R reference
     * and the field.
     */
    public static final class drawable {
        public static final int problem_arrow_top = R.drawable.problem_arrow_top;
        public static final int problem_arrow_bottom = R.drawable.problem_arrow_bottom;
    }
}
