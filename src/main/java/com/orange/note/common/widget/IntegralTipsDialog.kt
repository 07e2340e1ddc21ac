/*
 * Shows a centered tip built from an IntegralModel's title and desc. It closes when either of its
 * two clickable views is tapped, or by itself after four seconds. A CountDownTimer started in
 * onCreate updates the button label each second and dismisses on finish, and the dismiss listener
 * cancels that timer so it stops however the dialog was closed.
 */
package com.orange.note.common.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.orange.note.common.R
import com.orange.note.common.http.model.IntegralModel

class IntegralTipsDialog(ctx: Context, val model: IntegralModel?): Dialog(ctx, R.style.common_Dialog), View.OnClickListener {

    /**
     * Both the button and the close icon are routed here, and any click dismisses the dialog.
     */
    override fun onClick(v: View?) {
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.common_dialog_integral_tips)

        try {
            window?.setGravity(Gravity.CENTER)

            val layoutParams: WindowManager.LayoutParams? = window?.attributes
            layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT

            findViewById<TextView>(R.id.tv_count).text = model?.title
            findViewById<TextView>(R.id.tv_desc).text = model?.desc

            findViewById<TextView>(R.id.tv_get).setOnClickListener(this)
            findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
            // Auto-dismiss after 4 seconds, counting down on the button
            val timer = object: CountDownTimer(4000L, 1000L) {
                override fun onFinish() {

                    dismiss()

                }

                override fun onTick(millisUntilFinished: Long) {
                    // Whole seconds left, rounded down: 2500 ms gives 2 and a label ending in
                    // (2s), while anything under 1000 ms gives 0 and the plain label.
                    val remain: Long = millisUntilFinished / 1000

                    if (remain == 0L) {
                        findViewById<TextView>(R.id.tv_get).text = "收下积分"
                    } else {
                        findViewById<TextView>(R.id.tv_get).text = "收下积分（${remain}s）"
                    }
                }

            }
            timer.start()

            setOnDismissListener {
                timer.cancel()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
