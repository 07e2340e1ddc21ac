/*
 * Bottom confirm dialog that fetches a revise list for coursewareId through getObservable and
 * shows its levels as a four-column grid with single selection. When the result arrives it
 * preselects the level whose sort matches reviseStatus. On confirm it hands the selected level to
 * callback.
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
import com.orange.note.home.http.model.WorkBookLevelModel
import com.orange.note.home.http.model.WorkBookReviseListModel
import rx.Observable

class WorkBookLevelDialog2(ctx: Context, private val coursewareId: Int, private val reviseStatus: Int? = null) : BottomObservableConfirmDialog<WorkBookReviseListModel>(ctx) {

    /**
     * Lazy so EmptyView gets the dialog's context when the adapter is first used; the empty view
     * shows while there is no data.
     */
    private val adapter by lazy {
        LevelAdapter().apply {
            setEmptyView(EmptyView(context))
        }
    }
    override fun getTitle(): String = "切换订正状态"
    override fun getObservable(): Observable<WorkBookReviseListModel> = ChapterWorkBookService().getWorkBookReviseList(coursewareId)
    override fun getContentLayoutId(): Int = R.layout.home_dialog_bottom_list

    override fun bindContentView(contentView: View?) {
        val recyclerView = contentView?.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView?.layoutManager = GridLayoutManager(context, 4)
        recyclerView?.adapter = adapter
    }

    override fun onResult(result: WorkBookReviseListModel?) {
        result?.apply {
            levelList.forEach {
                // A null reviseStatus selects nothing; otherwise every level whose sort equals it
                // is selected, so reviseStatus 10 selects the item with sort 10.
                it.select = reviseStatus != null && reviseStatus == it.sort
            }
            adapter.setNewData(result.levelList)
        }
    }

    override fun onConfirm2() {
        // Takes the first selected level; when none is selected the callback is not invoked.
        val level = adapter.data.firstOrNull { it.select }
        if (level != null) {
            callback?.invoke(level)
        }
    }

    private class LevelAdapter : BaseQuickAdapter<WorkBookLevelModel, BaseViewHolder>(R.layout.home_item_bottom_student) {
        override fun convert(helper: BaseViewHolder, item: WorkBookLevelModel?) {
            item?.let { it ->
                try {
                    val view = helper.getView<TextView>(R.id.text_view)
                    view.text = it.label
                    if (it.select) {
                        view.isSelected = true
                        view.setTextColor(Color.parseColor("#FF9838"))
                        view.setBackgroundResource(R.drawable.home_shape_buttom_dialog_item_check)
                    } else {
                        view.isSelected = false
                        view.setTextColor(Color.parseColor("#333333"))
                        view.setBackgroundResource(R.drawable.home_shape_buttom_dialog_item_normal)
                    }

                    // Set again on every bind, so the listener captures the item currently bound
                    // to this row.
                    helper.itemView.setOnClickListener { _ ->
                        try {
                            // Selection compares with ==, so the model's equality decides which
                            // rows end up selected; notifyDataSetChanged then rebinds every row
                            // with its new colors and background.
                            data.forEach { level ->
                                level.select = level == it
                            }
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

}
