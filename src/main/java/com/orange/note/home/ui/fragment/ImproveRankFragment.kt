/*
 * Shows a ranked list of students' score progress that arrives ready-made in the route arguments,
 * not from a request. ARouter fills the five fields from the arguments. BaseListFragment then asks
 * loadData for rows, and the adapter binds each row. A tapped row opens the student study report
 * and forwards this fragment's class, subject and courseware selections with that student's id and
 * name.
 */
package com.orange.note.home.ui.fragment

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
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

/**
 * 进步排名界面
 */
@Route(path = "/home/improve_rank_fragment")
class ImproveRankFragment : BaseListFragment<ExamScoreRankModel.ProgressRankBean, BaseViewHolder>(),
    BaseQuickAdapter.OnItemClickListener {

    @JvmField
    @Autowired(name = "progressRankBeanList")
    var progressRankBeanList: ArrayList<ExamScoreRankModel.ProgressRankBean>? = null

    /**
     * Not used for display; only forwarded to the study report when a row is tapped.
     */
    @JvmField
    @Autowired(name = "subjectModel")
    var subjectModel: SubjectModel? = null

    @JvmField
    @Autowired(name = "classModel")
    var classModel: ClassModel? = null

    /**
     * Courseware ids and names are forwarded unchanged as string array lists to the study report.
     */
    @JvmField
    @Autowired(name = "coursewareIdList")
    var coursewareIdList: ArrayList<String>? = null

    @JvmField
    @Autowired(name = "coursewareNameList")
    var coursewareNameList: ArrayList<String>? = null

    override fun getBarTitle(): String? = null

    override fun getEmptyViewId(): Int = R.id.tv_empty_view

    override fun getAdapter():
            BaseQuickAdapter<ExamScoreRankModel.ProgressRankBean, BaseViewHolder> {
        return object : BaseQuickAdapter<ExamScoreRankModel.ProgressRankBean, BaseViewHolder>(
            R.layout.home_view_progress_rank_item
        ) {
            override fun convert(helper: BaseViewHolder, item: ExamScoreRankModel.ProgressRankBean?) {
                // Ranks 1 to 3 show a medal image and hide the numeric rank group. Any other
                // value, including a null item or rank, shows the number instead.
                when (item?.rank) {
                    1 -> {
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
                        // For example, rank 7 sets the text "7", while a null rank sets null text.
                        helper.getView<TextView>(R.id.tv_rank).text = item?.rank?.toString()
                    }
                }
                // Score and class rank are assigned as they come, and progressCount is converted
                // to a string.
                helper.getView<TextView>(R.id.tv_name).text = item?.name
                helper.getView<TextView>(R.id.tv_score).text = item?.score
                helper.getView<TextView>(R.id.tv_progress_rank).text = item?.progressCount?.toString()
                helper.getView<TextView>(R.id.tv_sort).text = item?.classRank
            }
        }
    }

    override fun getLayout(): Int {
        return R.layout.home_fragment_improve_rank
    }

    /**
     * Paging is off because the whole list is injected at once.
     */
    override fun hasLoadMore(): Boolean = false

    override fun getLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(requireContext())
    }

    override fun getRecyclerViewId(): Int {
        return R.id.rv_list
    }

    override fun loadData(page: Int, pageSize: Int):
            Observable<List<ExamScoreRankModel.ProgressRankBean>> {
        // The page and pageSize arguments are ignored, and the whole injected list is emitted as a
        // single result.
        return Observable.just(progressRankBeanList)
    }

    override fun initContentView(view: View?) {
        super.initContentView(view)
        // This runs after the view exists, so getView() is non-null here. Rows are separated by a
        // vertical divider that uses the shared divider drawable.
        getView()!!.findViewById<RecyclerView>(R.id.rv_list).addItemDecoration(
            DividerItemDecoration
                (requireContext(), DividerItemDecoration.VERTICAL).apply {
                setDrawable(
                    ContextCompat.getDrawable(
                        requireContext(),
                        com.orange.note.common.R.drawable.common_icon_recyclerview_divider_shape
                    )!!
                )
            })
        // Registering this fragment as the listener routes row taps to onItemClick below.
        mAdapter.onItemClickListener = this
    }

    override fun showTitleBar(): Boolean = false

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // If getItem returns null for the position, the method returns without navigating.
        val item = mAdapter.getItem(position)
        item ?: return
        // The study report also receives empty homework id and name lists, so only courseware
        // selections reach it from this screen.
        ARouter.getInstance().build("/home/student_study_report")
            .withInt("studentId", item.studentId.toInt())
            .withString("studentName", item.name)
            .withParcelable("classModel", classModel)
            .withParcelable("subjectModel", subjectModel)
            .withStringArrayList("coursewareIdList", coursewareIdList)
            .withStringArrayList("coursewareNameList", coursewareNameList)
            .withStringArrayList(
                "coursewareHomeworkIdList",
                arrayListOf<String>()
            )
            .withStringArrayList(
                "coursewareHomeworkNameList",
                arrayListOf<String>()
            )
            .navigation()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
