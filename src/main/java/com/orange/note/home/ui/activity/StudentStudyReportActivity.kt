package com.orange.note.home.ui.activity

import android.util.Pair
import android.widget.TextView
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.v
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.orange.note.common.AppSettings
import com.orange.note.home.R
import com.orange.note.home.http.model.ClassModel
import com.orange.note.home.http.model.KnowledgeQuestionAnalyseModel
import com.orange.note.home.http.model.SubjectModel
import com.orange.note.home.ui.fragment.StudentKnowledgeAnalysisDialogFragment
import com.orange.note.home.viewmodel.WorkbookExamViewModel

@Route(path = "/home/student_study_report_activity")
class StudentStudyReportActivity : BaseMvvmActivity<ActivityStudenStudyReportBinding, BaseViewModel>() {
    @JvmField
    @Autowired(name = "subjectModel")
    var subjectModel: SubjectModel? = null
    @JvmField
    @Autowired(name = "classModel")
    var classModel: ClassModel? = null
    /**
     * Stays 0 when the route is opened without a studentId extra, and that 0 is passed on to the
     * portrayal route and to every page.
     */
    @JvmField
    @Autowired(name = "studentId")
    var studentId = 0

    /**
     * Hold the last filter selection so pages built after a confirm get it as arguments.
     */
    @JvmField
    var coursewareIdList: ArrayList<String> = arrayListOf()
    @JvmField
    var coursewareNameList: ArrayList<String> = arrayListOf()
    @JvmField
    var coursewareHomeworkIdList: ArrayList<String> = arrayListOf()
    @JvmField
    var coursewareHomeworkNameList: ArrayList<String> = arrayListOf()
    private val tabMap = TabRouteMap()

    override fun init() {
        // Injection must come first: fetchData, the click handlers and the pager pages all read
        // subjectModel, classModel and studentId, which stay null or 0 until ARouter fills them.
        ARouter.getInstance().inject(this)

        setSupportActionBar(findViewById(R.id.app_toolbar))
        bindClickListener()
        initViewModel()
        fetchData()
    }

    private fun initViewModel() {
        with(reportViewModel) {
            // Each new result builds a fresh adapter and returns the pager to page 0.
            knowledgeAnalysisModels.observe(this@StudentStudyReportActivity) { setupViewPager(it) }
            error.observe(this@StudentStudyReportActivity) { handleNetworkError(it) }
        }
    }

    private fun setupViewPager(analyseModels: List<KnowledgeQuestionAnalyseModel>?) {
        val adapter = KnowledgeAnalysisPagerAdapter(analyseModels, this, supportFragmentManager)
        with(binding.vpKnowledgeAnalysis) {
            setAdapter(adapter)
            // Called after setAdapter so the tabs take their titles from getPageTitle.
            binding.activityStudentStudyReportInclude.tabLayout.setupWithViewPager(this)
            currentItem = 0
        }
    }

    private fun proceedToStudentPortrayal() {
        with(binding.activityStudentStudyReportInclude.tabLayout) {
            // Reads the text of the custom views on tabs 0 and 1; a missing tab or a non-TextView
            // view gives null.
            val countState = getTabAt(0)?.customView as? TextView
            val correctRateState = getTabAt(1)?.customView as? TextView
            val tabState = LJTabState(countState?.text?.toString(), correctRateState?.text?.toString())
            LJRouter.studentPortrayal(
                tabState.calculationCorrectRate(),
                tabState.calculationCountCorrectRate(),
                studentId
            )
        }
    }

    private fun fetchData() {
        with(reportViewModel) {
            // The first fetch uses an empty courseware id list; a confirmed filter fetches again
            // with the selected ids.
            fetchKnowledgeAnalysis(
                AppSettings.getString("schoolYearId"),
                classModel?.classId?.toString(),
                subjectModel?.id?.toString(),
                arrayListOf()
            )
            fetchTabCountState(
                AppSettings.getString("schoolYearId"),
                classModel?.classId?.toString(),
                subjectModel?.id?.toString(),
            )
        }
    }

