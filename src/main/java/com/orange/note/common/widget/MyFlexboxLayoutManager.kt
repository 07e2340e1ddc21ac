/*
 * Supplies a FlexboxLayoutManager whose generateLayoutParams returns flexbox layout params
 * whatever kind it is given; the constructors only forward to the parent.
 */
package com.orange.note.common.widget

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayoutManager

class MyFlexboxLayoutManager : FlexboxLayoutManager {
    override fun generateLayoutParams(params: ViewGroup.LayoutParams?): RecyclerView.LayoutParams {
        // Each branch smart-casts params to a different type, so Kotlin calls the
        // FlexboxLayoutManager.LayoutParams constructor overload that matches that type.
        return when (params) {
            is RecyclerView.LayoutParams -> {
                FlexboxLayoutManager.LayoutParams(params)
            }
            is ViewGroup.MarginLayoutParams -> {
                FlexboxLayoutManager.LayoutParams(params)
            }
            else -> {
                FlexboxLayoutManager.LayoutParams(params)
            }
        }
    }

    public constructor(context: Context?) : super(context)
    public constructor(context: Context?, flexDirection: Int, flexWrap: Int) : super(
        context,
        flexDirection,
        flexWrap
    )

    public constructor(context: Context?, flexDirection: Int) : super(context, flexDirection)
}
