/*
 * Supplies the class-statistics pages of a ViewPager, where each entry pairs a tab title with a
 * class's qualified name held as a string. getItem compares that string with three bean class
 * names to pick an ARouter route. It passes the matching list from the statistics model, and for
 * the score-rank page it adds flags and ids read from ClassStatisticsActivity. Because
 * getItemPosition returns POSITION_NONE, every notifyDataSetChanged rebuilds all pages.
 */
package com.orange.note.home.ui.activity

import android.util.Pair
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.alibaba.android.arouter.launcher.ARouter
import com.orange.note.home.http.model.TotalClassStatisticsModel

class StatisticsPagerAdapter(private val pages: List<Pair<String?, out Any?>>,
                             private val model: TotalClassStatisticsModel, private val activity: ClassStatisticsActivity,
                             private val correctResultMode: Int?, manager: FragmentManager) :
    FragmentStatePagerAdapter(manager) {
    override fun getItem(i: Int): Fragment {
        // Matching is by equality with qualifiedName strings, so the second value must be that
        // exact fully qualified name; a KClass object, any other name or null falls to the
        // homework-analysis route. The result is cast to Fragment, so each route must resolve to a
        // fragment.
        return pages[i].second.let { clz ->
            when (clz) {
                // This route needs a non-null classId, and correctResultMode falls back to 0 when
                // it is null.
                TotalClassStatisticsModel.DetailStatisticsBean.ScoreRankVOListBean::class.qualifiedName ->
                    ARouter.getInstance().build("/home/class_statistics_score_rank")
                        .withParcelableArrayList(
                            "scoreRankVOList", model.detailStatistics.scoreRankVOList
                        )
                        .withBoolean("hasRevise", activity.isReviseEnabled)
                        .withInt("correctResultMode", correctResultMode ?: 0)
                        .withBoolean("hasTimeCost", activity.isTimeCostEnabled)
                        .withString("chapterId", activity.chapterId)
                        .withInt("classId", activity.classId!!).navigation()
                TotalClassStatisticsModel.DetailStatisticsBean.ProblemRankVOListBean::class.qualifiedName ->
                    ARouter.getInstance().build("/home/class_statistics_problem_rank")
                        .withParcelableArrayList(
                            "problemRankVOList", model.detailStatistics.problemRankVOList
                        ).navigation()
                TotalClassStatisticsModel.DetailStatisticsBean.KnowledgeRankVOListBean::class.qualifiedName ->
                    ARouter.getInstance().build("/home/class_statistics_knowledge_rank")
                        .withParcelableArrayList(
                            "knowledgeRankVOList", model.detailStatistics.knowledgeRankVOList
                        ).navigation()
                else -> ARouter.getInstance().build("/home/homework_analysis")
                    .withInt("classId", activity.classId!!)
                    .withInt("taskId", activity.taskId!!).withParcelableArrayList(
                        "homeworkStatisticDetailVOList", model.homeworkStatistic.detail
                    ).navigation()
            }
        } as Fragment
    }

    override fun getCount() = pages.size
    override fun getPageTitle(position: Int) = pages[position].first
    override fun getItemPosition(`object`: Any) =
        POSITION_NONE
}
