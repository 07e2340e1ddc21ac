package com.orange.note.home.ui.activity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** The revise level chosen in the level dialog of {@link StudentDetailActivity}. */
class WorkBookLevelListener implements Function1<Object, Unit> {
    final StudentDetailActivity activity;

    WorkBookLevelListener(StudentDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public Unit invoke(Object item) {
        return activity.onSortSelected(item);
    }
}
