/*
 * Bottom sheet that loads the subject list for the stored school year and lets the user pick one
 * subject. getObservable supplies the request, bindContentView wires the grid, and onResult
 * receives the loaded model. Selection lives in each SubjectModel's select flag. onResult marks
 * the subject whose id matches the saved subject_id setting, and a tap clears every other flag.
 * onConfirm2 returns the first flagged subject through the base class's callback.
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
import com.orange.note.common.AppSettings
import com.orange.note.common.widget.BottomObservableConfirmDialog
import com.orange.note.common.widget.EmptyView
import com.orange.note.home.R
import com.orange.note.home.api2.HomeApi
import com.orange.note.home.http.model.SubjectModel
import com.orange.note.home.http.model.TotalSubjectModel
import rx.Observable

class SubjectDialog(ctx: Context) : BottomObservableConfirmDialog<TotalSubjectModel>(ctx) {

    /**
     * The empty view is attached once here, so the grid shows it when subjectList is null or
     * empty.
     */
    private val adapter by lazy {
        val subjectAdapter = SubjectAdapter()
        subjectAdapter.setEmptyView(EmptyView(context))
        subjectAdapter
    }

    override fun onResult(data: TotalSubjectModel?) {
        // With no saved subject the fallback -1 is compared, so only a subject whose id is -1
        // would start selected.
        val subjectId = AppSettings.getIntOrDefault("subject_id", -1)
        data?.let {
            it.subjectList?.forEach { model ->
                model.select = subjectId != null && subjectId == model.id
            }
        }

        adapter.setNewData(data?.subjectList)
    }

    override fun onConfirm2() {
        // Only the first flagged subject is returned; if nothing is flagged, no callback fires.
        val subject = adapter.data.firstOrNull {
            it.select == true
        }

        subject?.let {
            callback?.invoke(subject)
        }
    }

    override fun getObservable(): Observable<TotalSubjectModel> {
        // The school year id is read from settings each time the request is built, so it follows
        // the latest stored value.
        return HomeApi().getTotalSubjectSummary(AppSettings.getString("schoolYearId"))
    }

    override fun getContentLayoutId(): Int {
        return R.layout.home_dialog_bottom_list
    }

    override fun bindContentView(view: View?) {
        view?.findViewById<RecyclerView>(R.id.recyclerView)?.run {
            layoutManager = GridLayoutManager(this@SubjectDialog.context, 4)
            adapter = this@SubjectDialog.adapter
        }
    }

    override fun getTitle(): String {
        return "选择科目"
    }

    private class SubjectAdapter : BaseQuickAdapter<SubjectModel, BaseViewHolder>(R.layout.home_item_bottom_subject) {

        override fun convert(helper: BaseViewHolder, model: SubjectModel?) {
            if (model == null) {
                return
            }

            try {
                val textView = helper.getView<TextView>(R.id.text_view)
                textView.text = model.name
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
                        // mData is the adapter's own list, the one onResult filled. Each element
                        // is flagged only if it equals the tapped model; == uses equals, and every
                        // other element is cleared.
                        mData.forEach { element ->
                            element.select = element == model
                        }
                        // Redraws all rows so the previously selected cell loses its highlight.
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
