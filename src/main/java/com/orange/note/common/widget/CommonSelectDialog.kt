/*
 * Shows a dialog with an optional title and a list of named option groups. Each group is rendered
 * as a single checkbox when it has exactly one item, and as a radio group otherwise. Current
 * choices live in selectedMap, keyed by group name with the chosen item value as the value. The
 * map starts from items flagged as checked and is then updated by the row widgets' listeners.
 * Cancel reports onCancel and closes the dialog, while confirm hands the map to the listener and
 * closes only if the listener accepts it.
 */
package com.orange.note.common.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Space
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.orange.note.common.R

/**
 * 通用选择弹窗
 */
class CommonSelectDialog(
    context: Context,
    private val title: String?,
    private val selectList: List<SelectModel>?,
    private val cancel: String?,
    private val confirm: String?
) : Dialog(context, R.style.common_Dialog), View.OnClickListener {

    private var listener: SelectListener? = null

    /**
     * Seeded at construction from items with checked set to true; if a group has several, the last
     * one wins. Groups with a null item list are skipped, and groups sharing a name share one
     * entry.
     */
    private var selectedMap = mutableMapOf<String?, String?>().apply {
        selectList?.forEach { selectGroup ->
            val itemList = selectGroup.itemList ?: return@forEach
            itemList.forEach { modelItem ->
                if (modelItem.checked) {
                    put(selectGroup.name, modelItem.value)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.common_select_dialog)
        // A null or empty title hides the title view instead of showing blank text.
        if (TextUtils.isEmpty(title)) {
            findViewById<TextView>(R.id.tv_title).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_title).text = title
        }

        findViewById<RecyclerView>(R.id.rv_list).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.rv_list).adapter =
            object : BaseQuickAdapter<SelectModel, BaseViewHolder>(
                R.layout.common_view_select_dialog_item,
                selectList
            ) {
                // Rows are recycled, so widget state and listeners are reset here before being
                // bound to the new group.
                override fun convert(helper: BaseViewHolder, item: SelectModel?) {
                    helper.getView<TextView>(R.id.tv_name).text = item?.label
                    val radioGroup = helper.getView<RadioGroup>(R.id.radio_group)
                    val singleRadio = helper.getView<CheckBox>(R.id.single_radio)
                    // Exactly one item gives a checkbox that toggles the group on and off; zero
                    // items, a null list or several items use the radio group, so an empty group
                    // shows an empty radio group.
                    val singleSize = item?.itemList?.size == 1
                    if (singleSize) {
                        singleRadio.visibility = View.VISIBLE
                        radioGroup.visibility = View.GONE
                        // The old listener is detached first; otherwise setting isChecked would
                        // write this row's state into the previous group's entry.
                        item?.itemList?.get(0)?.let { modelItem ->
                            singleRadio.setOnCheckedChangeListener(null)
                            singleRadio.isChecked = modelItem.checked
                            singleRadio.text = modelItem.label
                            singleRadio.tag = modelItem.value
                            singleRadio.setOnCheckedChangeListener { _, isChecked ->
                                if (isChecked) {
                                    // Checking stores the item's value under the group name;
                                    // unchecking removes the group from the map entirely.
                                    selectedMap[item.name] = modelItem.value
                                } else {
                                    selectedMap.remove(item.name)
                                }
                            }
                        }
                    } else {
                        singleRadio.visibility = View.GONE
                        radioGroup.visibility = View.VISIBLE
                        // The listener is removed before clearCheck and the rebuild, so neither
                        // step writes to the map.
                        radioGroup.setOnCheckedChangeListener(null)
                        radioGroup.clearCheck()
                        radioGroup.removeAllViews()
                        item?.itemList?.forEachIndexed { index, modelItem ->
                            //add margin
                            radioGroup.addView(Space(context).apply {
                                // A 32dp-wide Space precedes every button as spacing, so the group
                                // holds two children per item.
                                layoutParams = ViewGroup.LayoutParams(
                                    context.resources.getDimensionPixelSize(R.dimen.dp_32),
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                                )
                            })
                            radioGroup.addView(RadioButton(context).apply {
                                // The button id is the item index, unique only within this group;
                                // the listener below finds the checked button by this id.
                                id = index
                                text = modelItem.label
                                setPadding(
                                    context.resources.getDimensionPixelSize(R.dimen.dp_8), 0, 0, 0
                                )
                                setButtonDrawable(R.drawable.common_cg_radio_button_selector)
                                setTextSize(
                                    TypedValue.COMPLEX_UNIT_PX,
                                    context.resources.getDimension(R.dimen.dp_12)
                                )
                                setTextColor(Color.parseColor("#333333"))
                                isChecked = modelItem.checked
                                tag = modelItem.value
                            })
                        }
                        // Attached after the buttons exist; each choice overwrites the group's
                        // entry with the button's tag, which holds the item value.
                        radioGroup.setOnCheckedChangeListener { group, checkedId ->
                            val radioButton =
                                group.findViewById<RadioButton>(checkedId)
                            selectedMap[item?.name] = radioButton.tag as String?
                        }
                    }
                }
            }

        findViewById<TextView>(R.id.tv_cancel).text = cancel
        findViewById<TextView>(R.id.tv_confirm).text = confirm

        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)

    }

    /**
     * Dispatches on the clicked view's id; only the cancel and confirm views register this
     * listener.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_cancel -> {
                listener?.onCancel()
                dismiss()
            }

            R.id.tv_confirm -> {
                // Without a listener the comparison is false, so confirm leaves the dialog open;
                // the listener receives the dialog's own mutable map.
                if (listener?.canConfirm(selectedMap) == true) {
                    dismiss()
                }
            }
        }
    }

    fun setListener(listener: SelectListener?) {
        this.listener = listener
    }

    /**
     * name is the key in selectedMap, label is the row caption, and itemList holds the options.
     */
    data class SelectModel(
        val name: String?, val label: String?, val itemList: List<SelectItemModel>?
    )

    /**
     * value is what goes into selectedMap; checked sets the initial selection.
     */
    data class SelectItemModel(
        val value: String?, val label: String?, val checked: Boolean = false
    )

    /**
     * canConfirm returns true to let the dialog dismiss itself after confirm.
     */
    interface SelectListener {
        fun onCancel()
        fun canConfirm(selectedMap: MutableMap<String?, String?>): Boolean
    }
}
