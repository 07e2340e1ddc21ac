/*
 * Shows a bar chart of wrong-answer statistics, switching to an empty view when there is nothing
 * to plot, and opens a problem error detail screen from the "more" row. The view model is taken
 * from the hosting activity's store and factory, so fragments of the same activity get the same
 * instance and the same homeInfoData and homeClassInfoData. onCreate registers observers on both
 * sources, and initView wires the click handler. Either source can hide the chart, but only a
 * non-empty detail list from the class data shows it.
 */
package com.orange.note.home.ui.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.createViewModelLazy
import com.alibaba.android.arouter.launcher.ARouter
import com.orange.note.common.AppSettings
import com.orange.note.common.base.BaseFragment
import com.orange.note.common.util.CollectionUtils
import com.orange.note.common.util.ToastUtils
import com.orange.note.common.widget.EmptyView
import com.orange.note.home.R
import com.orange.note.home.viewmodel.HomeViewModel2
import com.orange.note.home.widget.chart.BarChart

class HomeStatisticFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.home_fragment_home_statistic

    override fun initView(view: View?) {
        var moreLayout=requireView().findViewById<LinearLayout>(R.id.ll_more)

        moreLayout.setOnClickListener {
            try {
              // An empty courseware id means nothing has been chosen yet, so the click ends with a
              // toast instead of navigating.
              val coursewareId = AppSettings.getString("courseware_id")
                if(TextUtils.isEmpty(coursewareId)){
                    ToastUtils.showMessage(requireContext(),"请先选择作业")
                    return@setOnClickListener
                }else{
                    // Route arguments are read from AppSettings at click time, so they reflect the
                    // latest stored selection; missing keys fall back to 0 or an empty string.
                    var classId = AppSettings.getInt("class_id", 0)
                    var coursewareId = AppSettings.getInt("courseware_id", 0)
                    var chapterId = AppSettings.getString("chapter_id", "")
                    var type = AppSettings.getInt("workbook_type", 0)

                    // ARouter resolves this path to its registered destination and passes the four
                    // values as extras under these keys.
                    ARouter.getInstance()
                        .build("/home/problem_error_detail")
                        .withInt("classId",classId)
                        .withInt("coursewareId",coursewareId)
                        .withString("chapterId",chapterId)
                        .withInt("type",type)
                        .navigation()

                }


            }catch (e:Exception){
                e.printStackTrace()
            }
        }
    }

    // Shares the view model of the hosting activity
    private val homeVM by createViewModelLazy(HomeViewModel2::class,
        HomeStatisticFragmentViewModelStore(this),
        HomeStatisticFragmentViewModelFactory(this))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both observers use this fragment as lifecycle owner, so they are removed when it is
        // destroyed; any requireView failure is absorbed by the catch.
        homeVM.homeInfoData.observe(this) { result ->
            try{
                // This observer only hides the chart and never shows it again, so a later class
                // data update can make it visible.
                if (null==result.data?.coursewareId){
                    requireView().findViewById<EmptyView>(R.id.empty_view).visibility=View.VISIBLE
                    requireView().findViewById<BarChart>(R.id.bar_chart).visibility=View.GONE

                }
            }catch(e:Exception){
                e.printStackTrace()
            }

        }
        homeVM.homeClassInfoData.observe(this) {
            try {
                // Safe calls turn missing data, statistic or detail list into null before the
                // emptiness check.
                if (CollectionUtils.isCollectionEmpty(it.data?.wrongStatistic?.detailList)) {
                    requireView().findViewById<EmptyView>(R.id.empty_view).visibility=View.VISIBLE
                    requireView().findViewById<BarChart>(R.id.bar_chart).visibility=View.GONE
                } else {
                    requireView().findViewById<EmptyView>(R.id.empty_view).visibility=View.GONE
                    requireView().findViewById<BarChart>(R.id.bar_chart).visibility=View.VISIBLE

                    requireView().findViewById<BarChart>(R.id.bar_chart)
                            .setBarData(it.data?.wrongStatistic?.detailList!!)
                    // Asks the chart to measure and lay out again so the new bars are drawn.
                    requireView().findViewById<BarChart>(R.id.bar_chart).requestLayout()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }


        }
    }


}
