/*
 * Shows a dialog that cannot be cancelled, five sevenths of the screen wide, holding one of two
 * offline-data messages. mode selects the message: showUploading sets 1 and showProcessed sets 2.
 * setProgress stores the percentage, and all three calls redraw through refreshTips.
 */
package com.orange.note.home.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.widget.TextView
import com.orange.note.home.R
import com.orange.note.pen.util.ScreenUtils

class OfflineOperateDialog(ctx : Context) : Dialog(ctx, R.style.common_Dialog) {

    /**
     * Stays 0 until showUploading or showProcessed is called. In mode 0 refreshTips writes
     * nothing, so the layout's own text stays.
     */
    var mode = 0
        private set

    private var progress = 0

    private var tipsView : TextView? = null

    init {
        this.setContentView(R.layout.home_dialog_offline_operate)
        this.setCanceledOnTouchOutside(false)
        this.setCancelable(false)
        this.window?.let {
            it.attributes?.let { lpt ->
                lpt.width = (5f * ScreenUtils.getScreenWidth(context)).div(7).toInt()
                lpt.gravity = Gravity.CENTER
            }
        }

        this.tipsView = this.findViewById(R.id.tv_tips)
    }

    private fun refreshTips() {
        try {
            if (mode == 1) {
                this.findViewById<TextView>(R.id.tv_tips).text =
                    "正在上传离线数据，请稍等…"
            } else if (mode == 2) {
                val text = "离线数据已处理${progress}%，请稍等…"
                val builder = SpannableStringBuilder(text)
                val dark = Color.parseColor("#999999")
                // The fixed prefix before the number is 7 characters, so the spans split at 7 and
                // at 7 plus the digit count. With progress 45 the text is 15 characters: grey 0–7,
                // orange 7–9, then grey 9–15, which includes the percent sign.
                builder.setSpan(ForegroundColorSpan(dark), 0, 7, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                val orange = Color.parseColor("#FF9838")
                builder.setSpan(ForegroundColorSpan(orange), 7,
                    progress.toString().length + 7, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                builder.setSpan(ForegroundColorSpan(dark),
                    progress.toString().length + 7, text.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                this.findViewById<TextView>(R.id.tv_tips).text = builder
            }
        } catch (e : java.lang.Exception) {
            e.printStackTrace()
        }
    }

    fun showProcessed() {
        mode = 2
        refreshTips()
    }

    fun showUploading() {
        mode = 1
        refreshTips()
    }

    fun setProgress(progress : Int) {
        // Stored in any mode, so a later showProcessed shows the latest value.
        this.progress = progress
        refreshTips()
    }

    override fun show() {
        if (!isShowing) {
            super.show()
        }
    }
}
