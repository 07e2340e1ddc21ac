package com.orange.note.home.ui.activity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** The student chosen in the student dialog of {@link StudentDetailActivity}. */
class StudentDetailDataListener implements Function1<Object, Unit> {
    final StudentDetailActivity activity;

    StudentDetailDataListener(StudentDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public Unit invoke(Object item) {
        return activity.onStudentSelected(item);
    }
}
