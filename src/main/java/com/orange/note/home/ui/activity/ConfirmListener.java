/*
 * Confirming the close-correct dialog shows the loading indicator and asks the view model to set
 * the correct flag for the activity's class, courseware and student; cancelling does nothing.
 */
package com.orange.note.home.ui.activity;

import com.orange.note.common.widget.CommonDialog;

class ConfirmListener implements CommonDialog.ConfirmCallback {
    final SchoolCorrectActivity owner;

    ConfirmListener(final SchoolCorrectActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onConfirm() {
        owner.showLoading();
        owner.viewModel.setStudentCorrectFlag(owner.classId, owner.coursewareId, owner.studentId);
    }

    @Override
    public void onCancel() {

    }
}
