/*
 * Confirm handler for the fragment's delete dialog: it shows progress and asks the fragment's
 * paper view model to delete every id in its selection set, while cancel does nothing.
 */
package com.orange.note.home.ui.fragment;

import com.orange.note.common.widget.CommonDialog;

class PublicPaperDeleteConfirmListener implements CommonDialog.ConfirmCallback {
    final PublicPaperFragment fragment;

    PublicPaperDeleteConfirmListener(final PublicPaperFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onConfirm() {
        fragment.showProgress();
        fragment.paperTabVM.deletePapers(fragment.editSet, 1);
    }

    @Override
    public void onCancel() {
    }
}
