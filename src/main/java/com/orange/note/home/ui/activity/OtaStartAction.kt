/*
 * Starts an over-the-air update on the current pen and drives the activity's otaDialog from the
 * listener callbacks. Download progress fills the dialog first, and at 100 the dialog switches to
 * the update stage. Update progress at 100 then shows the finished state. A non-empty message in
 * either phase closes the dialog and shows that message as a toast.
 */
package com.orange.note.home.ui.activity

import com.orange.note.common.action.PenManager
import com.orange.note.common.util.ToastUtils
import com.orange.note.home.service.DfuService
import com.orange.note.pen.internal.OtaListener

/**
 * Implements () -> Unit, so the activity can hold it as a plain no-argument action.
 */
internal class OtaStartAction(private val activity: PenSettingsActivity) : () -> Unit {

    override fun invoke() {
        PenManager.getInstance().currentPen.startOta(activity,
            DfuService::class.java, object : OtaListener {
                override fun onUpgradeStatus(status: Int, msg: String?) {
                    if (!msg.isNullOrEmpty()) {
                        activity.otaDialog.dismiss()
                        ToastUtils.showMessage(activity, msg)
                    } else {
                        activity.otaDialog.updateProgress(status)
                        // Only exactly 100 counts as done; for example, a status of 99 only moves
                        // the bar.
                        if (status == 100) {
                            activity.otaDialog.showFinished()
                        }
                    }
                }

                override fun onDownloadStatus(status: Int, msg: String?) {
                    if (!msg.isNullOrEmpty()) {
                        activity.otaDialog.dismiss()
                        ToastUtils.showMessage(activity, msg)
                    } else {
                        activity.otaDialog.updateProgress(status)
                        if (status == 100) {
                            activity.otaDialog.startUpdate()
                        }
                    }
                }
            })
    }


}
