/*
 * Shows a ranked list of students, taken entirely from the list injected through the ARouter
 * route, inside the paged list screen that BaseListFragment provides. loadData hands that list to
 * the base class in one emission, and paging is turned off. The adapter marks ranks 1 to 3 with an
 * icon and shows every other rank as a number. Tapping a row opens the student's study report and
 * passes along the class, the subject and the courseware lists this fragment received.
 */
package com.orange.note.home.ui.fragment

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.orange.note.common.base.BaseListFragment
import com.orange.note.home.R
import com.orange.note.home.http.model.ClassModel
import com.orange.note.home.http.model.ExamScoreRankModel
import com.orange.note.home.http.model.SubjectModel

import rx.Observable

import androidx.core.content.ContextCompat

@Route(path = "/home/exam_rank_fragment")
class ExamRankFragment :
    BaseListFragment<ExamScoreRankModel.ExcellentRankBean, BaseViewHolder>(),
    BaseQuickAdapter.OnItemClickListener {

    @Autowired(name = "excellentRankBeanList")
    @JvmField
    var excellentRankBeanList: ArrayList<ExamScoreRankModel.ExcellentRankBean>? = null

    @Autowired(name = "subjectModel")
    @JvmField
    var subjectModel: SubjectModel? = null

    @Autowired(name = "classModel")
    @JvmField
    var classModel: ClassModel? = null

    /**
     * The two courseware lists are never read here; onItemClick forwards them unchanged.
     */
    @Autowired(name = "coursewareIdList")
    @JvmField
    var coursewareIdList: ArrayList<String>? = null

    @Autowired(name = "coursewareNameList")
    @JvmField
    var coursewareNameList: ArrayList<String>? = null

    override fun getLayout(): Int = R.layout.home_fragment_exam_rank

    override fun showTitleBar(): Boolean = false

    override fun getBarTitle(): String? = null

    override fun getLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(requireContext())
    }

    override fun getAdapter(): BaseQuickAdapter<ExamScoreRankModel.ExcellentRankBean, BaseViewHolder> {
        return object :
            BaseQuickAdapter<ExamScoreRankModel.ExcellentRankBean, BaseViewHolder>(
                R.layout.home_view_excellent_item
            ) {
            /**
             * A null item or a null rank falls into the else branch, which shows the number view
             * with null text.
             */
            override fun convert(helper: BaseViewHolder, item: ExamScoreRankModel.ExcellentRankBean?) {

                val rank = item?.rank
                when (rank) {
                    1 -> {
                        // Each branch sets both visibilities because rows are recycled; a holder
                        // that last showed the icon for rank 2 may be reused for rank 7 and must
                        // swap back to the number view.
                        helper.getView<ImageView>(R.id.iv_rank).visibility = View.VISIBLE
                        helper.getView<ViewGroup>(R.id.rl_rank).visibility = View.GONE
                        helper.getView<ImageView>(R.id.iv_rank).setImageResource(R.drawable.home_icon_firstly)
                    }
                    2 -> {
                        helper.getView<ImageView>(R.id.iv_rank).visibility = View.VISIBLE
                        helper.getView<ViewGroup>(R.id.rl_rank).visibility = View.GONE
                        helper.getView<ImageView>(R.id.iv_rank).setImageResource(R.drawable.home_icon_second)
                    }
                    3 -> {
                        helper.getView<ImageView>(R.id.iv_rank).visibility = View.VISIBLE
                        helper.getView<ViewGroup>(R.id.rl_rank).visibility = View.GONE
                        helper.getView<ImageView>(R.id.iv_rank).setImageResource(R.drawable.home_icon_third)
                    }
                    else -> {
                        helper.getView<ImageView>(R.id.iv_rank).visibility = View.GONE
                        helper.getView<ViewGroup>(R.id.rl_rank).visibility = View.VISIBLE
                        // For example, rank 4 hides the icon and writes "4" into tv_rank.
                        helper.getView<TextView>(R.id.tv_rank).text = item?.rank?.toString()
                    }
                }
                helper.getView<TextView>(R.id.tv_name).text = item?.name
                helper.getView<TextView>(R.id.tv_score).text = item?.score
                // The counts are turned into strings here; a null count leaves the text null.
                helper.getView<TextView>(R.id.tv_knowledge).text =
                    item?.wrongKnowledgeCount?.toString()
                helper.getView<TextView>(R.id.tv_problem_count).text =
                    item?.problemCount?.toString()
            }
        }
    }

    override fun getEmptyViewId() = R.id.tv_empty_view

    override fun loadData(
        page: Int,
        pageSize: Int
    ): Observable<List<ExamScoreRankModel.ExcellentRankBean>> {
        // page and pageSize are ignored, so the whole injected list is emitted as one page.
        return Observable.just(excellentRankBeanList)
    }

    /**
     * No load-more, because loadData already returns every row.
     */
    override fun hasLoadMore() = false

    override fun initContentView(view: View?) {
        super.initContentView(view)
        // This is the same list view that getRecyclerViewId names for the base class.
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.rv_list)
        val dividerItemDecoration =
            DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
        // The !! throws if the divider drawable cannot be resolved.
        dividerItemDecoration.setDrawable(
            ContextCompat.getDrawable(
                requireContext(),
                com.orange.note.common.R.drawable.common_icon_recyclerview_divider_shape
            )!!
        )
        recyclerView.addItemDecoration(dividerItemDecoration)

        // Row taps go to this fragment's onItemClick.
        mAdapter.onItemClickListener = this
    }

    override fun getRecyclerViewId() = R.id.rv_list

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // A tap on a position with no item is ignored.
        val item = mAdapter.getItem(position) ?: return
        // studentId is converted to Int for the target route. The homework id and name lists are
        // always sent empty.
        ARouter.getInstance().build("/home/student_study_report")
            .withInt("studentId", item.studentId.toInt())
            .withString("studentName", item.name)
            .withParcelable("classModel", classModel)
            .withParcelable("subjectModel", subjectModel)
            .withStringArrayList("coursewareIdList", coursewareIdList)
            .withStringArrayList("coursewareNameList", coursewareNameList)
            .withStringArrayList("coursewareHomeworkIdList", arrayListOf())
            .withStringArrayList("coursewareHomeworkNameList", arrayListOf())
            .navigation()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
