/*
 * Shows a full-width popup of Tag options in a flexbox layout and reports the tapped tag's id and
 * name to the FilterBookListener given via setListener. The constructor marks the tag whose id
 * equals selectId as checked and turns off checking on the adapter. The popup stays open after a
 * click, so closing it is up to the caller.
 */
package com.orange.note.home.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.widget.PopupWindow

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.flexbox.FlexboxLayoutManager
import com.orange.note.home.R
import com.orange.note.tagview.BaseTagAdapter
import com.orange.note.tagview.EmptyTagClickListener
import com.orange.note.tagview.Tag

class FilterBookPopupWindow : PopupWindow {

    @JvmOverloads
    constructor(
        context: Context,
        option: List<Tag>?,
        selectId: String?
    ) : super(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT) {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.home_view_filter_book_popup_window, null)
        contentView = view
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = FlexboxLayoutManager(context)
        recyclerView.adapter = object : BaseTagAdapter<Tag>(option ?: ArrayList()) {
            override fun convertTag(t: Tag): Tag {
                // There is no elvis here, so a null selectId checks every tag whose id is also
                // null.
                t.isChecked = t.id == selectId
                return t
            }
        }
        (recyclerView.adapter as BaseTagAdapter<*>).setCheckable(false)
        (recyclerView.adapter as BaseTagAdapter<*>).setOnTagClickListener(object : EmptyTagClickListener() {
            override fun onClickTag(baseQuickAdapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                val tag = baseQuickAdapter?.getItem(position) as Tag
                // Unlike the other popups, no dismiss follows the report.
                listener?.onTagSelected(tag.id,tag.name)
            }
        })
        // The popup is neither outside-touchable nor focusable, and this class never dismisses it.
        isOutsideTouchable = false
        isFocusable = false
    }

    interface FilterBookListener {
        fun onTagSelected(id: String?, name: String?)
    }

    private var listener: FilterBookListener? = null

    fun setListener(listener: FilterBookListener?) {
        this.listener = listener
    }
    
}
