package com.orange.note.home.ui.activity;

import com.orange.note.home.http.model.StudentAcademicModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** The score typed into the score dialog for one deduction row of {@link StudentDetailActivity}. */
class StudentDeductionListener implements Function1<Object, Unit> {
    final DeductionClickListener listener;
    final StudentAcademicModel.DeductionModel item;

    StudentDeductionListener(DeductionClickListener listener, StudentAcademicModel.DeductionModel item) {
        this.listener = listener;
        this.item = item;
    }

    @Override
    public Unit invoke(Object value) {
        return listener.onScoreConfirmed(item, value);
    }
}
