/*
 * A ClickableSpan that forwards clicks to the given listener and does nothing when it is null. It
 * draws its text in the app theme color, with no underline.
 */
package com.orange.note.home.widget

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat
import com.orange.note.common.BaseApp
import com.orange.note.home.R

class ListenerClickableSpan constructor(private val listener: View.OnClickListener?) : ClickableSpan() {

    override fun onClick(widget: View) {
        listener?.onClick(widget)
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.color = ContextCompat.getColor(BaseApp.getInstance(), R.color.theme_color)
        ds.isUnderlineText = false
    }
}