    private fun bindClickListener() {
        binding.run {
            activityStudentStudyReportInclude.flProfile.clickEffect {
                proceedToStudentPortrayal()
            }
            activityStudentStudyReportInclude.viewPortrayalGuide.clickEffect {
                proceedToStudentPortrayal()
            }
            activityStudentStudyReportInclude.tvKnowledgeFilter.clickEffect {
                StudentKnowledgeAnalysisDialogFragment(subjectModel)
                    .apply {
                        classModel?.run {
                            setClassId(classId)
                            setGradeId(gradeId)
                        }
                        setOnConfirmListener(CoursewareSelectionListener(this@StudentStudyReportActivity))
                    }.show(this@StudentStudyReportActivity)
            }
            activityStudentStudyReportInclude.viewPager
                .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    override fun onPageScrolled(
                        position: Int,
                        positionOffset: Float,
                        positionOffsetPixels: Int
                    ) {
                    }

                    override fun onPageSelected(position: Int) {
                        // Pages with no entry in tabMap trigger no navigation.
                        tabMap[position]?.let {
                            ARouter.getInstance().build(it.second).navigation()
                        }
                    }

                    override fun onPageScrollStateChanged(state: Int) {}
                })
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_studen_study_report
    }

    private val reportViewModel: WorkbookExamViewModel by viewModels()

    private val tabViewModel: WorkbookExamViewModel by viewModels()

    /**
     * Keyed by page index; first is the tab label and second is the route path. Indexes other than
     * 0, 1 and 2 have no entry.
     */
    private class TabRouteMap : HashMap<Int, Pair<String, String>>() {
        init {
            put(0, Pair.create("考试", "/home/student_sexam_study_report_fragment"))
            put(1, Pair.create("同步作业", "/home/student_workbook_study_report_fragment"))
            put(2, Pair.create("个性作业", "/home/student_student_work_study_report_fragment"))
        }
    }

    /**
     * 筛选课件信息，告知ViewModel拉取数据
     */
    private class CoursewareSelectionListener(private val activity: StudentStudyReportActivity) :
        StudentKnowledgeAnalysisDialogFragment.OnConfirmListener {
        override fun onConfirm(
            coursewareNameList: ArrayList<String>,
            coursewareIdList: ArrayList<String>,
            coursewareHomeworkNameList: ArrayList<String>,
            coursewareHomeworkIdList: ArrayList<String>
        ) {
            // 筛选UI显示第一个选中的课件名字
            val filterNameList: MutableList<String> = ArrayList()
            // Courseware names come before homework names, so ["A", "B"] and ["C"] show "A...";
            // with no names the label is "筛选".
            filterNameList.addAll(coursewareNameList)
            filterNameList.addAll(coursewareHomeworkNameList)
            val tvKnowledgeFilter = activity.findViewById<TextView>(R.id.tv_knowledge_filter)
            tvKnowledgeFilter.text = if (filterNameList.size > 0) filterNameList[0] + "..." else "筛选"
            // Store the selection on the activity so pages created later carry it.
            activity.coursewareIdList = coursewareIdList
            activity.coursewareNameList = coursewareNameList
            activity.coursewareHomeworkIdList = coursewareHomeworkIdList
            activity.coursewareHomeworkNameList = coursewareHomeworkNameList

            // 根据课件选中状态，更新ViewModel的数据源
            val coursewareList: ArrayList<String> = ArrayList()
            // Same order as the names: ["1", "2"] and ["9"] give ["1", "2", "9"].
            coursewareList.addAll(coursewareIdList)
            coursewareList.addAll(coursewareHomeworkIdList)
            val viewModel = activity.reportViewModel
            viewModel.fetchKnowledgeAnalysis(
                AppSettings.getString("schoolYearId"),
                if (activity.classModel != null) activity.classModel!!.classId.toString() else null,
                if (activity.subjectModel != null) activity.subjectModel!!.id.toString() else null,
                coursewareList
            )
        }
    }

    /**
     * 根据拉取的数据，更新知识点信息
     */
    private class KnowledgeAnalysisPagerAdapter(
        private val analyseModels: List<KnowledgeQuestionAnalyseModel>?,
        private val activity: StudentStudyReportActivity,
        fm: FragmentManager
    ) : v(fm) {
        /**
         * The filter lists are read when a page is built, so a page built earlier keeps the
         * selection it was built with.
         */
        override fun a(position: Int): Fragment {
            return ARouter.getInstance()
                .build("/home/knowledge_analysis_fragment")
                .withParcelable("knowledgeQuestionAnalyseModel", analyseModels!![position])
                .withInt("position", position)
                .withParcelable("subjectModel", activity.subjectModel)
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

        override fun getCount(): Int {
            // A null result gives no pages and no tabs.
            return analyseModels?.size ?: 0
        }

        override fun getPageTitle(position: Int): CharSequence? {
            // The label becomes the tab text through setupWithViewPager.
            return analyseModels!![position].label
        }
    }
}
