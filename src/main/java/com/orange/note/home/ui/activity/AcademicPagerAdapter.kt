/*
 * Supplies the academic-analysis pages of a ViewPager, where each entry in pages pairs a tab title
 * with a bean whose runtime type decides which routed fragment is built. getItem resolves the
 * route through ARouter and passes the statistics model either as a JSON string or as parcelable
 * lists. It reads the class id, the courseware id and the bar_tip text from the owning
 * ClassStatisticsActivity at the moment a page is created. Because getItemPosition returns
 * POSITION_NONE, each notifyDataSetChanged makes the pager drop and rebuild every page.
 */
package com.orange.note.home.ui.activity

import android.util.Pair
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSON
import com.orange.note.home.R
import com.orange.note.home.http.model.ExamClassAcademicModel
import com.orange.note.home.http.model.TotalClassStatisticsModel

class AcademicPagerAdapter(private val pages: List<Pair<String?, out Any?>>,
                           private val model: TotalClassStatisticsModel, private val activity: ClassStatisticsActivity,
                           manager: FragmentManager) :
    FragmentStatePagerAdapter(manager) {
    override fun getItem(i: Int): Fragment {
        // Dispatch is on the type of the pair's second value, not on its title; any value matching
        // none of the three bean types, null included, falls through to the revise-analysis route.
        // The navigation() result is cast to Fragment, so each route must resolve to a fragment or
        // the cast throws.
        return pages[i].second.let { bean ->
            when (bean) {
                is ExamClassAcademicModel.ScroeStatisticVOBean ->
                    ARouter.getInstance().build("/home/score_analysis").withString(
                        "classAcademicModelStr", JSON.toJSONString(model)
                    ).navigation()
                is ExamClassAcademicModel.RankStatisticVOBean ->
                    ARouter.getInstance().build("/home/rank_analysis")
                        .withString(
                            "classAcademicModelStr", JSON.toJSONString(model)
                        )
                        .withInt("classId", activity.classId!!)
                        .withInt("coursewareId", activity.coursewareId?.toInt() ?: 0)
                        .withString("name", activity.findViewById<TextView>(R.id.bar_tip).text.toString())
                        .navigation()
                is ExamClassAcademicModel.TimeCostStatisticVOBean -> ARouter.getInstance()
                    .build("/home/time_cost_analysis")
                    .withParcelableArrayList(
                        "examTimeCostDetailVOList", model.timeCostStatistic.examTimeCostDetailVOList
                    )
                    .navigation()
                else -> ARouter.getInstance().build("/home/revise_analysis")
                    .withParcelableArrayList(
                        "examReviseDetailVOList", model.reviseStatistic.examReviseDetailVOList
                    )
                    .navigation()
            }
        } as Fragment
    }

    override fun getCount() = pages.size
    override fun getPageTitle(position: Int) = pages[position].first
    override fun getItemPosition(`object`: Any) =
        POSITION_NONE
}
