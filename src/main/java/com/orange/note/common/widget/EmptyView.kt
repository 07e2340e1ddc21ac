/*
 * Provides a vertically stacked, centred placeholder view that inflates the
 * common_view_empty_status layout into itself on construction; its message text can be changed
 * through setTips.
 */
package com.orange.note.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.orange.note.common.R

class EmptyView : LinearLayout {

    /**
     * Stays null if the inflated layout has no tv_tips, in which case setTips has no effect.
     */
    private var tipsView: TextView? = null

    fun setTips(tips: String?) {
        tipsView?.text = tips
    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        gravity = Gravity.CENTER
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.common_view_empty_status, this, true)
        tipsView = findViewById(R.id.tv_tips)
    }
}
