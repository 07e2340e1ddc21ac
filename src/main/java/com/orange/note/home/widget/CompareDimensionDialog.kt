/*
 * Shows the given dimensions in a four-column grid inside a bottom confirm dialog, and on confirm
 * hands the chosen model to the inherited callback. Once the base dialog has inflated its content,
 * onContentInflated attaches the lazily built adapter and gives it the list. Selection is kept in
 * each model's `current` flag: a tap sets it on the tapped item and clears it on the rest. Confirm
 * then picks the first flagged item. The flags change on the same model objects that the caller
 * passed in.
 */
package com.orange.note.home.widget

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.orange.note.common.widget.BottomConfirmDialog
import com.orange.note.home.R
import com.orange.note.home.http.model.CompareDimensionModel

/**
 * 对比维度弹窗
 */
class CompareDimensionDialog(
    ctx: Context,
    // 维度列表
    private val dimensions: List<CompareDimensionModel>?
) : BottomConfirmDialog(ctx) {

    private val adapter by lazy {
        CompareDimensionAdapter()
    }

    override fun getLayoutId(): Int {
        return R.layout.home_dialog_user_dimension
    }

    override fun getTitle(): String {
        return "切换维度"
    }

    override fun onContentInflated(view: View) {
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        // This runs before the adapter is attached, so the span lookup that the adapter installs
        // on attach finds a GridLayoutManager.
        recyclerView.layoutManager = GridLayoutManager(context, 4)
        recyclerView.adapter = adapter
        // The first selection is whatever `current` flags the models already carry; nothing here
        // resets them.
        adapter.setNewData(dimensions)
    }

    override fun onConfirm2() {
        // If no item is flagged, the callback is not called.
        val checked = adapter.data.firstOrNull { it.current }
        if (checked != null) {
            callback?.invoke(checked)
        }
    }

    private class CompareDimensionAdapter :
        BaseQuickAdapter<CompareDimensionModel, BaseViewHolder>(R.layout.home_item_bottom_school_year) {

        /**
         * Replaces the grid's span lookup so that wide labels take more columns; with any other
         * layout manager, spans are left as they are.
         */
        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            super.onAttachedToRecyclerView(recyclerView)
            val lm = recyclerView.layoutManager
            if (lm is GridLayoutManager) {
                lm.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        // Out of the four columns, type 1 takes two and any other type takes one:
                        // a five-character label fills half a row, while a three-character label
                        // fills a quarter.
                        return when (getItemViewType(position)) {
                            1 -> {
                                2
                            }
                            else -> {
                                1
                            }
                        }
                    }

                })
            }
        }

        override fun getItemViewType(position: Int): Int {
            val item = data[position]
            return when {
                item.label.length > 4 -> {
                    1
                }
                else -> {
                    0
                }
            }
        }

        /**
         * `==` uses the model's equals, so every item equal to the tapped one ends up flagged; the
         * whole list is then redrawn.
         */
        private fun selectItem(model: CompareDimensionModel, v: View?) {
            try {
                mData.forEach {
                    it.current = it == model
                }
                notifyDataSetChanged()

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Styles each cell from its `current` flag: a selected cell gets isSelected, the accent
         * text colour and the check background, and any other cell gets the normal ones.
         */
        override fun convert(helper: BaseViewHolder, item: CompareDimensionModel?) {
            item?.run {
                try {
                    val textView = helper.getView<TextView>(R.id.text_view)
                    textView.text = item.label
                    if (item.current) {
                        textView.isSelected = true
                        textView.setTextColor(Color.parseColor("#FF9838"))
                        textView.setBackgroundResource(R.drawable.home_shape_buttom_dialog_item_check)
                    } else {
                        textView.isSelected = false
                        textView.setTextColor(Color.parseColor("#333333"))
                        textView.setBackgroundResource(R.drawable.home_shape_buttom_dialog_item_normal)
                    }
                    // Set again on every bind because holders are recycled; the lambda captures
                    // the item that is now bound to this holder.
                    helper.itemView.setOnClickListener { v ->
                        selectItem(item, v)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

    }
}
