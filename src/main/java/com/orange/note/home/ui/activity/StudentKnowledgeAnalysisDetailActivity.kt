/*
 * Shows one student's score statistics per knowledge point as a list, fetched through
 * KnowledgeAnalyseViewModel for the class, subject, student and coursework stages that arrive as
 * ARouter-injected fields. requestData merges the selected courseware and homework ids into one
 * stage list. The adapter binds each row's label, score rate and wrong count with alternating row
 * colors. The menu view shows the first selected name and opens a selection dialog seeded with the
 * current lists. Confirming the dialog replaces those lists, rewrites the menu text and calls
 * onRefresh again.
 */
package com.orange.note.home.ui.activity

import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.orange.note.common.AppSettings
import com.orange.note.common.base.BaseListFragment2
import com.orange.note.common.util.CollectionUtils
import com.orange.note.home.R
import com.orange.note.home.http.model.ClassModel
import com.orange.note.home.http.model.KnowledgeQuestionAnalyseModel
import com.orange.note.home.http.model.SubjectModel
import com.orange.note.home.ui.fragment.StudentKnowledgeAnalysisDialogFragment
import com.orange.note.home.viewmodel.KnowledgeAnalyseViewModel
import rx.Observable
import kotlin.jvm.JvmField

@Route(path = "/home/student_knowledge_analysis_detail")
class StudentKnowledgeAnalysisDetailActivity :
    BaseListFragment2<KnowledgeQuestionAnalyseModel.ScoreStatisticsListBean, BaseViewHolder>() {

    /**
     * Both models may stay null; requestData then passes null ids, but onMenuClick dereferences
     * them with !! and throws if either is missing.
     */
    @JvmField
    @Autowired(name = "classModel")
    var classModel: ClassModel? = null

    @JvmField
    @Autowired(name = "subjectModel")
    var subjectModel: SubjectModel? = null

    @JvmField
    @Autowired(name = "studentId")
    var studentId = 0

    /**
     * The four lists form two id/name pairs, courseware and homework, kept index-aligned so the
     * dialog can mark the same items checked.
     */
    @JvmField
    @Autowired(name = "coursewareIdList")
    var coursewareIds = arrayListOf<String>()

    @JvmField
    @Autowired(name = "coursewareNameList")
    var coursewareNames = arrayListOf<String>()

    @JvmField
    @Autowired(name = "coursewareHomeworkIdList")
    var coursewareHomeworkIds = arrayListOf<String>()

    @JvmField
    @Autowired(name = "coursewareHomeworkNameList")
    var coursewareHomeworkNames = arrayListOf<String>()

    private val viewModel: KnowledgeAnalyseViewModel by viewModels()

    override fun getTitleText(): String {
        return "知识点分析"
    }

    override fun getEmptyViewId(): Int {
        return R.id.tv_empty_view
    }

    override fun getRecyclerViewId(): Int {
        return R.id.rv_list
    }

    override fun initViews(savedInstanceState: Bundle?) {
        super.initViews(savedInstanceState)

        //设置控件属性
        menuView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.dp_12).toFloat())
        // setCompoundDrawables draws nothing unless bounds are set, so the arrow gets bounds from
        // its own minimum size first.
        val drawable = ContextCompat.getDrawable(this, R.drawable.home_icon_dowm_arrow)
        drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        menuView.setCompoundDrawables(null, null, drawable, null)
        menuView.setBackgroundColor(Color.parseColor("#F3F3F3"))
        menuView.setPadding(5, 5, 5, 5)
        menuView.maxLines = 1
        // The height is changed on the existing params and then assigned back, because the view
        // only picks up new layout params through that setter.
        val layoutParams = menuView.layoutParams
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        menuView.layoutParams = layoutParams
    }

    override fun getLayoutId2(): Int {
        return R.layout.home_activity_student_knowledge_analysis_detail
    }

    override fun requestData(
        page: Int,
        pageSize: Int
    ): Observable<List<KnowledgeQuestionAnalyseModel.ScoreStatisticsListBean>> {
        // Courseware ids come first, then homework ids. page and pageSize are not used, so each
        // call asks for the whole list under the schoolYearId stored in AppSettings.
        val stageIdList = ArrayList<String>()
        stageIdList.addAll(coursewareIds)
        stageIdList.addAll(coursewareHomeworkIds)
        return viewModel.fetchScoreStatisticsByStage(
            AppSettings.getString("schoolYearId"),
            classModel?.classId?.toString(), subjectModel?.id?.toString(),
            studentId.toString(), stageIdList
        )
    }

    override fun createLayoutManager(): LinearLayoutManager {
        return LinearLayoutManager(this)
    }

    override fun createAdapter(): BaseQuickAdapter<KnowledgeQuestionAnalyseModel.ScoreStatisticsListBean, BaseViewHolder> {
        return object : BaseQuickAdapter<KnowledgeQuestionAnalyseModel.ScoreStatisticsListBean, BaseViewHolder>(
            R.layout.home_view_knowledge_analysis_item
        ) {
            override fun convert(
                helper: BaseViewHolder,
                item: KnowledgeQuestionAnalyseModel.ScoreStatisticsListBean?
            ) {
                val knowledgeTv = helper.getView<TextView>(R.id.tv_knowledge)
                knowledgeTv.text = item?.label
                val gotScoreTv = helper.getView<TextView>(R.id.tv_got_score)
                gotScoreTv.text = item?.gotScoreRate
                val problemCountTv = helper.getView<TextView>(R.id.tv_problem_count)
                // If item is null, toString on the null wrongCount yields the text "null" rather
                // than throwing.
                problemCountTv.text = item?.wrongCount.toString()
                // Rows alternate by adapter position: even positions are white and odd ones light
                // blue, so position 3 gets #EBF6FF.
                val position = helper.adapterPosition
                if (position % 2 == 0) {
                    helper.itemView.setBackgroundColor(Color.parseColor("#FFFFFF"))
                } else {
                    helper.itemView.setBackgroundColor(Color.parseColor("#EBF6FF"))
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Starts the first load once the base class has finished its setup in onCreate.
        onRefresh()
    }

    override fun getMenuTitle(): String {
        val tempCoursewareNames: MutableList<String> = ArrayList()
        tempCoursewareNames.addAll(coursewareNames)
        tempCoursewareNames.addAll(coursewareHomeworkNames)
        // Uses the first courseware name, falling back to the first homework name, or "筛选" when
        // both lists are empty.
        var title: String = if (CollectionUtils.isCollectionEmpty(tempCoursewareNames)) {
            "筛选"
        } else {
            tempCoursewareNames[0]
        }

        // Titles longer than 8 characters are cut, so "ABCDEFGHIJ" is shown as "ABCDEFGH...".
        if (title.length > 8) {
            title = title.substring(0, 8) + "..."
        }
        return title
    }

    override fun onMenuClick() {
        // The current selections are passed in so the dialog opens with them already checked. The
        // cast assumes this route resolves to a StudentKnowledgeAnalysisDialogFragment.
        val dialogFragment = ARouter.getInstance().build("/home/student_knowledge_analysis_dialog_fragment")
            .withInt("classId", classModel!!.classId)
            .withInt("subjectId", subjectModel!!.id)
            .withStringArrayList("checkedIdList", coursewareIds)
            .withStringArrayList("checkedNameList", coursewareNames)
            .withStringArrayList("checkedHomeworkIdList", coursewareHomeworkIds)
            .withStringArrayList("checkedHomeworkNameList", coursewareHomeworkNames)
            .navigation() as StudentKnowledgeAnalysisDialogFragment
        dialogFragment.setOnConfirmListener(object : StudentKnowledgeAnalysisDialogFragment.OnConfirmListener {
            override fun onConfirm(
                coursewareNameList: ArrayList<String>,
                coursewareIdList: ArrayList<String>,
                coursewareHomeworkNameList: ArrayList<String>,
                coursewareHomeworkIdList: ArrayList<String>
            ) {
                // Replacing the field references makes the next requestData and the next dialog
                // use the confirmed selection.
                coursewareIds = coursewareIdList
                coursewareNames = coursewareNameList
                coursewareHomeworkIds = coursewareHomeworkIdList
                coursewareHomeworkNames = coursewareHomeworkNameList

                //更新控件文本
                val tempCoursewareNames: MutableList<String> = ArrayList()
                tempCoursewareNames.addAll(coursewareNameList)
                tempCoursewareNames.addAll(coursewareHomeworkNameList)
                // Follows the same rule as getMenuTitle: the first name, else "筛选", cut to 8
                // characters plus "...". The menu then matches what a fresh title lookup would
                // give.
                var title: String = if (tempCoursewareNames.size > 0) {
                    tempCoursewareNames[0]
                } else {
                    "筛选"
                }
                if (title.length > 8) {
                    title = title.substring(0, 8) + "..."
                }
                menuView.text = title

                //刷新列表
                onRefresh()
            }
        })
        dialogFragment.show(supportFragmentManager, "studentKnowledgeDialog")
    }

    /**
     * Load-more is turned off, so the list is filled only by refreshes, which matches requestData
     * ignoring page and pageSize.
     */
    override fun isLoadMoreEnabled(): Boolean {
        return false
    }
}
