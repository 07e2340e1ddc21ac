/*
 * Shows a bottom confirm dialog whose content is a four-column grid of subjects fetched from
 * HomeApi for the stored "schoolYearId". onResult marks the subject matching the stored
 * "subject_id" as selected and hands the list to the shared adapter. Each tap in the grid moves
 * the selection to the tapped entry, and onConfirm2 passes the first selected subject to callback.
 * The adapter is created lazily, so bindContentView and onResult reach the same instance whichever
 * runs first.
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

class SubjectPickerDialog(ctx: Context) : BottomObservableConfirmDialog<TotalSubjectModel>(ctx) {

    override fun getTitle(): String = "选择科目"
    override fun getContentLayoutId(): Int = R.layout.home_dialog_bottom_list
    /**
     * Each call builds a fresh HomeApi call using the stored "schoolYearId".
     */
    override fun getObservable(): Observable<TotalSubjectModel> =
        HomeApi().getTotalSubjectSummary(AppSettings.getString("schoolYearId"))
    /**
     * Lazy creation gives one adapter per dialog, with an EmptyView built from the dialog's
     * context set as its empty view.
     */
    private val adapterLazy = lazy {
        SubjectAdapter().apply {
            setEmptyView(EmptyView(context))
        }
    }
    private val subjectAdapter by adapterLazy

    override fun onResult(model: TotalSubjectModel?) {
        // With the default -1, no entry is selected unless a subject has id -1; a null model or
        // list passes null to setNewData.
        val currentSubjectId = AppSettings.getIntOrDefault("subject_id", -1)
        model?.subjectList?.forEach {
            it.select = currentSubjectId == it.id
        }
        subjectAdapter.setNewData(model?.subjectList)
    }

    override fun onConfirm2() {
        // Only the first selected entry is used; with none selected, callback is not invoked.
        val model = subjectAdapter.data.firstOrNull {
            it.select
        }
        model?.let {
            callback?.invoke(it)
        }
    }

    override fun bindContentView(view: View?) {
        val recyclerView = view?.findViewById<RecyclerView>(R.id.recyclerView)
        // If view or the RecyclerView is null, nothing is bound.
        recyclerView?.layoutManager = GridLayoutManager(context, 4)
        recyclerView?.adapter = subjectAdapter
    }

    private class SubjectAdapter : BaseQuickAdapter<SubjectModel, BaseViewHolder>(R.layout.home_item_bottom_subject) {
        override fun convert(helper: BaseViewHolder, model: SubjectModel?) {
            if (model != null) {
                try {
                    val tvName = helper.getView<TextView>(R.id.text_view)
                    tvName.text = model.name
                    if (model.select) {
                        tvName.isSelected = true
                        tvName.setTextColor(Color.parseColor("#FF9838"))
                        tvName.setBackgroundResource(R.drawable.home_shape_buttom_dialog_item_check)
                    } else {
                        tvName.isSelected = false
                        tvName.setTextColor(Color.parseColor("#333333"))
                        tvName.setBackgroundResource(R.drawable.home_shape_buttom_dialog_item_normal)
                    }
                    // The listener is set again on every bind, so it refers to the model currently
                    // shown in that row.
                    helper.itemView.setOnClickListener {
                        onItemClick(this, model, it)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }


        companion object {

            /**
             * Clears every flag, then sets it on each entry equal to model, so normally one stays
             * selected; the full refresh repaints both the old and the new choice.
             */
            private fun onItemClick(adapter: SubjectAdapter, model: SubjectModel, view: View?) {
                try {
                    adapter.mData.forEach {
                        it.select = false
                        if (it == model) {
                            it.select = true
                        }
                    }
                    adapter.notifyDataSetChanged()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }


}
