/*
 * Shows a full-width popup of tags laid out in wrapping rows, of which at most one can be chosen.
 * The constructor inflates the layout and builds the adapter. Its createTag marks a tag as checked
 * when its id matches selectId or its name matches selectName. A tag click reports the tapped
 * tag's id and name to listener and then closes the popup. A title row with a close icon is shown
 * only when title is non-empty.
 */
package com.orange.note.home.widget

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.flexbox.FlexboxLayoutManager
import com.orange.note.home.R
import com.orange.note.tagview.BaseTagAdapter
import com.orange.note.tagview.EmptyTagClickListener
import com.orange.note.tagview.Tag

class FilterPopupWindow : PopupWindow {
    var selectName: String? = null
    var blackBg: Boolean? = false
    var title: String? = null

    @JvmOverloads
    constructor(
        context: Context,
        option: List<Tag>?,
        selectId: String?,
        blackBg: Boolean? = false,
        title: String? = null,
        selectName: String? = null
    ) : super(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT) {
        this.selectName = selectName
        this.blackBg = blackBg
        this.title = title
        val view = LayoutInflater.from(context).inflate(R.layout.home_view_filter_popup_window, null)
        contentView = view
        // Only an explicit true switches to the dark background; null and false keep the layout's
        // own background.
        if (blackBg == true) {
            contentView.setBackgroundColor(Color.parseColor("#24292C"))
        }
        val rv = view.findViewById<RecyclerView>(R.id.recyclerView)
        rv.layoutManager = FlexboxLayoutManager(context)
        // A null option list becomes an empty adapter instead of failing.
        rv.adapter = object : BaseTagAdapter<Tag>(option ?: mutableListOf()) {
            override fun createTag(tag: Tag?): Tag {
                tag?.apply {
                    // a null selection never matches
                    isChecked = id == selectId ?: false || name == this@FilterPopupWindow.selectName ?: false
                }
                // A null tag is replaced by a fresh default Tag, so this method never returns
                // null.
                return tag ?: Tag()
            }
        }
        val adapter: BaseTagAdapter<*> = rv.adapter as BaseTagAdapter<*>
        // Limits selection to a single tag.
        adapter.setMaxSelect(1)
        adapter.setOnTagClickListener(object : EmptyTagClickListener() {
            override fun onClickTag(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                val tag: Tag = adapter?.getItem(position) as Tag
                listener?.onTagSelected(tag.id, tag.name)
                dismiss()
            }
        })

        // Touches outside are not delivered to the popup and it does not take focus, so the window
        // underneath stays interactive while it is shown.
        setOutsideTouchable(false)
        setFocusable(false)

        val rl_title = contentView.findViewById<RelativeLayout>(R.id.rl_title)
        val tv_title = contentView.findViewById<TextView>(R.id.tv_title)
        val iv_close = contentView.findViewById<ImageView>(R.id.iv_close)
        // TextUtils.isEmpty treats null and "" alike; either one hides the whole title row and
        // leaves the close icon without a click handler.
        if (TextUtils.isEmpty(title)) {
            rl_title.visibility = View.GONE
        } else {
            rl_title.visibility = View.VISIBLE
            tv_title.text = title
            iv_close.setOnClickListener(popupWindow@
                { dismiss() })
        }
    }

    /**
     * Read at the moment a tag is clicked, so it can be set after construction; while it is null a
     * click only dismisses the popup.
     */
    var listener: OnTagSelectListener? = null

    interface OnTagSelectListener {
        fun onTagSelected(id: String?, name: String?)
    }
}
