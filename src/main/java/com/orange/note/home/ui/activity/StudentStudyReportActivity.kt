/*
 * Shows one student's study report for a class and subject, with two tabbed pagers: one for the
 * exam, workbook and personal-work reports, and one for knowledge-point analysis. Routing extras
 * fill the student, class, subject and courseware selection. onCreate registers LiveData observers
 * and then starts both loads; each result rebuilds its pager through a fresh adapter. The subject
 * popup and the courseware filter dialog change the shared selection fields and start the loads
 * again. A RxBus event only raises a flag, and onResume does the reload.
 */
package com.orange.note.home.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.orange.note.common.AppSettings
import com.orange.note.common.base.BaseTitleActivity
import com.orange.note.common.RxBus
import com.orange.note.common.util.ToastUtils
import com.orange.note.home.R
import com.orange.note.home.http.model.ClassModel
import com.orange.note.home.http.model.CoursewareStatisticQueryModel
import com.orange.note.home.http.model.KnowledgeQuestionAnalyseModel
import com.orange.note.home.http.model.SubjectModel
import com.orange.note.home.ui.fragment.StudentKnowledgeAnalysisDialogFragment
import com.orange.note.home.viewmodel.HomeViewModel2
import com.orange.note.home.viewmodel.StatisticViewModel
import com.orange.note.home.viewmodel.WorkbookExamViewModel
import com.orange.note.home.widget.FilterPopupWindow
import com.orange.note.singleclick.SingleClick
import com.orange.note.tagview.Tag
import kotlinx.android.synthetic.main.home_activity_student_study_report.*
import rx.Subscriber
import java.util.ArrayList
import java.util.HashMap
import kotlin.jvm.JvmField

@Route(path = "/home/student_study_report")
class StudentStudyReportActivity : BaseTitleActivity(), View.OnClickListener {

    /**
     * Defaults to 0 when the extra is absent, and is sent to every request as a string.
     */
    @JvmField
    @Autowired(name = "studentId")
    var studentId: Int = 0

    @JvmField
    @Autowired(name = "studentName")
    var studentName: String? = null

    @JvmField
    @Autowired(name = "classModel")
    var classModel: ClassModel? = null

    @JvmField
    @Autowired(name = "subjectModel")
    var subjectModel: SubjectModel? = null

    /**
     * Ids of the chosen courseware, matched by index with coursewareNameList; both lists are
     * nullable and are treated as empty when null.
     */
    @JvmField
    @Autowired(name = "coursewareIdList")
    var coursewareIdList: ArrayList<String>? = null

    @JvmField
    @Autowired(name = "coursewareNameList")
    var coursewareNameList: ArrayList<String>? = null

    /**
     * The homework selection lists are never null, so they can be cleared and added to directly.
     */
    @JvmField
    @Autowired(name = "coursewareHomeworkIdList")
    var coursewareHomeworkIdList: ArrayList<String> = ArrayList()

    @JvmField
    @Autowired(name = "coursewareHomeworkNameList")
    var coursewareHomeworkNameList: ArrayList<String> = ArrayList()

    /**
     * Loads the knowledge analysis list that feeds vp_knowledge.
     */
    private val reportViewModel by viewModels<WorkbookExamViewModel>()

    /**
     * Loads the courseware statistics that feed the three report tabs of vp_kaoShi.
     */
    private val statisticViewModel by viewModels<StatisticViewModel>()

    /**
     * Loads the subject tags for the title-bar popup.
     */
    private val filterViewModel by viewModels<HomeViewModel2>()

    /**
     * A new popup is built each time tags arrive; this field holds the latest one for dismissal.
     */
    private var filterPopupWindow: FilterPopupWindow? = null

    /**
     * Maps a tab index to its title and fragment route, and fixes both the tab order and the count
     * of 3.
     */
    private val tabRoutes = object : HashMap<Int, android.util.Pair<String, String>>() {
        init {
            put(0, android.util.Pair("考试情况", STUDENT_EXAM_FRAGMENT))
            put(1, android.util.Pair("作业本", STUDENT_WORKBOOK_FRAGMENT))
            put(2, android.util.Pair("导学案", STUDENT_STUDY_FRAGMENT))
        }
    }

