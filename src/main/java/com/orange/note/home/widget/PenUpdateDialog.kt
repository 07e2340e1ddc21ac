/*
 * Shows a firmware update dialog that cannot be cancelled, driven by the string state. refreshUi
 * redraws the text, progress views and buttons for the current state. show sets "start", whose
 * update button switches to "download" and then calls downloadAction, while its cancel button only
 * dismisses. startUpdate switches to "update" with progress reset to 0, and updateProgress sets
 * the bar and percentage. showFinished switches to "end", whose done button dismisses and then
 * runs finishAction.
 */
package com.orange.note.home.widget

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.orange.note.home.R
import com.orange.note.pen.util.ScreenUtils

class PenUpdateDialog(ctx : Context) : Dialog(ctx, R.style.common_Dialog) {

    /**
     * start: 开始提示
     * update: 处理中
     * download: 下载中
     * end: 完成
     */
    private var state = ""

    /**
     * Invoked after the UI has switched to the download state; when null, nothing runs.
     */
    private var downloadAction : (() -> Unit)? = null
    /**
     * Invoked after dismiss when the done button is tapped; when null, only the dismiss happens.
     */
    private var finishAction : (() -> Unit)? = null

    init {
        this.setContentView(R.layout.home_dialog_pen_update)
        this.setCanceledOnTouchOutside(false)
        this.setCancelable(false)
        this.window?.let {
            it.attributes?.let { lpt ->
                lpt.width = (5f * ScreenUtils.getScreenWidth(context)).div(6).toInt()
                lpt.gravity = Gravity.CENTER
            }
        }
    }

    fun startUpdate() {
        state = "update"
        // Resets the bar and text to 0 before showing them, so an earlier download value does not
        // carry over.
        updateProgress(0)
        refreshUi()
    }

    fun updateProgress(progress : Int) {
        // Sets the text and the bar from the same value; for example, 37 shows "37%" and bar
        // position 37. It does not touch state, so it serves the update and download states alike.
        findViewById<TextView>(R.id.tv_progress).text =
            progress.toString() + "%"
        findViewById<ProgressBar>(R.id.progress).progress = progress
    }

    fun showFinished() {
        state = "end"
        refreshUi()
    }

    private fun refreshUi() {
        // An unmatched state, such as the initial empty string, changes nothing. The update and
        // download branches hide ll_actions and leave the button listeners as they were.
        when(state) {
            "update" -> {
                this.findViewById<TextView>(R.id.tv_content).text = "固件升级中..."
                this.findViewById<TextView>(R.id.tv_progress).visibility = View.VISIBLE
                this.findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
                this.findViewById<LinearLayout>(R.id.ll_actions).visibility = View.GONE
            }
            "start" -> {
                this.findViewById<TextView>(R.id.tv_content).text = "请注意，升级过程中请勿进行操作"
                this.findViewById<TextView>(R.id.tv_progress).visibility = View.GONE
                this.findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                this.findViewById<LinearLayout>(R.id.ll_actions).visibility = View.VISIBLE
                this.findViewById<TextView>(R.id.tv_btn_cancel).also {
                    it.visibility = View.VISIBLE
                }.setOnClickListener {
                    onCancelClicked(it)
                }
                // The same confirm view serves as "更新" here and "完成" in end, so its text and
                // listener are reset on each refresh of either state.
                this.findViewById<TextView>(R.id.tv_btn_confirm).also {
                    it.visibility = View.VISIBLE
                    it.text = "更新"
                }.setOnClickListener {
                    onDownloadClicked(it)
                }
            }
            "download" -> {
                this.findViewById<TextView>(R.id.tv_content).text = "固件下载中..."
                this.findViewById<TextView>(R.id.tv_progress).visibility = View.VISIBLE
                this.findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
                this.findViewById<LinearLayout>(R.id.ll_actions).visibility = View.GONE
            }
            "end" -> {
                this.findViewById<TextView>(R.id.tv_content).text = "已升级到最新版本，请重新连接智慧笔"

                this.findViewById<TextView>(R.id.tv_progress).visibility = View.GONE
                this.findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                this.findViewById<LinearLayout>(R.id.ll_actions).visibility = View.VISIBLE
                this.findViewById<TextView>(R.id.tv_btn_cancel).also {
                    it.visibility = View.GONE
                }
                this.findViewById<TextView>(R.id.tv_btn_confirm).also {
                    it.visibility = View.VISIBLE
                    it.text = "完成"
                }.setOnClickListener {
                    onFinishClicked(it)
                }
            }
        }
    }

    private fun onCancelClicked(view: View) {
        dismiss()
    }

    private fun onDownloadClicked(view: View) {
        // State and UI change before downloadAction runs, so the action finds the dialog already
        // in download mode.
        state = "download"
        refreshUi()
        downloadAction?.invoke()
    }

    private fun onFinishClicked(view: View) {
        dismiss()
        finishAction?.invoke()
    }


    fun setFinishAction(action: (() -> Unit)?) {
        this.finishAction = action
    }

    fun getFinishAction(): (() -> Unit)? {
        return finishAction
    }

    fun setDownloadAction(action: (() -> Unit)?) {
        this.downloadAction = action
    }

    fun getDownloadAction(): (() -> Unit)? {
        return downloadAction
    }

    override fun show() {
        // Each show resets to start, so reopening after end shows the update prompt again. The
        // views already exist because setContentView ran in init.
        super.show()
        state = "start"
        refreshUi()
    }
}
