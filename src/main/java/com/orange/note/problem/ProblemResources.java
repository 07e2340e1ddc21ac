package com.orange.note.problem;

/**
 * The problem module's resource ids under the names its adapters use (all from R).
 */
public final class ProblemResources {

    private ProblemResources() {
    }

    public static final class layout {
        public static final int problem_select_student_tag_item = R.layout.problem_select_student_tag_item;
    }

    public static final class id {
        public static final int tfl_tags = R.id.tfl_tags;
    }
}
