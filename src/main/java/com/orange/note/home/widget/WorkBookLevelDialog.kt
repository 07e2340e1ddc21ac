/*
 * Bottom sheet that loads the workbook levels for one class and chapter and lets the user pick a
 * level. getObservable builds the request from classId and chapterId. onResult receives the level
 * list, pre-flags the level whose sort equals selectedId, and fills the grid. A tap moves the
 * select flag to the tapped level, and onConfirm2 passes the first flagged level to the base
 * class's callback.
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
import com.orange.note.common.widget.BottomObservableConfirmDialog
import com.orange.note.common.widget.EmptyView
import com.orange.note.home.R
import com.orange.note.home.api2.ChapterWorkBookService
import com.orange.note.home.http.model.WorkBookLevelListModel
import com.orange.note.home.http.model.WorkBookLevelModel
import rx.Observable

/**
 * 修改等级dialog
 */
class WorkBookLevelDialog(ctx: Context, private val classId: Int, private val chapterId: String, private val selectedId: Int? = null) : BottomObservableConfirmDialog<WorkBookLevelListModel>(ctx) {

    /**
     * Lazy, so bindContentView and onResult use the same adapter whichever runs first; the empty
     * view shows while the adapter holds no levels.
     */
    private val adapter by lazy {
        val levelAdapter = LevelAdapter()
        levelAdapter.setEmptyView(EmptyView(context))
        levelAdapter
    }

    /**
     * A null result skips the update, so the adapter keeps whatever it held before.
     */
    override fun onResult(data: WorkBookLevelListModel?) {
        data?.let {
            // selectedId is matched against sort, not an id field. Example: selectedId 2 flags the
            // level whose sort is 2, while the default null leaves every level unflagged.
            it.workbookLevelList.forEach { model ->
                model.select = selectedId != null && selectedId == model.sort
            }
            adapter.setNewData(it.workbookLevelList)
        }
    }

    override fun onConfirm2() {
        // When no level is flagged, level is null and the callback is not invoked.
        val level = adapter.data.firstOrNull {
            it.select == true
        }

        level?.let {
            callback?.invoke(level)
        }
    }

    override fun getObservable(): Observable<WorkBookLevelListModel> {
        return ChapterWorkBookService().getWorkBookLevelList(classId, chapterId)
    }

    override fun getContentLayoutId(): Int {
        return R.layout.home_dialog_bottom_list
    }

    override fun bindContentView(view: View?) {
        view?.findViewById<RecyclerView>(R.id.recyclerView)?.run {
            layoutManager = GridLayoutManager(this@WorkBookLevelDialog.context, 4)
            adapter = this@WorkBookLevelDialog.adapter
        }
    }

    override fun getTitle(): String {
        return "修改等级"
    }

    private class LevelAdapter : BaseQuickAdapter<WorkBookLevelModel, BaseViewHolder>(R.layout.home_item_bottom_subject) {

        override fun convert(helper: BaseViewHolder, model: WorkBookLevelModel?) {
            if (model == null) {
                return
            }

            try {
                val textView = helper.getView<TextView>(R.id.text_view)
                textView.text = model.label
                if (model.select) {
                    textView.isSelected = true
                    textView.setTextColor(Color.parseColor("#FF9838"))
                    textView.setBackgroundResource(R.drawable.home_shape_buttom_dialog_item_check)
                } else {
                    textView.isSelected = false
                    textView.setTextColor(Color.parseColor("#333333"))
                    textView.setBackgroundResource(R.drawable.home_shape_buttom_dialog_item_normal)
                }

                helper.itemView.setOnClickListener {
                    try {
                        // Sets select on elements equal to the tapped level and clears it on the
                        // rest, which gives onConfirm2 the tapped level as the first flagged one.
                        mData.forEach { element ->
                            element.select = element == model
                        }
                        // A full redraw restyles both the newly selected cell and the one that
                        // lost its flag.
                        notifyDataSetChanged()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
