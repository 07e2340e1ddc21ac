/*
 * Dialog callback that, on confirm, asks the activity's statistics view model to download a file
 * for the current class and chapter; cancel does nothing.
 */
package com.orange.note.home.ui.activity

import com.orange.note.common.widget.CommonDialog

class ConfirmClickListener(private val activity: ClassStatisticsActivity) :
    CommonDialog.ConfirmCallback {
    override fun onConfirm() {
        // chapterId is parsed as a decimal Int, so a null or non-numeric value throws
        // NumberFormatException.
        activity.statisticsViewModel.downloadFile(
            activity.classId!!,
            Integer.parseInt(activity.chapterId)
        )
    }

    override fun onCancel() {}
}