    /**
     * Set by a REFRESH_CONTENT bus event and consumed in onResume.
     */
    private var shouldRefresh = false

    /**
     * Raised once per exam adapter, so each adapter's item ids differ from earlier ones.
     */
    private var examPagerGeneration = 0L

    /**
     * Raised by each KnowledgeAnalysisPagerAdapter when it is built.
     */
    private var knowledgePagerGeneration = 0L

    /**
     * Swaps in a new adapter for the three report tabs and keeps the selected tab.
     */
    private fun setupExamPager(model: CoursewareStatisticQueryModel) {
        val currentItem = vp_kaoShi.currentItem
        // Captured as a local, so this adapter keeps its ids after the counter moves on.
        val generation = ++examPagerGeneration
        vp_kaoShi.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(i: Int): Fragment {
                // i is always in 0..2 because getCount returns tabRoutes.size, so the !! does not
                // fail.
                val routePair = tabRoutes[i]!!

                val postcard = ARouter.getInstance().build(routePair.second)
                    .withString("classId", classModel?.classId?.toString())
                    .withString("subjectId", subjectModel?.id?.toString())
                    .withString("studentId", studentId.toString())

                // Index 0 gets the exam data, index 1 the workbook data, and any other index the
                // personal-work data.
                when (i) {
                    0 -> postcard.withParcelable("exam", model.exam)
                    1 -> postcard.withParcelable("workbook", model.workbook)
                    else -> postcard.withParcelable("studentWork", model.studentWork)
                }
                // The route must resolve to a Fragment, or this cast throws.
                return postcard.navigation() as Fragment
            }

            override fun getCount(): Int {
                return tabRoutes.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return tabRoutes[position]!!.first
            }

            // POSITION_NONE makes ViewPager drop every existing page whenever the adapter reports
            // a change.
            override fun getItemPosition(obj: Any): Int {
                return POSITION_NONE
            }

            // Each load gets its own ids, so fragments tagged by an earlier adapter are not found.
            override fun getItemId(position: Int): Long {
                // With 3 tabs, generation 2 gives ids 6, 7 and 8, and generation 3 gives 9, 10 and
                // 11, so two generations never share an id.
                return generation * tabRoutes.size + position
            }
        }
        // Sets the tab that was selected before the swap again, so a reload does not jump back to
        // the first tab.
        vp_kaoShi.setCurrentItem(currentItem)
    }

    /**
     * Rebuilds the knowledge tabs from a new result; a null list gives an empty pager.
     */
    private fun setupKnowledgePager(list: List<KnowledgeQuestionAnalyseModel>?) {
        val currentItem = vp_knowledge.currentItem
        val adapter = KnowledgeAnalysisPagerAdapter(list, this, supportFragmentManager)
        vp_knowledge.adapter = adapter
        // Goes back to the former tab with no animation; ViewPager clamps the index if the new
        // list is shorter.
        vp_knowledge.setCurrentItem(currentItem, false)
    }

    override fun getTitleText(): String? {
        return studentName
    }

    /**
     * Wires the views once the layout is set; data loading starts later in onCreate.
     */
    override fun initViews(bundle: Bundle?) {
        val drawable = ContextCompat.getDrawable(this, R.drawable.home_icon_dowm_arrow)
        // setCompoundDrawables draws only a drawable that has bounds, so the arrow gets its
        // minimum size here.
        drawable?.setBounds(
            0, 0, drawable.minimumWidth,
            drawable.minimumHeight
        );
        menuView.setCompoundDrawables(null, null, drawable, null);
        // Keeps all three report pages alive, so switching tabs does not rebuild them.
        vp_kaoShi.offscreenPageLimit = 3

        // Each TabLayout takes its titles from its pager adapter's getPageTitle.
        tabs.setupWithViewPager(vp_kaoShi)
        tabs_knowledge.setupWithViewPager(vp_knowledge)

        tv_knowledge_filter.setOnClickListener(this)
        shadow.setOnClickListener(this)

        // A non-empty preset selection shows its first name followed by "..."; otherwise the label
        // keeps its layout text.
        coursewareNameList?.apply {
            if (this.isNotEmpty()) {
                tv_knowledge_filter.text = if (size > 0) "${get(0)}..." else "筛选"
            }
        }

    }

    override fun getLayoutId2() = R.layout.home_activity_student_study_report

    /**
     * Handles the dimming overlay and the knowledge filter label.
     */
    @SingleClick
    override fun onClick(view: View?) {
        when (view?.id) {
            // A tap on the overlay closes the subject popup, and its dismiss listener then hides
            // the overlay.
            R.id.shadow -> {
                filterPopupWindow?.run {
                    if (this.isShowing) {
                        filterPopupWindow?.dismiss()
                    }
                }
            }
            // Opens the filter dialog with the current selection checked; classModel and
            // subjectModel must be non-null here, or the !! throws.
            R.id.tv_knowledge_filter -> {
                (ARouter.getInstance().build("/home/student_knowledge_analysis_dialog_fragment")
                    .withInt("classId", classModel!!.classId)
                    .withInt("subjectId", subjectModel!!.id)
                    .withStringArrayList("checkedIdList", coursewareIdList ?: ArrayList())
                    .withStringArrayList("checkedNameList", coursewareNameList ?: ArrayList())
                    .withStringArrayList("checkedHomeworkIdList", coursewareHomeworkIdList)
                    .withStringArrayList("checkedHomeworkNameList", coursewareHomeworkNameList)
                    .navigation() as StudentKnowledgeAnalysisDialogFragment).apply {
                    // Confirming replaces all four selection lists, updates the label, and reloads
                    // only the knowledge analysis.
                    setOnConfirmListener(object : StudentKnowledgeAnalysisDialogFragment.OnConfirmListener {
                      override fun onConfirm(checkedNameList: ArrayList<String>, checkedIdList: ArrayList<String>, checkedHomeworkNameList: ArrayList<String>, checkedHomeworkIdList: ArrayList<String>) {
                        coursewareIdList = checkedIdList
                        coursewareNameList = checkedNameList
                        this@StudentStudyReportActivity.coursewareHomeworkIdList = checkedHomeworkIdList
                        coursewareHomeworkNameList = checkedHomeworkNameList

                        // If the new id list is empty, the label keeps its old text.
                        if (coursewareIdList?.isNotEmpty() == true) {
                            tv_knowledge_filter.text = if (coursewareNameList!!.size > 0) coursewareNameList!![0] + "..." else "筛选"
                        }

                        // Courseware and homework ids go into one request list; for example, ["a"]
                        // and ["h1","h2"] give ["a","h1","h2"].
                        val allCheckedIds = ArrayList<String>().apply {
                            coursewareIdList?.let { this.addAll(it) }
                            addAll(this@StudentStudyReportActivity.coursewareHomeworkIdList)
                        }
                        reportViewModel.fetchKnowledgeAnalysisByStage(
                            AppSettings.getString("schoolYearId"),
                            classModel?.classId?.toString(),
                            subjectModel?.id?.toString(),
                            studentId.toString(),
                            allCheckedIds
                        )
                      }
                    })
                }.show(supportFragmentManager, "knowledgeDialog")
            }
        }
    }

    /**
     * The title menu toggles: it closes an open popup, or else loads the tags, and the tags
     * observer opens the popup.
     */
    override fun onMenuClick() {
        if (filterPopupWindow?.isShowing == true) {
            filterPopupWindow?.dismiss()
        } else {
            showLoading()
            filterViewModel.loadTags()
        }
    }

    /**
     * The observers are registered before the first requests, so no result arrives before a
     * handler exists.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Closes the loading spinner from onMenuClick, then builds and shows the subject popup
        // from the tags.
        filterViewModel.tags.observe(this, Observer { result ->
            hideLoading()
            result ?: return@Observer
            if (result.getError() != null) {
                ToastUtils.showMessage(this, result.getError()?.message)
            } else {
                // Tags with id "-1" are left out of the popup.
                val tags = (result.getData() as List<Tag?>?)?.filter { it?.id != "-1" } as List<Tag>?
                filterPopupWindow = FilterPopupWindow(this, tags, subjectModel?.id?.toString())
                filterPopupWindow!!.let {
                    it.setOnDismissListener {
                        shadow?.visibility = View.GONE
                    }
                    it.listener = (object : FilterPopupWindow.OnTagSelectListener {
                        override fun onTagSelected(tagId: String?, tagName: String?) {
                            // Choosing the current subject again does nothing, so no needless
                            // reload happens.
                            if (tagId == subjectModel?.id?.toString()) {
                                return
                            }
                            // tagId must be numeric, or toInt throws; a null tagId sets the id to
                            // 0.
                            subjectModel?.id = tagId?.toInt() ?: 0
                            subjectModel?.name = tagName

                            menuView.text = tagName

                            // 刷新3个tab
                            statisticViewModel.queryCoursewareStatAlt(
                                AppSettings.getString("schoolYearId"),
                                subjectModel?.id?.toString(),
                                classModel?.classId?.toString(),
                                studentId.toString()
                            )

                            // 刷新知识点列表
                            coursewareIdList?.clear()
                            coursewareNameList?.clear()
                            coursewareHomeworkIdList.clear()
                            coursewareHomeworkNameList.clear()
                            tv_knowledge_filter.text = "筛选"
                            // The lists were cleared just above, so this request always carries an
                            // empty id list and gets the analysis for the new subject with no
                            // filter.
                            val allCheckedIds= ArrayList<String>().apply {
                                coursewareIdList?.let { this.addAll(it) }
                                addAll(coursewareHomeworkIdList)
                            }
                            reportViewModel.fetchKnowledgeAnalysisByStage(
                                AppSettings.getString("schoolYearId"),
                                classModel?.classId?.toString(),
                                subjectModel?.id?.toString(),
                                studentId.toString(),
                                allCheckedIds
                            )
                        }
                    })
                    // The popup hangs below the title bar, and the overlay is shown under it until
                    // dismissal.
                    it.showAsDropDown(titleBar)
                }
                shadow?.visibility = View.VISIBLE
            }
        })
        // Each knowledge result rebuilds vp_knowledge, and an error only shows a toast.
        reportViewModel.knowledgeLiveData.observe(this, Observer {
            hideLoading()
            if (it.getError() != null) {
                ToastUtils.showMessage(this, it.getError()?.message)
            } else {
                setupKnowledgePager(it.getData())
            }
        })
        // A successful statistics result must carry data, or the !! throws.
        statisticViewModel.coursewareStatResult.observe(this, Observer {
            hideLoading()
            if (it.getError() != null) {
                ToastUtils.showMessage(this, it.getError()?.message)
            } else {
                val model = it.getData()!!

                setupExamPager(model)
            }
        })

        // First load, using the selection passed in through the extras.
        val checkedIds = ArrayList<String>().apply {
            coursewareIdList?.let { this.addAll(it) }
            addAll(coursewareHomeworkIdList)
        }

        reportViewModel.fetchKnowledgeAnalysisByStage(
            AppSettings.getString("schoolYearId"),
            classModel?.classId?.toString(),
            subjectModel?.id?.toString(),
            studentId.toString(),
            checkedIds
        )

        // The second first-load request; each result rebuilds its own pager on its own.
        statisticViewModel.queryCoursewareStatAlt(
            AppSettings.getString("schoolYearId"),
            subjectModel?.id?.toString(),
            classModel?.classId?.toString(),
            studentId.toString()
        )

        // Starts listening for refresh events once the loads have begun.
        observeRefresh()
    }

    /**
     * Subscribes to Intent events on RxBus; addSubscription2 keeps the subscription.
     */
    private fun observeRefresh() {
        addSubscription2(
            RxBus.getInstance()
                .observeEvent(Intent::class.java)
                .subscribe(object :
                    Subscriber<Intent>() {

                    override fun onError(e: Throwable?) {
                    }

                    // Only REFRESH_CONTENT matters, and it only sets the flag, so the reload waits
                    // until the screen resumes.
                    override fun onNext(intent: Intent?) {
                        when (intent?.action) {
                            "REFRESH_CONTENT" -> shouldRefresh = true
                        }
                    }

                    override fun onCompleted() {
                    }
                }))
    }

    /**
     * The title-bar menu starts with the subject name, and onTagSelected later sets the new name
     * on menuView.
     */
    override fun getMenuTitle(): String? = subjectModel?.name

    /**
     * Runs the deferred reload of both pagers with the current subject and selection, and at most
     * once per flag.
     */
    override fun onResume() {
        super.onResume()
        if (shouldRefresh) {
            statisticViewModel.queryCoursewareStatAlt(
                AppSettings.getString("schoolYearId"),
                subjectModel?.id?.toString(),
                classModel?.classId?.toString(),
                studentId.toString()
            )
            val allCheckedIds = ArrayList<String>().apply {
                coursewareIdList?.let { this.addAll(it) }
                addAll(coursewareHomeworkIdList)
            }
            reportViewModel.fetchKnowledgeAnalysisByStage(
                AppSettings.getString("schoolYearId"),
                classModel?.classId?.toString(),
                subjectModel?.id?.toString(),
                studentId.toString(),
                allCheckedIds
            )
            // The flag is cleared, so later resumes do not reload again without a new event.
            shouldRefresh = false
        }
    }

    companion object {
        /** The tabs' routes: exam, workbook and personal-work reports. */
        const val STUDENT_EXAM_FRAGMENT = "/home/student_sexam_study_report_fragment"
        const val STUDENT_WORKBOOK_FRAGMENT = "/home/student_workbook_study_report_fragment"
        const val STUDENT_STUDY_FRAGMENT = "/home/student_student_work_study_report_fragment"
    }

    /**
     * 根据拉取的数据，更新知识点信息
     */
    private class KnowledgeAnalysisPagerAdapter(
        private val analyseModels: List<KnowledgeQuestionAnalyseModel>?,
        private val activity: StudentStudyReportActivity,
        fm: FragmentManager
    ) : FragmentPagerAdapter(fm) {
        // Each adapter gets its own ids, so pages tagged by an earlier adapter are not found.
        private val generation = ++activity.knowledgePagerGeneration

        /**
         * The generation fills the upper 32 bits; for example, generation 3 and position 2 give 3
         * × 2^32 + 2 = 12884901890.
         */
        override fun getItemId(position: Int): Long {
            return (generation shl 32) + position
        }

        /**
         * Each page gets its own analysis item plus the selection lists the activity holds at the
         * moment the page is created.
         */
        override fun getItem(position: Int): Fragment {
            return ARouter.getInstance()
                .build("/home/knowledge_analysis_fragment")
                .withParcelable("knowledgeQuestionAnalyseModel", analyseModels!![position])
                .withInt("position", position)
                .withSerializable("subjectModel", activity.subjectModel)
                .withParcelable("classModel", activity.classModel)
                .withStringArrayList("coursewareIdList", activity.coursewareIdList)
                .withStringArrayList("coursewareNameList", activity.coursewareNameList)
                .withStringArrayList(
                    "coursewareHomeworkIdList",
                    activity.coursewareHomeworkIdList
                )
                .withStringArrayList(
                    "coursewareHomeworkNameList",
                    activity.coursewareHomeworkNameList
                )
                .withInt("studentId", activity.studentId)
                .navigation() as Fragment
        }

        /**
         * A null list counts as zero pages, so getItem and getPageTitle are never called on it.
         */
        override fun getCount(): Int {
            return analyseModels?.size ?: 0
        }

        /**
         * The tab title is the label of the matching analysis item.
         */
        override fun getPageTitle(position: Int): CharSequence? {
            return analyseModels!![position].label
        }
    }
}
