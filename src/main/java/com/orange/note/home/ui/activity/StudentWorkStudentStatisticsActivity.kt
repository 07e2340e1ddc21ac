/*
 * Shows one student's results for a task: a score badge, optional time-cost and revise badges, a
 * grid of score categories and a list of tasks. Route extras named in the @Autowired fields supply
 * the ids, and initViews both requests the stats from StatisticsPresenter and observes its
 * studentWorkStats and studentTags LiveData. Each stats emission rebuilds both lists from scratch.
 * The filter menu fetches tags, and the popup built from them either reloads stats for another
 * student or routes to class statistics. onNewIntent re-reads the extras and reloads, and the
 * screen is kept on while the activity is resumed.
 */
package com.orange.note.home.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.TextAppearanceSpan
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.orange.note.common.AppSettings
import com.orange.note.common.base.BaseTitleActivity
import com.orange.note.common.util.ToastUtils
import com.orange.note.home.R
import com.orange.note.home.http.model.StudentWorkStudentStatisticsModel
import com.orange.note.home.http.model.StudentWorkStudentStatisticsModel.ScoreCategoryListBean
import com.orange.note.home.http.model.StudentWorkStudentStatisticsModel.StudentTaskListBean
import com.orange.note.home.viewmodel.HomeViewModel2
import com.orange.note.home.viewmodel.StatisticsPresenter
import com.orange.note.home.widget.CorrectAnimationDialog
import com.orange.note.home.widget.FilterPopupWindow
import com.orange.note.home.widget.GridItemDecoration
import com.orange.note.home.widget.ListDividerDecoration
import com.orange.note.singleclick.SingleClick
import kotlinx.android.synthetic.main.home_activity_student_work_student_statistics.*

@Route(path = "/home/student_work_student_statistics")
class StudentWorkStudentStatisticsActivity : BaseTitleActivity(), View.OnClickListener {

    // The id fields are dereferenced with !! when loading, so taskId, classId and studentId must
    // be non-null by then or loading throws.
    @JvmField
    @Autowired(name = "taskId")
    var taskId: Int? = 0

    @JvmField
    @Autowired(name = "classId")
    var classId: Int? = 0

    @JvmField
    @Autowired(name = "studentId")
    var studentId: Int? = 0

    @JvmField
    @Autowired(name = "contentType")
    var contentType: Int? = 0

    // The value -1 means no entry animation; showCorrectAnimation resets it to -1 after use.
    @JvmField
    @Autowired(name = "type")
    var type: Int? = -1

    @JvmField
    @Autowired(name = "correctMode")
    var correctMode: Int? = 0

    @JvmField
    @Autowired(name = "reviseStatus")
    var reviseStatus: Int? = 0

    @JvmField
    @Autowired(name = "label")
    var label: String? = null

    // When false, stats emissions never call showCorrectAnimation.
    @JvmField
    @Autowired(name = "showAnimation")
    var showAnimation: Boolean = true

    private val statisticsViewModel: StatisticsPresenter by viewModels()

    private val homeViewModel: HomeViewModel2 by viewModels()

    // Created at the end of initViews; showCorrectAnimation uses safe calls, so a null dialog only
    // skips showing.
    var correctAnimationDialog: CorrectAnimationDialog? = null

    // Both adapters are replaced on every stats emission rather than updated in place.
    private var scoreCategoryAdapter: BaseQuickAdapter<ScoreCategoryListBean, BaseViewHolder>? = null
    private var studentTaskAdapter: BaseQuickAdapter<StudentTaskListBean, BaseViewHolder>? = null
    // Rebuilt on every tags emission; the shadow view and the menu both check it before
    // dismissing.
    private var filterPopupWindow: FilterPopupWindow? = null

    override fun getLayoutId2(): Int {
        return R.layout.home_activity_student_work_student_statistics
    }

