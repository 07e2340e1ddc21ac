/*
 * Shows one student's grading detail for a chapter workbook and lets the teacher switch student,
 * set a completion level or set a revision level. onCreate registers observers on two view models
 * and then requests the chapter data. Each error-free result from a revise, score, problem or
 * chapter call triggers a reload for the current chapterId, classId and studentId. Each loaded
 * statistics model redraws the header, buttons, score area and deduction list. The deduction list
 * is built in two passes: bindDeductionModels tags every deduction with ids, then the group
 * adapter renders the tagged data.
 */
package com.orange.note.home.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.orange.note.common.AppSettings
import com.orange.note.common.base.BaseTitleActivity
import com.orange.note.common.event.CorrectDetailClosedEvent
import com.orange.note.common.event.StatisticsDetailClosedEvent
import com.orange.note.common.util.DensityUtils
import com.orange.note.common.util.ToastUtils
import com.orange.note.home.R
import com.orange.note.home.api2.ChapterWorkBookService
import com.orange.note.home.http.model.PublicWorkBookStudentStatisticsModel
import com.orange.note.home.http.model.StudentModel
import com.orange.note.home.viewmodel.AcademicPresenter
import com.orange.note.home.viewmodel.StatisticsPresenter
import com.orange.note.home.widget.CorrectAnimationDialog
import com.orange.note.home.widget.StudentDialog
import com.orange.note.home.widget.WorkBookLevelDialog
import com.orange.note.home.widget.WorkBookLevelDialog2
import kotlin.jvm.internal.Ref
import kotlinx.android.synthetic.main.home_activity_public_work_book_student_statistics.*
import org.greenrobot.eventbus.EventBus

/**
 * 作业学生批改详情页
 */
