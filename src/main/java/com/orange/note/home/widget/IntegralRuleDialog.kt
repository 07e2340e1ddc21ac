/*
 * Shows a centred, full-width dialog with a close button and a rule image whose height is worked
 * out from the screen width.
 */
package com.orange.note.home.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.orange.note.home.R
import com.orange.note.pen.util.ScreenUtils

class IntegralRuleDialog(ctx: Context) : Dialog(ctx, R.style.common_Dialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.home_dialog_integral_rule)
        window?.run {
            setGravity(Gravity.CENTER)
            attributes?.run {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
        }

        findViewById<ImageView>(R.id.iv_close).setOnClickListener { dismissOnClick(it) }

        // Screen width minus dp_40 on each side, in pixels; for example, 1080 minus 2 × 120 gives
        // 840.
        val imageWidth = ScreenUtils.getScreenWidth(context) - context.resources.getDimension(R.dimen.dp_40) * 2

        // 按图片 885:1170 的宽高比计算高度
        findViewById<ImageView>(R.id.iv_img).layoutParams.height = (imageWidth * 1170 / 885).toInt()

    }

    private fun dismissOnClick(v: View) {
        dismiss()
    }
}
