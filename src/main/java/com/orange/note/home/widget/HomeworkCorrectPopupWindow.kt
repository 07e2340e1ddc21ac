/*
 * Shows a full-width popup titled 作业批改 plus the student name, offering Tag options. Tapping a tag
 * reports its id and name to the HomeworkCorrectListener and closes the popup. The close icon
 * instead calls the listener's dismiss and then closes the popup, so the listener can tell the two
 * exits apart.
 */
package com.orange.note.home.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.flexbox.FlexboxLayoutManager
import com.orange.note.home.R
import com.orange.note.tagview.BaseTagAdapter
import com.orange.note.tagview.EmptyTagClickListener
import com.orange.note.tagview.Tag

class HomeworkCorrectPopupWindow : PopupWindow {
    var studentName:String? = null

    @JvmOverloads
    constructor(
        context: Context,
        option: List<Tag>,
        studentName:String?
    ) : super(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT) {
        this.studentName = studentName
        val view = LayoutInflater.from(context)
            .inflate(R.layout.home_view_homework_correct_popup_window, null)
        contentView = view
        // A null studentName appears as the text null.
        view.findViewById<TextView>(R.id.tv_title).text = "作业批改-$studentName"
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = FlexboxLayoutManager(context)
        // option must be non-null, and convertToTag returns each tag unchanged, so checked state
        // comes from the tags as given.
        recyclerView.adapter = object : BaseTagAdapter<Tag>(option) {
            override fun convertToTag(t: Tag): Tag {
                return t
            }
        }
        (recyclerView.adapter as BaseTagAdapter<*>).setOnTagClickListener(object : EmptyTagClickListener() {
            override fun onClickTag(baseQuickAdapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                val tag = baseQuickAdapter?.getItem(position) as Tag
                listener?.onTagSelected(tag.id,tag.name)
                dismiss()
            }
        })
        getContentView().findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            listener?.dismiss()
            // listener.dismiss runs first, and only on this path, not after a tag click.
            dismiss()
        }
    }

    interface HomeworkCorrectListener {
        fun onTagSelected(id: String?, name: String?)
        fun dismiss()
    }

    /**
     * This is set after construction; until then, clicks still close the popup but report nothing.
     */
    private var listener: HomeworkCorrectListener? = null

    fun setListener(listener: HomeworkCorrectListener?) {
        this.listener = listener
    }
}
