/*
 * Binds one score band per row, tinting the top strip and the label with the band's colour and
 * showing its student count. The row whose position equals the activity's pieChartPosition gets
 * swapped background and count colours. After pieChartPosition changes, the rows must be bound
 * again for the highlight to move.
 */
package com.orange.note.home.ui.activity

import android.graphics.Color
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.orange.note.home.R
import com.orange.note.home.http.model.TotalClassStatisticsModel
import com.orange.note.home.widget.RoundRelativeLayout

class CorrectScoreAdapter(private val details: List<TotalClassStatisticsModel.CorrectStatisticsBean.DetailBean>?, private val activity: ClassStatisticsActivity, layoutResId: Int) :
    BaseQuickAdapter<TotalClassStatisticsModel.CorrectStatisticsBean.DetailBean, BaseViewHolder>(layoutResId, details) {
    protected override fun convert(helper: BaseViewHolder, item: TotalClassStatisticsModel.CorrectStatisticsBean.DetailBean) {
        val base = helper.getView<RoundRelativeLayout>(R.id.rl_base)
        val rl = helper.getView<RoundRelativeLayout>(R.id.view_top)
        val name = helper.getView<TextView>(R.id.tv_item_name)
        val count = helper.getView<TextView>(R.id.tv_count)
        rl.setRoundBackground(item.color, 5)
        name.setTextColor(Color.parseColor(item.color))
        name.text = item.score
        count.text = item.count.toString() + "人"
        // The highlight test reads pieChartPosition from the activity on every bind, and compares
        // it with the holder's position in this adapter.
        if (helper.position == activity.pieChartPosition) {
            base.setBackgroundColor2("#ffffff")
            count.setTextColor(Color.parseColor("#24292C"))
        } else {
            base.setBackgroundColor2("#24292C")
            count.setTextColor(Color.parseColor("#ffffff"))
        }
    }
}
