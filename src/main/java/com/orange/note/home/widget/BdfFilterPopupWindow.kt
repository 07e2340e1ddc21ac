/*
 * Shows a full-width popup of BdfTag options in a flexbox layout, from which one can be picked.
 * The constructor inflates the layout and marks which tags start checked from selectId, selectName
 * and dimensionType. It wires each tag click to report that tag's id, name and type through the
 * listener given to setListener, then dismisses the popup. A title row with a close icon appears
 * only when a title is given.
 */
package com.orange.note.home.widget

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.flexbox.FlexboxLayoutManager
import com.orange.note.home.R
import com.orange.note.home.http.model.BdfTag
import com.orange.note.tagview.BaseTagAdapter
import com.orange.note.tagview.EmptyTagClickListener

/**
 * 筛选条件
 */
class BdfFilterPopupWindow : PopupWindow {

    /**
     * 是否是黑色背景
     */
    var blackBg: Boolean? = false

    /**
     * 是否显示title
     */
    var title:String? = null

    /**
     * toTag reads both fields each time it runs, so changing them affects tags converted
     * afterwards.
     */
    var selectName :String? =null
    var dimensionType :String? =null

    constructor(
        context: Context,
        option: List<BdfTag>?,
        selectId: String?,
        blackBg: Boolean? = false,
        title:String? = null,
        selectName :String?,
        dimensionType :String?,
    ) : super(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT) {
        this.blackBg = blackBg
        this.title = title
        this.selectName = selectName
        this.dimensionType = dimensionType
        val view = LayoutInflater.from(context)
            .inflate(R.layout.home_view_filter_popup_window, null)
        contentView = view
        // Only true applies the fixed background color; false or null keeps the layout's own.
        if (blackBg == true) {
            contentView.setBackgroundColor(Color.parseColor("#24292C"))
        }
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = FlexboxLayoutManager(context)
        recyclerView.adapter = object : BaseTagAdapter<BdfTag>(option ?: ArrayList()) {
            override fun toTag(t: BdfTag?): BdfTag {
                // With an empty dimensionType, a tag is checked if its id equals selectId or its
                // name equals selectName. Otherwise both type and id must match, so a tag with the
                // right id but another type stays unchecked. Elvis binds tighter than ==, so a
                // null selectId or selectName is compared with false and matches nothing.
                if (TextUtils.isEmpty(this@BdfFilterPopupWindow.dimensionType)){
                    t?.isChecked = t?.id == selectId ?:false || t?.name == this@BdfFilterPopupWindow.selectName ?: false
                }else{
                    t?.isChecked = t?.type == this@BdfFilterPopupWindow.dimensionType ?:false && t?.id == selectId ?:false
                }
                // A null item becomes an empty BdfTag.
                return t ?: BdfTag()
            }
        }
        (recyclerView.adapter as BaseTagAdapter<*>).setMaxSelect(1)
        (recyclerView.adapter as BaseTagAdapter<*>).setOnTagClickListener(object : EmptyTagClickListener() {
            override fun onClickTag(baseQuickAdapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                val tag = baseQuickAdapter?.getItem(position) as BdfTag
                // With no listener set, the popup still closes.
                listener?.onTagSelected(tag.id,tag.name,tag.type)
                dismiss()
            }
        })
        // Within this class, only a tag click or the close icon closes the popup.
        isOutsideTouchable = false
        isFocusable = false
        val rlTitle = getContentView().findViewById<RelativeLayout>(R.id.rl_title)
        val tvTitle = getContentView().findViewById<TextView>(R.id.tv_title)
        val ivClose = getContentView().findViewById<ImageView>(R.id.iv_close)
        if (TextUtils.isEmpty(title)) {
            rlTitle.visibility = View.GONE
        } else {
            rlTitle.visibility = View.VISIBLE
            tvTitle.text = title
            ivClose.setOnClickListener { dismiss() }
        }
    }

    /**
     * Passes no title and no selectName, so the title row is hidden and name matching finds
     * nothing.
     */
    constructor(
        context: Context,
        option: List<BdfTag>?,
        selectId: String?,
        blackBg: Boolean?,
        dimensionType :String?
    ) : this(context, option, selectId, blackBg, null, null, dimensionType)

    interface BdfFilterListener {
        fun onTagSelected(id: String?, name: String?, type: String?)
    }

    private var listener: BdfFilterListener? = null

    fun setListener(listener: BdfFilterListener?) {
        this.listener = listener
    }

}
