/*
 * Bottom sheet that shows the given groups in a four-column grid and lets the user pick one. The
 * current choice is held in the dialog's selectedGroupId. The inner adapter reads that id when
 * binding rows and overwrites it on a tap, then redraws every row. On confirm the dialog looks up
 * the group with that id and hands it to the base class's callback. Groups with names longer than
 * four characters take two grid columns.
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
import com.orange.note.home.http.model.ProblemStatisticsModel.GroupListItemModel

/**
 * 切换模块dialog
 */
class SchoolYearDialog(ctx: Context, private val groupList: List<GroupListItemModel>, private var selectedGroupId: Int) : BottomConfirmDialog(ctx) {

    /**
     * Created on first use, so onContentInflated and onConfirm2 share one instance holding
     * groupList.
     */
    private val adapter by lazy {
        SchoolYearAdapter()
    }

    override fun getLayoutId(): Int {
        return R.layout.home_dialog_user_dimension
    }

    override fun onContentInflated(view: View) {
        view.findViewById<RecyclerView>(R.id.recyclerView).run {
            layoutManager = GridLayoutManager(this@SchoolYearDialog.context, 4)
            adapter = this@SchoolYearDialog.adapter
        }

        adapter.setNewData(groupList)
    }

    override fun onConfirm2() {
        // If selectedGroupId matches no group, for example when the starting id is not in
        // groupList, module is null and no callback fires.
        val module = adapter.data.firstOrNull {
            it.groupId == selectedGroupId
        }

        module?.let {
            callback?.invoke(module)
        }
    }

    override fun getTitle(): String {
        return "切换模块"
    }

    /**
     * Declared inner rather than nested, so it can read and write the dialog's selectedGroupId.
     */
    private inner class SchoolYearAdapter : BaseQuickAdapter<GroupListItemModel, BaseViewHolder>(R.layout.home_item_bottom_school_year) {

        override fun convert(helper: BaseViewHolder, model: GroupListItemModel?) {
            if (model == null) {
                return
            }

            try {
                val textView = helper.getView<TextView>(R.id.text_view)
                textView.text = model.groupName
                if (model.groupId != selectedGroupId) {
                    textView.isSelected = false
                    textView.setTextColor(Color.parseColor("#333333"))
                    textView.setBackgroundResource(R.drawable.home_shape_buttom_dialog_item_normal)
                } else {
                    textView.setTextColor(Color.parseColor("#FF9838"))
                    textView.setBackgroundResource(R.drawable.home_shape_buttom_dialog_item_check)
                }

                helper.itemView.setOnClickListener {
                    try {
                        // A null groupId makes !! throw; the catch prints it and the previous
                        // selection stays.
                        selectedGroupId = model.groupId!!
                        // A full redraw is needed because the previously selected row must also be
                        // restyled.
                        notifyDataSetChanged()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun getItemViewType(position: Int): Int {
            // Example: a 5-character name gives type 1 and a 4-character name gives type 0;
            // getSpanSize below turns type 1 into a width of two of the grid's four spans.
            return if (data[position].groupName.length > 4) {
                1
            } else {
                0
            }
        }

        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            super.onAttachedToRecyclerView(recyclerView)

            recyclerView.layoutManager.run {
                // The span rule is only installed for a grid; onContentInflated sets a 4-span
                // GridLayoutManager before attaching this adapter, so the check passes there.
                if (this is GridLayoutManager) {
                    setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
                        override fun getSpanSize(position: Int): Int {
                            return if (getItemViewType(position) == 1) {
                                2
                            } else {
                                1
                            }
                        }

                    })
                }
            }
        }
    }
}
