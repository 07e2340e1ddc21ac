/*
 * Lets the user switch between students in a four-column grid inside a bottom confirm dialog. The
 * student list comes from the Observable that listProvider returns whenever the base dialog calls
 * getObservable. onResult flags the student whose id equals selectedId and gives the list to the
 * lazily built adapter, which bindContentView has attached to the RecyclerView. Selection is kept
 * in each model's `select` flag: taps rewrite it, and confirm sends the first flagged student to
 * the inherited callback.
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
import com.orange.note.home.http.model.StudentModel
import com.orange.note.home.http.model.TotalStudentModel
import rx.Observable

/**
 * 切换学生弹窗
 */
class StudentDialog(
    ctx: Context,
    // 选中的学生id
    private val selectedId: Int? = null,
    // 查询学生列表回调
    private val listProvider: () -> Observable<TotalStudentModel?>
) : BottomObservableConfirmDialog<TotalStudentModel?>(ctx) {

    private val adapter by lazy {
        StudentAdapter().apply {
            // The empty view stands in for the grid while no students are loaded.
            emptyView = EmptyView(context)
        }
    }

    override fun onResult(result: TotalStudentModel?) {
        // A null result leaves the grid unchanged.
        result?.run {
            studentList.forEach {
                // With the default selectedId of null, only a student whose studentId is null
                // would be flagged.
                it.select = selectedId == it.studentId
            }
            adapter.setNewData(result.studentList)
        }
    }

    override fun onConfirm2() {
        // Confirming with no student flagged calls nothing.
        val checked = adapter.data.firstOrNull { it.select }
        if (checked != null) {
            callback?.invoke(checked)
        }

    }

    override fun getObservable(): Observable<TotalStudentModel?> {
        // Returns a new request from the provider each time the base dialog asks for one.
        return listProvider.invoke()
    }

    override fun getContentLayoutId(): Int {
        return R.layout.home_dialog_bottom_list
    }

    override fun bindContentView(contentView: View?) {
        contentView?.run {
            val recyclerView = contentView.findViewById<RecyclerView>(R.id.recyclerView)
            recyclerView?.layoutManager = GridLayoutManager(this@StudentDialog.context, 4)
            recyclerView?.adapter = adapter
        }

    }


    override fun getTitle(): String {
        return "切换学生"
    }

    private class StudentAdapter :
        BaseQuickAdapter<StudentModel, BaseViewHolder>(R.layout.home_item_bottom_student) {

        /**
         * `==` uses StudentModel's equals: every equal item gets `select = true`, all others are
         * cleared, and then the whole list is redrawn.
         */
        private fun selectItem(model: StudentModel, v: View) {
            try {
                mData.forEach {
                    it.select = it == model
                }
                notifyDataSetChanged()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Styles each cell from `select` on every bind, so the full redraw after a tap moves the
         * highlight.
         */
        override fun convert(helper: BaseViewHolder, item: StudentModel?) {
            item?.run {
                try {
                    val textView = helper.getView<TextView>(R.id.text_view)
                    textView.text = item.studentName
                    if (item.select) {
                        textView.isSelected = true
                        textView.setTextColor(Color.parseColor("#FF9838"))
                        textView.setBackgroundResource(R.drawable.home_shape_buttom_dialog_item_check)
                    } else {
                        textView.isSelected = false
                        textView.setTextColor(Color.parseColor("#333333"))
                        textView.setBackgroundResource(R.drawable.home_shape_buttom_dialog_item_normal)
                    }
                    // Rebound on each bind, so a recycled holder selects the student it is showing
                    // now.
                    helper.itemView.setOnClickListener { v ->
                        selectItem(item, v)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
