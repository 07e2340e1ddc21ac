package com.orange.note.problem;

/**
 * The problem module's resource ids under the names its adapters use (all from R).
 */
public final class ProblemResources {

    private ProblemResources() {
    }

    public static final class layout {
        public static final int problem_select_student_tag_item = R.layout.problem_select_student_tag_item;
        public static final int problem_list_item_tag = R.layout.problem_list_item_tag;
        public static final int problem_teacher_filter_tag_item = R.layout.problem_teacher_filter_tag_item;
    }

    public static final class id {
        public static final int tfl_tags = R.id.tfl_tags;
        public static final int tv_name = R.id.tv_name;
        public static final int tv_edit = R.id.tv_edit;
        public static final int tv_more_tag = R.id.tv_more_tag;
        public static final int tv_more = R.id.tv_more;
        public static final int rv_tags = R.id.rv_tags;
    }

    public static final class string {
        public static final int problem_multi_choose = R.string.problem_multi_choose;
        public static final int problem_not_must_need = R.string.problem_not_must_need;
    }

    public static final class drawable {
        public static final int problem_arrow_top = R.drawable.problem_arrow_top;
        public static final int problem_arrow_bottom = R.drawable.problem_arrow_bottom;
    }
}
