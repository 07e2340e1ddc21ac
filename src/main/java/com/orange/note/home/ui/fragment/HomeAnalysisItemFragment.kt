/*
 * Draws one analysis page from HomeViewModel2's homeClassInfoData. Each emission goes through
 * show, which uses position to pick the score or revise analysis. show then feeds that analysis's
 * details to the PineChart and to the expandable DetailAdapter. The view model is scoped to the
 * activity, so every fragment of that activity that uses activityViewModels observes the same
 * LiveData.
 */
package com.orange.note.home.ui.fragment

import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.orange.note.common.base.BaseFragment
import com.orange.note.common.widget.EmptyView
import com.orange.note.home.R
import com.orange.note.home.http.model.HomeClassInfoModel
import com.orange.note.home.viewmodel.HomeViewModel2
import com.orange.note.home.widget.chart.PineChart

/**
 * One page of the home analysis card (HomeAnalysisFragment): position 0 is the class's score
 * analysis (成绩分析), 1 its revise analysis (订正分析), both from the current courseware's class
 * info. A pie of the groups with the class rate in its centre, and the groups below; tapping a
 * group opens its students.
 */
@Route(path = "/home/home_analysis_item")
class HomeAnalysisItemFragment : BaseFragment() {

    /**
     * Only 0 selects the score analysis. Any other value selects the revise analysis, for both the
     * data and the chart's centre title.
     */
    @Autowired(name = "position")
    @JvmField
    var position: Int = 0

    private val homeVM: HomeViewModel2 by activityViewModels()

    /**
     * Created with the fragment, not with its view, so the same adapter is attached again to the
     * new RecyclerView whenever initView runs.
     */
    private val adapter = DetailAdapter()

    override fun getLayoutId(): Int = R.layout.home_fragment_home_analysis_item

    override fun initView(view: View?) {
        val list = requireView().findViewById<RecyclerView>(R.id.recycler_view)
        list.layoutManager = LinearLayoutManager(requireContext())
        list.isNestedScrollingEnabled = false
        adapter.setEmptyView(EmptyView(requireContext()))
        list.adapter = adapter
        // Only group rows toggle. expand inserts the group's sub-items below it and collapse
        // removes them, so later indexes shift.
        adapter.setOnItemClickListener { _, _, index ->
            val item = adapter.getItem(index)
            if (item is HomeClassInfoModel.AnalyseData.Detail) {
                if (item.isExpanded) adapter.collapse(index) else adapter.expand(index)
            }
        }
        // An error is handled like a missing model: show(null) hides the chart, puts "-" in its
        // centre and empties the list down to the EmptyView.
        homeVM.homeClassInfoData.observe(viewLifecycleOwner) { result ->
            show(if (result.error == null) result.data else null)
        }
    }

    private fun show(model: HomeClassInfoModel?) {
        // Example: position 0 reads scoreAnalyse with the title 正确率, and position 1 reads
        // reviseAnalyse with 订正率. A null model or analysis gives an empty detail list.
        val analyse = if (position == 0) model?.scoreAnalyse else model?.reviseAnalyse
        val details = analyse?.detailList ?: emptyList()
        val chart = requireView().findViewById<PineChart>(R.id.pine_chart)
        chart.visibility = if (details.isEmpty()) View.GONE else View.VISIBLE
        chart.setCenterRateStr(analyse?.correctRate ?: "-")
        chart.setCenterRateTitle(if (position == 0) "正确率" else "订正率")
        chart.setPineData(details)
        // Every group starts collapsed because the list is given only the group rows. isExpanded
        // must match that, so the first tap on a group expands it.
        details.forEach { it.isExpanded = false }
        // toMutableList makes a new list, so expand and collapse insert and remove rows in this
        // copy, not in the model's detailList.
        adapter.setNewData(details.toMutableList<MultiItemEntity>())
    }

    /**
     * Each item's type picks one of the two layouts registered here: group rows for
     * TYPE_ITEM_EXPANDABLE and student rows for TYPE_ITEM_STUDENT.
     */
    class DetailAdapter : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(null) {
        init {
            addItemType(HomeClassInfoModel.AnalyseData.TYPE_ITEM_EXPANDABLE, R.layout.home_item_home_analysis_detail)
            addItemType(HomeClassInfoModel.AnalyseData.TYPE_ITEM_STUDENT, R.layout.home_item_home_analysis_student)
        }

        override fun convert(helper: BaseViewHolder, item: MultiItemEntity?) {
            when (item) {
                is HomeClassInfoModel.AnalyseData.Detail -> {
                    // A null count shows as 0人.
                    helper.setText(R.id.tv_label, item.label)
                        .setText(R.id.tv_rate, item.rate)
                        .setText(R.id.tv_count, "${item.count ?: 0}人")
                    helper.getView<View>(R.id.v_color).setBackgroundColor(item.getPineChartColor())
                }
                is HomeClassInfoModel.AnalyseData.Student -> {
                    helper.getView<TextView>(R.id.tv_student_name).apply {
                        text = item.studentName
                        setTextColor(Color.parseColor("#666666"))
                    }
                }
            }
        }
    }
}
