/*
 * Confirm callback for the delete dialog in MyPaperFragment: on confirm it shows the fragment's
 * progress and asks its PaperViewModel to delete every selected paper id; cancel does nothing.
 */
package com.orange.note.home.ui.fragment;

import com.orange.note.common.widget.CommonDialog;

class DeleteConfirmListener implements CommonDialog.ConfirmCallback {
    final MyPaperFragment fragment;

    DeleteConfirmListener(final MyPaperFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onConfirm() {
        fragment.showProgress();
        fragment.paperTabVM.deletePapers(fragment.editSet, 2);
    }

    @Override
    public void onCancel() {
    }
}
