/*
 * Shows a fixed-width dropdown list of id/name pairs, highlights the entry whose id equals
 * selectId, and reports a tapped entry to an OnItemSelectListener before closing. The view and
 * adapter are built once in init. The listener is read at click time, so setListener can be called
 * after construction.
 */
package com.orange.note.home.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.orange.note.home.R

class SelectPopupWindow(
    context: Context,
    dataList: List<Pair<String, String>>?,
    val selectId: String?,
) : PopupWindow(context.resources.getDimensionPixelOffset(R.dimen.dp_250), ViewGroup.LayoutParams.WRAP_CONTENT) {
    private var listener: OnItemSelectListener? = null

    fun setListener(listener: OnItemSelectListener?) {
        this.listener = listener
    }

    init {
        @SuppressLint("InflateParams")
        val select = LayoutInflater.from(context).inflate(R.layout.home_view_select_popup_window, null)
        // The superclass constructor receives only a size, so the content view has to be attached
        // here.
        contentView = select
        val recyclerView = select.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = object : BaseQuickAdapter<Pair<String, String>, BaseViewHolder>(
            com.orange.note.common.R.layout.common_view_select_item,
            dataList
        ) {
            override fun convert(helper: BaseViewHolder, item: Pair<String, String>?) {
                val text = helper.getView<TextView>(com.orange.note.common.R.id.tv_item)
                // selectId is a val, so the highlighted row is fixed for this popup's lifetime;
                // showing a different selection needs a new instance.
                if (selectId == item?.first) {
                    helper.getView<ViewGroup>(com.orange.note.common.R.id.ll_layout).setBackgroundColor(Color.parseColor("#FEF3E7"))
                    text.setTextColor(ContextCompat.getColor(context, com.orange.note.common.R.color.theme_color))
                } else {
                    helper.getView<ViewGroup>(com.orange.note.common.R.id.ll_layout).setBackgroundColor(Color.WHITE)
                    text.setTextColor(Color.parseColor("#333333"))
                }
                text.text = item?.second
            }
        }
        (recyclerView.adapter as BaseQuickAdapter<*, *>).setOnItemClickListener { adapter, _, position ->
            val item = adapter.getItem(position) as Pair<*, *>
            // With no listener set, the tap only closes the popup.
            listener?.onItemSelect(item.first.toString(), item.second.toString())
            dismiss()
        }

        // Focusable together with outside-touchable lets a tap outside the popup close it.
        isOutsideTouchable = true
        isFocusable = true
    }

    interface OnItemSelectListener {
        fun onItemSelect(selectId: String?, name: String?)
    }
}
