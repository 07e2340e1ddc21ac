/*
 * Edits a chosen list entry, a free-text message and a two-way visibility choice, then hands all
 * three to a SaveListener. onCreate fills the views from the constructor values. The label opens a
 * popup list whose item clicks overwrite selectId and the label, so onSave receives the latest
 * choice. Save dismisses only when the listener accepts, while cancel notifies and then dismisses.
 */
package com.orange.note.home.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.orange.note.home.R
import com.orange.note.singleclick.SingleClick
import kotlinx.android.synthetic.main.home_paper_modify_dialog.*

class PaperModifyDialog(
    context: Context,
    private val selectList: List<Pair<String, String>>,
    private var selectId: String?,
    private val inputMessage: String?,
    private val authSelect:Int?
) :
    Dialog(context, R.style.common_Dialog), View.OnClickListener {
    // Rebuilt on every opening by showSelectPopup and kept so a second tap on the label can close
    // it.
    private var selectPopup: PopupWindow? = null

    private var callback: SaveListener? = null
    fun setCallback(callback: SaveListener?) {
        this.callback = callback
    }


    interface SaveListener {
        fun onSave(selectId: String?, inputMessage: String?, authSelect:Int?): Boolean
        fun onCancel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.home_paper_modify_dialog)
        et_input.setText(inputMessage)
        // Moves the cursor after prefilled text; skipped when the input is null or empty.
        if (et_input.text.toString().isNotEmpty()) {
            et_input.setSelection(et_input.text.toString().length)
        }
        tv_select.setOnClickListener(this)
        tv_cancel.setOnClickListener(this)
        tv_save.setOnClickListener(this)
        // Only 1 checks the public button; null or any other value falls back to the personal one.
        if (authSelect == 1) {
            radio_auth.check(R.id.rb_public)
        } else {
            radio_auth.check(R.id.rb_mine)
        }
        // Shows the name paired with selectId. If several pairs share that id the last one wins,
        // and an id with no match leaves the label as the layout set it.
        if (selectId != null) {
            selectList.forEach {
                if (it.first == selectId) {
                    tv_select.text = it.second
                }
            }
        }
    }

    @SingleClick
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_cancel -> {
                callback?.onCancel()
                dismiss()
            }
            R.id.tv_select -> {
                // A tap while the popup is open closes it instead of stacking a second popup.
                if (selectPopup?.isShowing == true) {
                    selectPopup?.dismiss()
                } else {
                    showSelectPopup()
                }
            }
            R.id.tv_save -> {
                // The radio group maps back to codes: public gives 1 and anything else gives 2. An
                // initial authSelect of 1 therefore round-trips as 1, and null comes back as 2.
                val authType = if (radio_auth.checkedRadioButtonId == R.id.rb_public)1 else 2
                // With no callback the comparison is false, so the dialog stays open.
                if (callback?.onSave(selectId, et_input.text.toString(),authType) == true) {
                    dismiss()
                }
            }
        }
    }

    private fun showSelectPopup() {
        val select = LayoutInflater.from(context).inflate(R.layout.common_view_popup_window_list, null)
        selectPopup = PopupWindow(
            select,
            context.resources.getDimensionPixelOffset(R.dimen.dp_183),
            context.resources.getDimensionPixelOffset(R.dimen.dp_170)
        )
        val recyclerView = select.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        // Rows are bound when shown and the popup is rebuilt on each opening, so the highlight
        // follows the current selectId.
        recyclerView.adapter = object : BaseQuickAdapter<Pair<String, String>, BaseViewHolder>(
            R.layout.common_view_select_item,
            selectList
        ) {
            override fun convert(helper: BaseViewHolder, item: Pair<String, String>?) {
                val text = helper.getView<TextView>(R.id.tv_item)
                if (selectId == item?.first) {
                    helper.getView<ViewGroup>(R.id.ll_layout).setBackgroundColor(Color.parseColor("#FEF3E7"))
                    text.setTextColor(ContextCompat.getColor(context, R.color.theme_color))
                } else {
                    helper.getView<ViewGroup>(R.id.ll_layout).setBackgroundColor(Color.WHITE)
                    text.setTextColor(Color.parseColor("#333333"))
                }
                text.text = item?.second
            }
        }
        (recyclerView.adapter as BaseQuickAdapter<*, *>).setOnItemClickListener { adapter, view, position ->
            val item = adapter.getItem(position) as Pair<*, *>
            // Only local state changes here; the listener sees the choice when save is pressed.
            selectId = item.first.toString()
            tv_select.text = item.second.toString()
            selectPopup?.dismiss()
        }
        selectPopup?.isFocusable = true
        selectPopup?.isOutsideTouchable = true
        // Negative offsets shift the popup left and up from the label's bottom-left corner.
        selectPopup?.showAsDropDown(tv_select, -context.resources.getDimensionPixelSize(R.dimen.dp_18), -context.resources.getDimensionPixelSize(R.dimen.dp_10))
    }
}