@Route(path = "/home/public_work_book_student_statistics")
class PublicWorkBookStudentStatisticsActivity : BaseTitleActivity(),
    View.OnClickListener {
    /**
     * Deduction to focus on. It is compared with each deduction's mId in bindDeductionModels, and
     * a value starting with "0_" can also scroll the page to the top in bindDeductionList.
     */
    @JvmField
    @Autowired(name = "selectedId")
    var selectedId: String? = null

    /**
     * Only forwarded to the score dialog.
     */
    @JvmField
    @Autowired(name = "reviseStatus")
    var reviseStatus = 0

    /**
     * When true together with type 10, any label other than A to E suppresses the score dialog.
     */
    @JvmField
    @Autowired(name = "rightWrongMode")
    var rightWrongMode: kotlin.Boolean = false

    /**
     * One-shot flag: cleared after the first successful load shows the dialog, so later reloads do
     * not show it again.
     */
    @JvmField
    @Autowired(name = "showAnimation")
    var showAnimation: kotlin.Boolean = false

    @JvmField
    @Autowired(name = "broadcastType")
    var broadcastType: String? = null

    /**
     * Chooses which close event onDestroy posts.
     */
    @JvmField
    @Autowired(name = "fromCorrect")
    var fromCorrect: kotlin.Boolean = false

    /**
     * Last successfully loaded model. It stays null until the first load, so the menu and click
     * handlers read it with safe calls.
     */
    var statisticsModel: PublicWorkBookStudentStatisticsModel? = null

    /**
     * Required: every load uses chapterId!!, so a missing value throws. onMenuClick also converts
     * it with toInt, which needs a numeric string.
     */
    @JvmField
    @Autowired(name = "chapterId")
    var chapterId: String? = null


    @JvmField
    @Autowired(name = "classId")
    var classId: Int = 0


    /**
     * Replaced when another student is picked in the student dialog, so later reloads use the new
     * student.
     */
    @JvmField
    @Autowired(name = "studentId")
    var studentId: Int = 0


    @JvmField
    @Autowired(name = "contentType")
    var contentType: Int = 0


    @JvmField
    @Autowired(name = "label")
    var label: String? = null

    /**
     * -1 means no score dialog is shown at all.
     */
    @JvmField
    @Autowired(name = "type")
    var type: Int = -1

    @JvmField
    @Autowired(name = "correctMode")
    var correctMode: Int? = 0

    /**
     * Group whose nested list is expanded; -1 means none. It is set by a selectedId match in
     * bindDeductionModels or by tapping a group row.
     */
    var selectedGroupId: Int = -1
    var selectedDeductionKey: String = ""
    /**
     * Collects the parent mIds of the deduction matching selectedId.
     */
    var expandedIds = arrayListOf<String>()

    val workBookViewModel: StatisticsPresenter by viewModels()

    val statisticsViewModel: AcademicPresenter by viewModels()

    /**
     * 得分dialog
     */
    private val correctDialog: CorrectAnimationDialog by lazy {
        // Created on first use, which only happens when showScoreDialog passes its checks.
        CorrectAnimationDialog(this)
    }


    /**
     * The three action buttons all route to onClick; the outer list holds deduction groups.
     */
    @SuppressLint("WrongConstant")
    override fun initViews(savedInstanceState: Bundle?) {
        tv_finish.setOnClickListener(this)
        tv_change_level.setOnClickListener(this)
        tv_revise_level.setOnClickListener(this)
        recyclerView.layoutManager = LinearLayoutManager(this)
    }

    override fun getLayoutId2(): kotlin.Int {
        return R.layout.home_activity_public_work_book_student_statistics
    }

    override fun getTitleText(): String = "批改详情"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A revise result without an error shows loading and reloads. This observer, unlike the
        // others, does not call hideLoading first.
        workBookViewModel.reviseResult.observe(this) {
            it.error?.let { error ->
                ToastUtils.showMessage(this, error.message)
                return@observe
            }
            showLoading()
            workBookViewModel.loadStudentChapter(chapterId!!, classId, studentId)
        }
        // Score results hide loading, ignore null values and toast errors; a success reloads the
        // chapter.
        statisticsViewModel.scoreResult.observe(this) {
            hideLoading()
            if (it == null) return@observe
            it.error?.let { error ->
                ToastUtils.showMessage(this, error.message)
                return@observe
            }
            showLoading()
            workBookViewModel.loadStudentChapter(chapterId!!, classId, studentId)
        }
        workBookViewModel.publicWorkbookStats.observe(this) {
            hideLoading()
            it.error?.let { error ->
                ToastUtils.showMessage(this, error.message)
                return@observe
            }
            // The dialog is shown before the model is bound, and only on the first successful load
            // after the flag is set.
            if (showAnimation) {
                showScoreDialog()
                showAnimation = false
            }
            val model = it.data
            statisticsModel = model
            setMenuText(model.studentName)
            // setCompoundDrawables draws nothing unless bounds are set, so the arrow gets its
            // intrinsic size before being placed right of the student name.
            var drawable = ContextCompat.getDrawable(this, R.drawable.home_icon_dowm_arrow2)
            drawable = drawable?.apply {
                setBounds(0, 0, minimumWidth, minimumHeight)
            }
            menuView.compoundDrawablePadding = DensityUtils.dp2px(this, 5f)
            menuView.setCompoundDrawables(null, null, drawable, null)
            tv_name.text = model.chapterName
            // A missed submission hides the whole score card.
            cv_score_list.visibility = if (model.isMiss) View.GONE else View.VISIBLE
            if (model.isDisplayRevise) {
                tv_revise_label.visibility = View.VISIBLE
                tv_revise.visibility = View.VISIBLE
                // reviseStatus 0 shows 未订正; any other value shows 已订正.
                if (it.data.reviseStatus == 0)
                    tv_revise.text = "未订正"
                else
                    tv_revise.text = "已订正"
                tv_revise_level.visibility = View.VISIBLE
                tv_revise.setTextColor(Color.parseColor(model.reviseStatusColor))
            } else {
                tv_revise_label.visibility = View.GONE
                tv_revise.visibility = View.GONE
                tv_revise_level.visibility = View.GONE
            }

            // Only one of the two level buttons is shown. A missed submission hides both,
            // correctState 20 shows the change button, and any other state shows the finish
            // button.
            if (model.isMiss) {
                tv_finish.visibility = View.GONE
                tv_change_level.visibility = View.GONE
            } else {
                if (model.correctState == 20) {
                    tv_finish.visibility = View.GONE
                    tv_change_level.visibility = View.VISIBLE
                } else {
                    tv_finish.visibility = View.VISIBLE
                    tv_change_level.visibility = View.GONE
                }
            }

            model.scoreResult?.apply {
                tv_score_count.text = value
                tv_score.text = label
                if (!TextUtils.isEmpty(color)) {
                    tv_score_count.setTextColor(Color.parseColor(color))
                }
                // For example, correctState 10 gives 16dp text, while correctState 20 without a
                // miss gives 28dp.
                if (model.correctState == 0 || model.correctState == 10 || model.isMiss) {
                    tv_score_count.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        resources.getDimensionPixelSize(R.dimen.dp_16).toFloat()
                    )
                } else {
                    tv_score_count.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        resources.getDimensionPixelSize(R.dimen.dp_28).toFloat()
                    )
                }
            }

            // correctResultMode 1 labels the column 得分; any other value gives 对错.
            if (model.correctResultMode == 1) {
                tv_title3.text = "得分"
            } else {
                tv_title3.text = "对错"
            }

            bindDeductionGroups(model)
        }

        workBookViewModel.problemResult.observe(this) {
            hideLoading()
            if (it == null) return@observe

            it.error?.let { error ->
                ToastUtils.showMessage(this, error.message)
                return@observe
            }
            showLoading()
            workBookViewModel.loadStudentChapter(chapterId!!, classId, studentId)
        }
        workBookViewModel.chapterResult.observe(this) {
            if (it == null) return@observe
            it.error?.let { error ->
                ToastUtils.showMessage(this, error.message)
                return@observe
            }
            showLoading()
            workBookViewModel.loadStudentChapter(chapterId!!, classId, studentId)
        }

        // Initial load; unlike the reloads, no loading indicator is shown here.
        workBookViewModel.loadStudentChapter(chapterId!!, classId, studentId)
    }

    /**
     * Exactly one close event is posted. An exception while posting is printed and does not stop
     * destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            if (fromCorrect) {
                EventBus.getDefault().post(CorrectDetailClosedEvent())
            } else {
                EventBus.getDefault().post(StatisticsDetailClosedEvent())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 显示得分UI
     */
    private fun showScoreDialog() {
        // Example: rightWrongMode true, type 10 and label "F" return early; with label "B" the
        // dialog is shown. A null label also returns early, because null equals none of the
        // letters.
        if (type > -1) {
            if (rightWrongMode && type == 10
                && !label.equals("A")
                && !label.equals("B")
                && !label.equals("C")
                && !label.equals("D")
                && !label.equals("E")
            ) {
                return
            }
            // The dialog is not shown once the activity is finishing.
            if (!isFinishing) {
                correctDialog.show()
                correctDialog.showStatusWithExtra(
                    contentType,
                    type,
                    label,
                    correctMode,
                    reviseStatus,
                    rightWrongMode,
                    broadcastType
                )
            }
        }
    }

    /**
     * StudentDialog gets a loader lambda for the chapter's student list and the currently shown
     * studentId.
     */
    override fun onMenuClick() {
        val studentDialog =
            StudentDialog(this, studentId, {
                ChapterWorkBookService().getChapterStudentTotal(chapterId!!.toInt(), classId)
            })
        studentDialog.setCallback {
            val studentId = (it as StudentModel).studentId
            // Choosing id -1 opens the workbook detail page for the same class and chapter, then
            // closes this page. coursewareId is passed as null if no model has loaded yet.
            if (studentId == -1) {
                ARouter.getInstance()
                    .build("/home/work_book_detail")
                    .withInt("classId", classId)
                    .withString("chapterId", chapterId!!)
                    .withString(
                        "coursewareId",
                        statisticsModel?.coursewareId?.toString()
                    )
                    .navigation()
                finish()
            } else {
                // The property is assigned before the reload, so later reloads also use the chosen
                // student.
                this@PublicWorkBookStudentStatisticsActivity.studentId = studentId
                showLoading()
                workBookViewModel.loadStudentChapter(
                    chapterId!!,
                    this@PublicWorkBookStudentStatisticsActivity.classId,
                    this@PublicWorkBookStudentStatisticsActivity.studentId
                )
            }
        }
        studentDialog.show()

    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent runs first so the ARouter injection reads the new intent's extras and not the
        // old ones.
        setIntent(intent)
        ARouter.getInstance().inject(this)
        // Loading is shown only when the animation_switch setting is off; the setting defaults to
        // on.
        if (!AppSettings.getBooleanOrDefault("animation_switch", true)) {
            showLoading()
        }
        workBookViewModel.loadStudentChapter(chapterId!!, classId, studentId)
    }

    override fun onResume() {
        super.onResume()
        // The screen stays on only while the page is in the foreground; onPause removes the flag.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onPause() {
        super.onPause()
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * Binds the deduction groups. The tagging pass must finish before the adapter is set, because
     * convert reads selectedGroupId, which a selectedId match may have set.
     */
    private fun bindDeductionGroups(model: PublicWorkBookStudentStatisticsModel) {
        // With no groups, the list is cleared.
        val groups = model.deductionGroupVOList ?: run { recyclerView.adapter = null; return }
        groups.forEach { group ->
            group.deductionVOList?.let { list ->
                for (i in 0 until list.size) {
                    bindDeductionModels(
                        group.deductionVOList, 1, null, group.groupId
                    )
                }
            }
        }

        // The adapter receives the model's group list itself, so it shows the same objects the
        // tagging pass modified.
        recyclerView.adapter = object : BaseQuickAdapter<PublicWorkBookStudentStatisticsModel.DeductionGroupModel, BaseViewHolder>(
            R.layout.home_view_deduction_group_item,
            model.deductionGroupVOList
        ) {
            override fun convert(
                helper: BaseViewHolder,
                item: PublicWorkBookStudentStatisticsModel.DeductionGroupModel
            ) {
                helper.getView<TextView>(R.id.tv_name).text = item.groupName
                val tv_lable = helper.getView<TextView>(R.id.tv_lable)
                if (TextUtils.isEmpty(item.scoreLabel)) {
                    tv_lable.text = ""
                } else {
                    tv_lable.text = item.scoreLabel
                }
                val iv_sub_switch = helper.getView<ImageView>(R.id.iv_sub_switch)
                // Tapping the open group collapses it; tapping another group opens that one
                // instead. At most one group is open, and notifyDataSetChanged rebinds every row
                // to update icons and visibility.
                helper.itemView.setOnClickListener {
                    if (selectedGroupId == item.groupId) {
                        selectedGroupId = -1
                    } else {
                        selectedGroupId = item.groupId
                    }
                    notifyDataSetChanged()
                }
                val recyclerView = helper.getView<RecyclerView>(R.id.recyclerView)
                if (selectedGroupId == item.groupId) {
                    iv_sub_switch.setImageResource(R.drawable.home_icon_sub_hide)
                    recyclerView.visibility = View.VISIBLE
                } else {
                    iv_sub_switch.setImageResource(R.drawable.home_icon_sub_show)
                    recyclerView.visibility = View.GONE
                }
                // Each bind builds a new nested adapter at level 1 for this group's deductions.
                bindDeductionList(item.deductionVOList, recyclerView, 1)
            }
        }
    }

    /**
     * Builds a DeductionModelAdapter for one list level and hands it a fresh BooleanRef. A null
     * list removes any previous adapter.
     */
    fun bindDeductionList(
        allDeductionModels: ArrayList<PublicWorkBookStudentStatisticsModel.DeductionModel>?,
        recyclerView: RecyclerView,
        level: Int
    ) {
        val selectFound = Ref.BooleanRef()
        if (allDeductionModels == null) recyclerView.adapter = null
        allDeductionModels?.apply {
            recyclerView.adapter =
                DeductionModelAdapter(
                    this,
                    this@PublicWorkBookStudentStatisticsActivity,
                    level,
                    selectFound,
                    R.layout.home_view_deduction_item
                )
            recyclerView.layoutManager = LinearLayoutManager(this@PublicWorkBookStudentStatisticsActivity)
            // The scroll to top happens only if selectedId starts with "0_", the flag is still
            // false after the adapter is built, and type is 10, 40, 50 or 60. It is posted so it
            // runs after the current layout pass.
            if (selectedId != null && selectedId!!.startsWith("0_") && !selectFound.element) {
                nestedScrollView.post {
                    if (this@PublicWorkBookStudentStatisticsActivity.type == 10 || this@PublicWorkBookStudentStatisticsActivity.type == 40 || this@PublicWorkBookStudentStatisticsActivity.type == 50 || this@PublicWorkBookStudentStatisticsActivity.type == 60
                    ) {
                        nestedScrollView.scrollTo(0, 0)
                    }
                }
            }
        }
    }

    /**
     * Walks the deduction tree depth first, giving each node its groupId, its ancestor ids (fId)
     * and a match id (mId).
     */
    fun bindDeductionModels(
        allDeductionModels: List<PublicWorkBookStudentStatisticsModel.DeductionModel>?,
        level: Int,
        parentIds: ArrayList<String>?,
        groupId: Int
    ) {
        allDeductionModels?.let {
            for (item in allDeductionModels) {
                item.groupId = groupId
                // Each item gets its own new list, and the parent ids are copied in, so siblings
                // do not share one list.
                item.fId = arrayListOf()
                parentIds?.let { parentIds ->
                    item.fId!!.addAll(parentIds)
                }
                // Example: questionNo 3, subNo 1, scoreUnitNo 2. A leaf gets "3_1_2", while a node
                // with children at level 1 gets "1_3_1_2".
                if (item.subDeductionVO == null) {
                    item.mId = "${item.questionNo}_${item.subNo}_${item.scoreUnitNo}" // 用于匹配 selectedId
                } else {
                    item.mId =
                            "${level}_${item.questionNo}_${item.subNo}_${item.scoreUnitNo}" // 用于匹配 selectedId
                }
                // On a match, the group opens and all ancestor ids are recorded.
                if (selectedId != null && selectedId == item.mId) {// 匹配到了
                    selectedGroupId = item.groupId
                    item.fId?.let { parentIds ->
                        this.expandedIds.addAll(parentIds)
                    }
                }
                // The parent adds its own mId to its fId before recursing. A child of "1_3_1_2" at
                // level 2 therefore copies an fId ending in "1_3_1_2".
                item.subDeductionVO?.let { list ->
                    item.fId?.add(item.mId!!)
                    bindDeductionModels(list, level + 1, item.fId, groupId)
                }
            }
        }
    }

    override fun onClick(v: View?) {
        // Both level buttons open the same dialog, preset with the current score sort when a model
        // is loaded.
        if (v?.id == R.id.tv_finish || v?.id == R.id.tv_change_level) {
            WorkBookLevelDialog(
                this,
                classId,
                chapterId!!, statisticsModel?.scoreResult?.sort
            ).apply {
                setCallback(WorkBookLevelCallback(this@PublicWorkBookStudentStatisticsActivity))
                show()
            }

        } else if (v?.id == R.id.tv_revise_level) {
            // The revision dialog gets coursewareId, or -1 if no model has loaded yet.
            WorkBookLevelDialog2(
                this,
                statisticsModel?.coursewareId ?: -1,
                statisticsModel?.reviseStatus
            ).apply {
                setCallback(CoursewareLevelCallback(this@PublicWorkBookStudentStatisticsActivity))
                show()
            }
        }
    }
}
