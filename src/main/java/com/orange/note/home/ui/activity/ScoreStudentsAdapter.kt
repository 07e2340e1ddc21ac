/*
 * Shows one row per student of a score band and sets only the name text; the list given at
 * construction becomes the adapter's data.
 */
package com.orange.note.home.ui.activity

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.orange.note.home.R
import com.orange.note.home.http.model.TotalClassStatisticsModel

class ScoreStudentsAdapter(private val students: List<TotalClassStatisticsModel.CorrectStatisticsBean.DetailBean.StudentListBean>?, layoutResId: Int) :
    BaseQuickAdapter<TotalClassStatisticsModel.CorrectStatisticsBean.DetailBean.StudentListBean, BaseViewHolder>(layoutResId, students) {
    protected override fun convert(helper: BaseViewHolder, item: TotalClassStatisticsModel.CorrectStatisticsBean.DetailBean.StudentListBean) {
        helper.getView<TextView>(R.id.tv_name).text = item.studentName
    }
}