    @SuppressLint("WrongConstant")
    override fun initViews(bundle: Bundle?) {
        // Tapping the dimming shadow closes the filter; the popup's dismiss listener then hides
        // the shadow.
        shadow.setOnClickListener {
            if (filterPopupWindow != null && filterPopupWindow!!.isShowing) {
                filterPopupWindow!!.dismiss()
            }
        }
        // 获取数据
        statisticsViewModel.loadStudentWorkStats(taskId!!, classId!!, studentId!!)
        // Loading is hidden first so that it ends on null, error and success alike.
        statisticsViewModel.studentWorkStats.observe(this, Observer {
            hideLoading()
            if (it == null) {
                return@Observer
            }
            // On error the toast is shown and none of the views below change, so the previous
            // student's data stays on screen.
            it.error?.let { error ->
                ToastUtils.showMessage(this@StudentWorkStudentStatisticsActivity, error.message)
                return@Observer
            }

            // 播放入场动画
            if (showAnimation) showCorrectAnimation()

            // Color.parseColor throws IllegalArgumentException for a colour string it cannot
            // parse, so each colour from the server must be valid.
            tv_value.setBackgroundColor(Color.parseColor(it.data!!.scoreResult.color)) //学生作业成绩
            // The text size depends on the value's length: a one-character value such as "A" gets
            // 25f, while "95" gets 14f so that it fits the badge.
            if (it.data!!.scoreResult.value.length > 1) {
                tv_value.textSize = 14f
            } else {
                tv_value.textSize = 25f
            }
            tv_value.text = it.data!!.scoreResult.value
            tv_label.text = it.data!!.scoreResult.label

            setTitleText(it.data?.studentName)
            // The title bar shows the student name, and its tip line shows the task name.
            val tipTV = titleBar.tipTV
            tipTV.visibility = View.VISIBLE
            tipTV.text = it.data!!.scoreResult.taskName

            //设置答题用时
            if (it.data!!.timeCostResult != null) {
                // The section is only ever made visible here; nothing here hides it again when a
                // later load has no time-cost result.
                tv_value_time_cost.setBackgroundColor(Color.parseColor(it.data!!.timeCostResult.color))
                tv_value_time_cost.text = it.data!!.timeCostResult.value
                tv_label_time_cost.text = it.data!!.timeCostResult.label
                cl_time_cost.visibility = View.VISIBLE
                tv_value_time_cost.textSize = 14f
            }

            //设置订正得分
            if (it.data!!.reviseResult != null) {
                // Same pattern as time cost: visible only when the server sends a revise result.
                tv_value_revise.setBackgroundColor(Color.parseColor(it.data!!.reviseResult.color))
                tv_value_revise.text = it.data!!.reviseResult.value
                tv_label_revise.text = it.data!!.reviseResult.label
                cl_revise.visibility = View.VISIBLE
                tv_value_revise.textSize = 14f
            }

            //加载学生作业成绩分类
            recyclerView_score_category.layoutManager = it.data?.scoreCategoryList?.size?.let { count -> GridLayoutManager(this@StudentWorkStudentStatisticsActivity, count.coerceAtLeast(1)) }
            // The grid has one column per category, at least one, so all categories share a single
            // row: 4 categories give 4 columns and 0 give 1. With a null list the layout manager
            // is left null.
            scoreCategoryAdapter = object : BaseQuickAdapter<StudentWorkStudentStatisticsModel.ScoreCategoryListBean, BaseViewHolder>(R.layout.home_view_student_statistics_score_category_item, it.data?.scoreCategoryList) {
                override fun convert(helper: BaseViewHolder, item: StudentWorkStudentStatisticsModel.ScoreCategoryListBean) {
                    val tv_count: TextView = helper.getView(R.id.tv_count)
                    val tv_score: TextView = helper.getView(R.id.tv_score)
                    // The count gets a one-character unit suffix. For 12 the string is "12份" of
                    // length 3: span [0,2) styles the digits large and black, and [2,3) styles the
                    // suffix small and grey. This split assumes the suffix is exactly one
                    // character.
                    val str = item.count.toString() + "份"
                    val ss = SpannableString(str)
                    ss.setSpan(TextAppearanceSpan(this@StudentWorkStudentStatisticsActivity, R.style.style_black_18), 0, ss.length - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    ss.setSpan(TextAppearanceSpan(this@StudentWorkStudentStatisticsActivity, R.style.style_666_12), ss.length - 1, ss.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    tv_count.text = ss
                    tv_score.text = item.score
                    tv_score.setTextColor(Color.parseColor(item.color))
                }
            }
            recyclerView_score_category.adapter = scoreCategoryAdapter
            val gridDecoration = GridItemDecoration(this@StudentWorkStudentStatisticsActivity)
            // The decoration is added only when none exists, so repeated loads do not stack
            // spacing on the grid.
            if (recyclerView_score_category.itemDecorationCount == 0) recyclerView_score_category.addItemDecoration(gridDecoration)

            //加载学生作业列表
            recyclerView_student_task.layoutManager = LinearLayoutManager(this@StudentWorkStudentStatisticsActivity)
            studentTaskAdapter = object : BaseQuickAdapter<StudentWorkStudentStatisticsModel.StudentTaskListBean, BaseViewHolder>(R.layout.home_view_student_statistics_student_task_item, it.data?.studentTaskList) {
                override fun convert(helper: BaseViewHolder, item: StudentWorkStudentStatisticsModel.StudentTaskListBean) {
                    val tv_value: TextView = helper.getView(R.id.tv_value)
                    tv_value.text = item.value
                    tv_value.setBackgroundColor(Color.parseColor(item.color))
                    helper.getView<TextView>(R.id.tv_taskName).text = item.taskName
                }
            }
            recyclerView_student_task.adapter = studentTaskAdapter
            val listDecoration = ListDividerDecoration(this@StudentWorkStudentStatisticsActivity, 1, 1)
            // Same guard as the grid, so dividers do not double up after a reload.
            if (recyclerView_student_task.itemDecorationCount == 0) recyclerView_student_task.addItemDecoration(listDecoration)
        })


        // 获取标签列表，设置标签列表以及筛选
        statisticsViewModel.studentTags.observe(this, Observer {
            this.hideLoading()
            if (it == null) {
                return@Observer
            }
            it.error?.let { error ->
                ToastUtils.showMessage(this@StudentWorkStudentStatisticsActivity, error.message)
                return@Observer
            }
            // The current studentId is passed as a string along with the tag data.
            filterPopupWindow = FilterPopupWindow(this@StudentWorkStudentStatisticsActivity, it.data, studentId.toString())
            filterPopupWindow?.run {
                setOnDismissListener {
                    shadow?.visibility = View.GONE
                }
            }
            filterPopupWindow?.listener = (object : FilterPopupWindow.OnTagSelectListener {
                override fun onTagSelected(id: String?, name: String?) {
                    // Integer.valueOf throws NumberFormatException if id is null or not numeric.
                    // studentId is updated before branching, so later reloads through onNewIntent
                    // use the chosen student.
                    studentId = Integer.valueOf(id)
                    // The id -1 selects the whole class, so this routes away instead of reloading.
                    if (studentId == -1) { //跳到班级作业统计页面
                        ARouter.getInstance().build("/home/class_statistics")
                                .withInt("classId", classId!!)
                                .withInt("taskId", taskId!!)
                                .navigation()
                    } else {
                        // 获取数据
                        showLoading()
                        statisticsViewModel.loadStudentWorkStats(taskId!!, classId!!, Integer.valueOf(id))
                    }
                }
            })
            // The popup is anchored below the title bar, and the shadow stays visible until the
            // popup is dismissed.
            filterPopupWindow?.showAsDropDown(titleBar)
            shadow?.visibility = View.VISIBLE
        })
        correctAnimationDialog = CorrectAnimationDialog(this)
    }

    // Plays the animation at most once per type value. It runs only when type is above -1 and the
    // activity is not finishing, and it then sets type to -1 in either case. For example, type 2
    // shows the dialog and becomes -1, so the next stats emission skips it.
    fun showCorrectAnimation() {
        type?.run {
            if (this > -1 && !isFinishing) {
                correctAnimationDialog?.show()
                correctAnimationDialog?.showStatus(contentType, this, label, correctMode, reviseStatus)
            }
            type = -1
        }
    }

    @SingleClick
    override fun onClick(v: View?) {

    }

    override fun getTitleText(): String? {
        return ""
    }

    override fun getMenuTitle(): String? {
        return "筛选"
    }

    // Works as a toggle: an open popup is closed. Otherwise the tags are fetched again, and the
    // popup appears only when the tags observer receives them.
    override fun onMenuClick() {
        if (filterPopupWindow != null && filterPopupWindow!!.isShowing) {
            if (filterPopupWindow != null) {
                filterPopupWindow!!.dismiss()
            }
            return
        }

        showLoading()
        statisticsViewModel.loadStudentTags(taskId!!, classId!!)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent must come before inject so that the @Autowired fields are read from the new
        // extras.
        setIntent(intent)
        ARouter.getInstance().inject(this)
        // The loading indicator is shown only when the animation_switch setting is false; its
        // default is true.
        if (AppSettings.getBooleanOrDefault("animation_switch", true)) {
        } else {
            showLoading()
        }
        // 获取数据
        statisticsViewModel.loadStudentWorkStats(taskId!!, classId!!, studentId!!)
    }

    override fun onPause() {
        super.onPause()
        // The keep-screen-on flag lasts only while the activity is in the foreground; onResume
        // adds it back.
        this.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)// 去除保持屏幕长亮标志
    }

    override fun onResume() {
        super.onResume()
        this.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)// 设置保持屏幕长亮标志
    }
}
