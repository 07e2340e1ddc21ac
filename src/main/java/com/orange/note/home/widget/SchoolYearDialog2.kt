/*
 * Fetches the school-year list through the Observable that getObservable gives the base dialog,
 * then shows it in a two-column grid where one year can be picked and confirmed. bindContentView
 * attaches the lazily built adapter to the inflated RecyclerView. onResult receives the fetched
 * value, flags the year whose id equals the stored `schoolYearId` setting, and gives the list to
 * the adapter. After that, taps move the `current` flag, and confirm forwards the first flagged
 * year to the inherited callback.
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
import com.orange.note.home.api2.SchoolYearService
import com.orange.note.home.http.model.SchoolYearListModel
import com.orange.note.home.http.model.SchoolYearModel
import rx.Observable

class SchoolYearDialog2(ctx: Context) :
    BottomObservableConfirmDialog<SchoolYearListModel?>(ctx) {

    private val adapter by lazy {
        SchoolYearAdapter().apply {
            // The empty view is built with the dialog's context and stands in for the grid while
            // the list has no items.
            emptyView = EmptyView(context)
        }
    }

    override fun onResult(result: SchoolYearListModel?) {
        // A null result leaves the adapter unchanged, so whatever it showed before (or its empty
        // view) stays on screen.
        result?.run {
            // When nothing is stored this yields "-1", so no year is preselected unless one has
            // exactly that id.
            val schoolYearId = AppSettings.getStringOrDefault("schoolYearId", "-1")
            schoolYearList.forEach {
                it.current = schoolYearId == it.schoolYearId
            }
            adapter.setNewData(result.schoolYearList)
        }
    }

    override fun onConfirm2() {
        // Confirming with no year flagged calls nothing.
        val checked = adapter.data.firstOrNull { it.current }
        if (checked != null) {
            callback?.invoke(checked)
        }
    }

    override fun getObservable(): Observable<SchoolYearListModel?> {
        // A new service instance and a new Observable are created on each call.
        return SchoolYearService().getSchoolYears()
    }

    override fun getContentLayoutId(): Int {
        return R.layout.home_dialog_bottom_school_year
    }

    override fun bindContentView(contentView: View?) {
        contentView?.run {
            val recyclerView = contentView.findViewById<RecyclerView>(R.id.recyclerView)
            // Inside `contentView.run` a plain `context` would be the View's, so the dialog's
            // context is named explicitly.
            recyclerView?.layoutManager = GridLayoutManager(this@SchoolYearDialog2.context, 2)
            recyclerView?.adapter = adapter
        }

    }


    override fun getTitle(): String {
        return "选择学年"
    }

    private class SchoolYearAdapter :
        BaseQuickAdapter<SchoolYearModel, BaseViewHolder>(R.layout.home_item_bottom_school_year) {

        /**
         * Single selection: `==` is true only for items equal to the tapped model, which get
         * `current = true`, and all others are cleared before a full redraw.
         */
        private fun selectItem(model: SchoolYearModel, v: View) {
            try {
                mData.forEach {
                    it.current = it == model
                }
                notifyDataSetChanged()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Each cell is styled from `current` on every bind, so the redraw after a tap moves the
         * highlight.
         */
        override fun convert(helper: BaseViewHolder, item: SchoolYearModel?) {
            item?.run {
                try {
                    val textView = helper.getView<TextView>(R.id.text_view)
                    textView.text = item.name
                    if (item.current) {
                        textView.isSelected = true
                        textView.setTextColor(Color.parseColor("#FF9838"))
                        textView.setBackgroundResource(R.drawable.home_shape_buttom_dialog_item_check)
                    } else {
                        textView.isSelected = false
                        textView.setTextColor(Color.parseColor("#333333"))
                        textView.setBackgroundResource(R.drawable.home_shape_buttom_dialog_item_normal)
                    }
                    // Rebound on every bind, so a recycled holder always selects the year it is
                    // showing now.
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
