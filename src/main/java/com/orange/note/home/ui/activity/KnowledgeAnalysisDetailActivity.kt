/*
 * Lists score statistics per knowledge point for one class, one subject and a chosen set of
 * coursewares and homework, loaded in a single page. The filter arrives as ARouter-injected
 * extras. It is shown in the menu label and sent to KnowledgeAnalyseViewModel by requestData, and
 * onCreate starts the first load. Tapping the menu opens KnowledgeAnalysisDialogFragment preloaded
 * with the current filter. Its confirm callback replaces all six filter fields, rewrites the label
 * and reloads the list.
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
import com.orange.note.home.http.model.KnowledgeQuestionAnalyseModel.ScoreStatisticsListBean
import com.orange.note.home.http.model.SubjectModel
import com.orange.note.home.ui.fragment.KnowledgeAnalysisDialogFragment
import com.orange.note.home.viewmodel.KnowledgeAnalyseViewModel
import rx.Observable

@Route(path = "/home/knowledge_analysis_detail")
class KnowledgeAnalysisDetailActivity : BaseListFragment2<ScoreStatisticsListBean, BaseViewHolder>() {

    /**
     * The ViewModel is scoped to this activity through viewModels().
     */
    private val viewModel: KnowledgeAnalyseViewModel by viewModels()

    override fun getEmptyViewId(): Int {
        return R.id.tv_empty_view
    }

    override fun getRecyclerViewId(): Int {
        return R.id.rv_list
    }

    /**
     * The label is class/subject, plus the first courseware name if there is one, cut to 8
     * characters plus "...". For example, "三年级2班/数学/第一课" is 12 characters and becomes
     * "三年级2班/数学...". Without both a class and a subject the fixed filter prompt is shown instead.
     */
    override fun getMenuTitle(): String {
        if (classModel != null && subjectModel != null) {
            var menuTitle = "${classModel!!.className}/${subjectModel!!.name}"
            if (!CollectionUtils.isCollectionEmpty(coursewareNames)) {
                menuTitle += "/${coursewareNames[0]}"
            }
            if (menuTitle.length > 8) { menuTitle = menuTitle.substring(0, 8) + "..." }
            return menuTitle
        }
        return "筛选"
    }

    override fun getTitleText(): String {
        return "知识点分析"
    }

    override fun initViews(savedInstanceState: Bundle?) {
        super.initViews(savedInstanceState)
        // Restyles the menu as a compact one-line dropdown, using a text size in pixels taken from
        // the dp_12 dimension.
        menuView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.dp_12).toFloat())
        val drawable = ContextCompat.getDrawable(this, R.drawable.home_icon_dowm_arrow)
        // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
        // to the icon's own minimum size first.
        drawable?.let { it.setBounds(0, 0, it.minimumWidth, it.minimumHeight) }
        menuView.setCompoundDrawables(null, null, drawable, null)
        menuView.setBackgroundColor(Color.parseColor("#F8F8F8"))
        menuView.setPadding(5, 5, 5, 5)
        menuView.maxLines = 1
        menuView.layoutParams = menuView.layoutParams.apply { height = ViewGroup.LayoutParams.WRAP_CONTENT }
    }

    /**
     * Courseware ids and homework ids go to the server as one list, coursewares first. Class and
     * subject ids are passed as strings, or null when none is chosen. The page and size arguments
     * are not used here.
     */
    override fun requestData(page: Int, size: Int): Observable<List<ScoreStatisticsListBean>> {

        val idList = arrayListOf<String>()
        idList.addAll(coursewareIds)
        idList.addAll(coursewareHomeworkIds)

        return viewModel.fetchScoreStatistics(
            schoolYearId = AppSettings.getString("schoolYearId"),
            classId = classModel?.classId?.toString(),
            subjectId = subjectModel?.id?.toString(),
            idList = idList
        )
    }

    override fun createLayoutManager(): LinearLayoutManager = LinearLayoutManager(this)

    /**
     * Rows alternate backgrounds by adapter position: 0, 2, 4 are white and 1, 3, 5 are light
     * blue.
     */
    override fun createAdapter(): BaseQuickAdapter<ScoreStatisticsListBean, BaseViewHolder> = object : BaseQuickAdapter<ScoreStatisticsListBean, BaseViewHolder>(R.layout.home_view_knowledge_analysis_item) {
        override fun convert(helper: BaseViewHolder, item: ScoreStatisticsListBean?) {
            helper.getView<TextView>(R.id.tv_knowledge)?.apply { text = item?.label }
            helper.getView<TextView>(R.id.tv_got_score)?.apply { text = item?.gotScoreRate }
            helper.getView<TextView>(R.id.tv_problem_count)?.apply { text = item?.wrongCount.toString() }
            if (helper.adapterPosition % 2 == 0) {
                helper.itemView.setBackgroundColor(Color.parseColor("#FFFFFF"))
            } else {
                helper.itemView.setBackgroundColor(Color.parseColor("#EBF6FF"))
            }
        }
    }

    /**
     * The first load starts right after the base class's creation work, using whatever filter came
     * in the extras.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onRefresh()
    }

    override fun onMenuClick() {
        // The dialog receives the current selections under its own "checked..." keys, so it opens
        // with them already ticked.
        val fragment = ARouter.getInstance()
            .build("/home/knowledge_analysis_dialog_fragment")
            .withParcelable("classModel", classModel)
            .withParcelable("subjectModel", subjectModel)
            .withStringArrayList("checkedIdList", coursewareIds)
            .withStringArrayList("checkedNameList", coursewareNames)
            .withStringArrayList("checkedHomeworkIdList", coursewareHomeworkIds)
            .withStringArrayList("checkedHomeworkNameList", coursewareHomeworkNames)
            .navigation() as KnowledgeAnalysisDialogFragment
        fragment.setListener(object: KnowledgeAnalysisDialogFragment.OnFilterConfirmListener {
            override fun onConfirm(
                classModel: ClassModel?,
                subjectModel: SubjectModel?,
                coursewareNameList: ArrayList<String>,
                coursewareIdList: ArrayList<String>,
                coursewareHomeworkNameList: ArrayList<String>,
                coursewareHomeworkIdList: ArrayList<String>) {
                // Every filter field is replaced with the lists the dialog hands back, so nothing
                // from the old filter carries over.
                this@KnowledgeAnalysisDetailActivity.classModel = classModel
                this@KnowledgeAnalysisDetailActivity.subjectModel = subjectModel
                this@KnowledgeAnalysisDetailActivity.coursewareIds = coursewareIdList
                this@KnowledgeAnalysisDetailActivity.coursewareNames = coursewareNameList
                this@KnowledgeAnalysisDetailActivity.coursewareHomeworkIds = coursewareHomeworkIdList
                this@KnowledgeAnalysisDetailActivity.coursewareHomeworkNames = coursewareHomeworkNameList
                val list = mutableListOf<String>()
                list.addAll(coursewareNameList)
                list.addAll(coursewareHomeworkNameList)
                // Unlike getMenuTitle, this label takes the first entry of the courseware names
                // followed by the homework names, so a homework name is shown when no courseware
                // is chosen. It uses the same 8-character cut.
                val menuTitle = "${classModel?.className}/${subjectModel?.name}${if (list.size > 0) "/${list[0]}" else ""}"
                this@KnowledgeAnalysisDetailActivity.menuView.setText(
                    if (menuTitle.length > 8) {
                        "${menuTitle.substring(0, 8)}..."
                    } else {
                        menuTitle
                    }
                )
                // Reloads the list, so requestData runs again with the new fields.
                onRefresh()
            }
        })

        // The listener is set before the dialog is shown, so a confirm always reaches this
        // activity.
        fragment.show(supportFragmentManager, "knowledgeDialog")
    }

    /**
     * The whole result comes in one request, with no further pages.
     */
    override fun isLoadMoreEnabled(): Boolean = false
    override fun getLayoutId2(): Int = R.layout.home_activity_knowledge_analysis_detail

    /**
     * ARouter fills these fields from the route extras of the same names. The list fields default
     * to empty lists, so requestData and the dialog still work when no extras are passed.
     */
    @Autowired(name = "classModel")
    @JvmField
    var classModel: ClassModel? = null

    @Autowired(name = "subjectModel")
    @JvmField
    var subjectModel: SubjectModel? = null

    @Autowired(name = "coursewareIdList")
    @JvmField
    var coursewareIds = ArrayList<String>()

    @Autowired(name = "coursewareNameList")
    @JvmField
    var coursewareNames = ArrayList<String>()

    @Autowired(name = "coursewareHomeworkIdList")
    @JvmField
    var coursewareHomeworkIds = ArrayList<String>()

    @Autowired(name = "coursewareHomeworkNameList")
    @JvmField
    var coursewareHomeworkNames = ArrayList<String>()
}
