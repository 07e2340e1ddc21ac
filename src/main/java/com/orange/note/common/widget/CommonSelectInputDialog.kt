/*
 * Shows a modal dialog where the user picks one entry from a list of (id, name) pairs in a
 * dropdown popup and types free text, then passes both to an InputListener. The chosen id lives in
 * selectId. onCreate uses it to fill the selector label, the popup rows use it to highlight the
 * current entry, and a row click overwrites it. Save asks onConfirm whether to close, while Cancel
 * calls onCancel and then closes. setOnInputListener must be called before the buttons are tapped
 * for either callback to run.
 */
package com.orange.note.common.widget

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.orange.note.common.R
import com.orange.note.singleclick.SingleClick

/**
 * Dialog with a title, a dropdown of (id, name) pairs and a text field. Save closes it only when
 * onConfirm returns true.
 */
class CommonSelectInputDialog(context: Context,

                              private val title: String?,
                              //first为id,second位显示名称
                              private val selectList: List<Pair<String, String>>,
                              private var selectId: String?,
                              private val inputMessage: String?,
                              private val label1: String?,
                              private val label2: String?,
                              private val cancel: String?,
                              private val confirm: String?) : Dialog(context, R.style.common_Dialog), View.OnClickListener {

    /**
     * Receives the cancel and confirm callbacks. While it is null, Cancel still closes the dialog,
     * but Save leaves it open because the confirm result defaults to false.
     */
    private var inputListener: InputListener? = null

    /**
     * Holds the most recently created dropdown, which onClick checks to decide whether a tap on
     * the selector hides the popup or builds a new one.
     */
    private var selectPopup: PopupWindow? = null

    public fun setOnInputListener(inputListener: InputListener?) {
        this.inputListener = inputListener
    }

    /**
     * Builds a new popup with its own list and adapter on every call, so the rows are bound
     * against the current selectId.
     */
    private fun showSelectPopup() {
        @SuppressLint("InflateParams") val containView: View = LayoutInflater.from(context)
            .inflate(R.layout.common_view_popup_window_list, null)
        val popupWidth = context.resources.getDimensionPixelOffset(R.dimen.dp_183)
        val popupHeight = context.resources.getDimensionPixelOffset(R.dimen.dp_170)
        selectPopup = PopupWindow(containView, popupWidth, popupHeight)
        val recyclerView = containView.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.setLayoutManager(LinearLayoutManager(context))
        recyclerView.setAdapter(object :
            BaseQuickAdapter<Pair<String, String>, BaseViewHolder>(R.layout.common_view_select_item, selectList) {
            override fun convert(holder: BaseViewHolder, item: Pair<String, String>?) {
                val textView = holder.getView<TextView>(R.id.tv_item)
                // Highlights only the row whose id equals selectId. Every other row is reset to
                // the plain style, because recycled holders keep the colours of the row they last
                // showed.
                if (selectId == item?.first) {
                    holder.getView<ViewGroup>(R.id.ll_layout).setBackgroundColor(Color.parseColor("#FEF3E7"))
                    textView.setTextColor(
                        ContextCompat.getColor(
                            context, R.color.theme_color
                        )
                    )
                } else {
                    holder.getView<ViewGroup>(R.id.ll_layout).setBackgroundColor(Color.WHITE)
                    textView.setTextColor(Color.parseColor("#333333"))
                }
                textView.text = item?.second
            }
        })
        (recyclerView.getAdapter() as BaseQuickAdapter<*, *>).setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                // Stores the tapped row's id, shows its name on the selector and closes the popup,
                // so the next showSelectPopup call highlights this row.
                val data = adapter.getItem(position) as Pair<*, *>
                selectId = data.first.toString()
                val textView = findViewById<TextView>(R.id.tv_select)
                textView.text = data.second.toString()
                selectPopup?.dismiss()
            }
        })
        // Being both focusable and outside-touchable lets a tap outside the popup, or the back
        // key, dismiss it without choosing a row.
        selectPopup?.setFocusable(true)
        selectPopup?.setOutsideTouchable(true)
        // Anchors the popup below the selector label, shifted left by dp_18 and up by dp_10 from
        // the anchor's bottom-left corner.
        selectPopup?.showAsDropDown(
            findViewById<TextView>(R.id.tv_select),
            -context.resources.getDimensionPixelSize(R.dimen.dp_18),
            -context.resources.getDimensionPixelSize(R.dimen.dp_10)
        )


    }

    @SingleClick
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_cancel -> {
                inputListener?.onCancel()
                dismiss()
            }
            // Passes the current id and the typed text to onConfirm and closes only on a true
            // result, so the listener can reject the input and keep the dialog open.
            R.id.tv_save -> {
                val shouldDismiss: Boolean =
                    inputListener?.onConfirm(
                        selectId,
                        findViewById<EditText>(R.id.et_input).text.toString()
                    ) ?: false
                if (shouldDismiss) {
                    dismiss()
                }
            }
            // Toggles the dropdown: a visible popup is dismissed, otherwise a new one is built and
            // shown.
            R.id.tv_select -> {
                //选择
                if (selectPopup != null && selectPopup?.isShowing() == true) {
                    selectPopup?.dismiss()
                } else {
                    showSelectPopup()
                }

            }
        }
    }

    /**
     * Views exist only after setContentView, so every findViewById here and in onClick depends on
     * this method having run, which happens when the dialog is first shown.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.common_select_input_dialog)
        findViewById<TextView>(R.id.tv_title).text = title
        findViewById<EditText>(R.id.et_input).setText(inputMessage)
        findViewById<TextView>(R.id.tv_label_1).text = label1
        findViewById<TextView>(R.id.tv_label_2).text = label2
        // Moves the cursor to the end of any prefilled text so that typing appends to it.
        if (findViewById<EditText>(R.id.et_input).text.toString().isNotEmpty()) {
            findViewById<EditText>(R.id.et_input).setSelection(findViewById<EditText>(R.id.et_input).text.toString().length);
        }
        findViewById<TextView>(R.id.tv_save).text = confirm
        findViewById<TextView>(R.id.tv_cancel).text = cancel
        findViewById<TextView>(R.id.tv_select).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_save).setOnClickListener(this)
        // Shows the name of the entry whose id matches the initial selectId. If several entries
        // match, the last one wins; if none match, the selector keeps the text from the layout.
        if (selectId != null) {
            for (item in selectList) {
                if (item.first == selectId) {
                    val textView = findViewById<TextView>(R.id.tv_select)
                    textView.text = item.second
                }
            }
        }
    }

    /**
     * onConfirm returns whether the dialog should close. Its selectId is null when nothing was
     * preset or picked.
     */
    interface InputListener {
        fun onCancel()
        fun onConfirm(selectId: String?, input: String?): Boolean
    }
}
