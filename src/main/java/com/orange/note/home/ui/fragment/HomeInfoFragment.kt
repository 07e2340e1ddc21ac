/*
 * Shows the home page's info panel: the selected courseware name, a three-slot class score card,
 * report entry points and an online tip marker. Data arrives through LiveData on the
 * activity-scoped HomeViewModel2, which initView observes. Each class-info emission goes through
 * updateInfo, which either hides the card or fills it in chapter-summary mode (lastChapter) or in
 * score mode. Score mode calls loadExamResult, and its result comes back through examResultData to
 * show or hide the class-wide report entry. EventBus is registered in initView and unregistered in
 * onDestroyView; between those calls it delivers courseware renames and the sticky tip state,
 * while ARouter opens other screens with ids read from AppSettings.
 */
package com.orange.note.home.ui.fragment

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import com.alibaba.android.arouter.launcher.ARouter
import com.orange.note.common.AppSettings
import com.orange.note.common.action.ActionDispatcher
import com.orange.note.common.base.BaseFragment
import com.orange.note.common.event.CoursewareChangedEvent
import com.orange.note.common.event.HomePageOnlineDotTipEvent
import com.orange.note.home.R
import com.orange.note.home.http.model.HomeClassInfoModel
import com.orange.note.home.viewmodel.HomeViewModel2
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeInfoFragment : BaseFragment() {

    companion object {
        /**
         * Both keys are looked up in AppSettings to get a report base URL; because updateInfo
         * appends parameters starting with "&", the stored URL must already carry a query string
         * for the result to be well formed.
         */
        const val REPORT_STUDENT_URL_KEY = "ai.zhizhen.class.single.report.h5.url"
        const val REPORT_CLASSALL_URL_KEY = "ai.zhizhen.class.all.report.h5.url"
    }

    // Shared with the hosting activity
    private val homeVM: HomeViewModel2 by activityViewModels()

    override fun getLayoutId(): Int {
        return R.layout.home_fragment_home_info
    }

    /**
     * Registering here and unregistering in onDestroyView keeps exactly one EventBus registration
     * per created view; the observers are attached before any click handling so the first LiveData
     * values fill the view at once.
     */
    override fun initView(view: View?) {
        EventBus.getDefault().register(this)
        observeData()

        // Opens workbook selection with the stored workbook id and type; any exception from
        // building or navigating the route is printed and swallowed, so a routing failure does not
        // crash the page.
        requireView().findViewById<View>(R.id.cv_contain_work).setOnClickListener {
            try {
                ARouter.getInstance().build("/home/workbook_select")
                    .withString("workbookId", AppSettings.getString("workbook_id"))
                    .withInt("workbookType", AppSettings.getInt("workbook_type"))
                    .navigation()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun observeData() {
        // These observers use the view lifecycle owner, so they are removed with the view and a
        // recreated view receives the current values again.
        homeVM.homeInfoData.observe(viewLifecycleOwner, {
            try {
                // Falls back to a fixed placeholder prompt when either the response data or its
                // courseware name is null.
                requireView().findViewById<TextView>(R.id.tv_work_name).text =
                    it.data?.coursewareName ?: "请选择作业"

                // With no courseware id, updateInfo(null) takes its hide branch, so a stale score
                // card from an earlier selection is not left on screen.
                if (it.data?.coursewareId == null) {
                    this.updateInfo(null)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        })

        // A null emission or null data also reaches updateInfo as null and hides the card; the try
        // also catches parse errors thrown from inside updateInfo.
        homeVM.homeClassInfoData.observe(viewLifecycleOwner, {
            try {
                this.updateInfo(it?.data)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        })

        homeVM.examResultData.observe(viewLifecycleOwner, { it ->
            try {
                // The flag used here is the answer to the loadExamResult request made in
                // updateInfo's score branch, so this entry only changes after a score-mode update.
                requireView().findViewById<View>(R.id.cl_report_class_all).visibility =
                    if (it.data) View.VISIBLE else View.GONE
            } catch (e: Exception) {
                e.printStackTrace()
            }
        })
    }

    /**
     * The card is shown only for a non-null model whose broadcastType is "10", whose type is 2, or
     * whose lastChapter is true; lastChapter then picks summary mode (send row, correction, right
     * and revise rates), otherwise score mode (report row, max, average and min scores). Example:
     * type 2 with lastChapter false gives score mode. Each call sets click listeners again,
     * replacing the ones from the previous model.
     */
    private fun updateInfo(it: HomeClassInfoModel?) {
        if (it != null && (it.broadcastType == "10" || it.type == 2 || it.lastChapter)) {
            requireView().findViewById<View>(R.id.cv_contain_score).visibility = View.VISIBLE
            if (it.lastChapter) {
                requireView().findViewById<TextView>(R.id.tv_score_title).text = "本章总结"
                requireView().findViewById<View>(R.id.cl_report_send).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.hsv_report).visibility = View.GONE
                // A null classScore or report name leaves this text empty.
                requireView().findViewById<TextView>(R.id.tv_report).text =
                    it.classScore?.reportName
                requireView().findViewById<TextView>(R.id.tv_already_watch).text =
                    getString(
                        R.string.home_report_count_format,
                        it.classScore?.reportCheckCount,
                        it.classScore?.reportTotalCount
                    )
                // The lambda keeps this call's model, so a tap runs the reportAction of the latest
                // model passed in, through ActionDispatcher.
                requireView().findViewById<TextView>(R.id.tv_send).setOnClickListener { _ ->
                    ActionDispatcher.execute(requireActivity(), it.classScore?.reportAction)
                }
                // The report name and the watched count open the same progress screen with the
                // same courseware, class and type extras plus the reportAction.
                requireView().findViewById<TextView>(R.id.tv_report).setOnClickListener { _ ->
                    ARouter.getInstance().build("/home/watch_progress").withString("coursewareId", AppSettings.getString("courseware_id")).withString("classId", AppSettings.getString("class_id")).withInt("coursewareType", AppSettings.getInt("workbook_type")).withSerializable("action", it.classScore?.reportAction).navigation()
                }
                requireView().findViewById<TextView>(R.id.tv_already_watch).setOnClickListener { _ ->
                    ARouter.getInstance().build("/home/watch_progress").withString("coursewareId", AppSettings.getString("courseware_id")).withString("classId", AppSettings.getString("class_id")).withInt("coursewareType", AppSettings.getInt("workbook_type")).withSerializable("action", it.classScore?.reportAction).navigation()
                }
            } else {
                requireView().findViewById<TextView>(R.id.tv_score_title).text = "班级分数"
                requireView().findViewById<View>(R.id.cl_report_send).visibility = View.GONE
                requireView().findViewById<View>(R.id.hsv_report).visibility = View.VISIBLE
                // A null examId becomes "", which is still sent to loadExamResult and written into
                // the report URLs as an empty examId parameter.
                val examId = it.examId?.toString() ?: ""
                // Its result comes back through examResultData, observed in observeData, and
                // drives the visibility of cl_report_class_all.
                homeVM.loadExamResult(examId)
                requireView().findViewById<View>(R.id.cl_report_student).setOnClickListener { _ ->
                    ARouter.getInstance().build("/home/watch_progress").withString("coursewareId", AppSettings.getString("courseware_id")).withString("classId", AppSettings.getString("class_id")).withInt("coursewareType", AppSettings.getInt("workbook_type")).withSerializable("action", it.classScore?.reportAction).navigation()
                }
                requireView().findViewById<View>(R.id.cl_report_class_all).setOnClickListener {
                    // The URL is the stored base plus examId, classId and unitId; with examId 42
                    // it ends in "&examId=42&classId=<class_id>&unitId=<unit_id>", using the
                    // values stored in AppSettings.
                    ARouter.getInstance().build("/home/home_web")
                        .withString("url", AppSettings.getString(REPORT_CLASSALL_URL_KEY) + "&examId=" + examId + "&classId=" + (AppSettings.getString("class_id")) + "&unitId=" + (AppSettings.getString("unit_id")))
                        .navigation()
                }

                // Same URL shape as the class-wide report, but built on the single-student base
                // URL.
                requireView().findViewById<View>(R.id.cl_report_class_single).setOnClickListener {
                    ARouter.getInstance().build("/home/home_web")
                        .withString("url", AppSettings.getString(REPORT_STUDENT_URL_KEY) + "&examId=" + examId + "&classId=" + (AppSettings.getString("class_id")) + "&unitId=" + (AppSettings.getString("unit_id")))
                        .navigation()
                }
            }

            // Each of the three slots gets a value, a unit tip, a colour and a label chosen by
            // lastChapter. The unit tip is shown only when the value is neither empty nor "-":
            // correctRate "85" with unit "%" shows the tip "%", while "-" or null hides it and
            // shows "-".
            if (it.lastChapter) {
                if (!TextUtils.isEmpty(it.classScore?.correctRate) && it.classScore?.correctRate != "-") {
                    requireView().findViewById<TextView>(R.id.tv_tips_max).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_tips_max).text =
                        it.classScore?.correctRateUnit
                } else {
                    requireView().findViewById<TextView>(R.id.tv_tips_max).visibility = View.GONE
                }
                requireView().findViewById<TextView>(R.id.tv_score_max).text =
                    it.classScore?.correctRate ?: "-"
                // The grey default is used only when the colour is null; a malformed colour string
                // makes Color.parseColor throw IllegalArgumentException, which ends this update
                // early and is caught in the observer.
                requireView().findViewById<TextView>(R.id.tv_score_max).setTextColor(
                    Color.parseColor(
                        it.classScore?.correctScoreColor ?: "#999999"
                    )
                )
                requireView().findViewById<TextView>(R.id.tv_score_max_label).text = "批改率"
            } else {
                if (!TextUtils.isEmpty(it.classScore?.maxScore) && it.classScore?.maxScore != "-") {
                    requireView().findViewById<TextView>(R.id.tv_tips_max).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_tips_max).text =
                        it.classScore?.maxScoreUnit
                } else {
                    requireView().findViewById<TextView>(R.id.tv_tips_max).visibility = View.GONE
                }
                requireView().findViewById<TextView>(R.id.tv_score_max).text =
                    it.classScore?.maxScore ?: "-"
                requireView().findViewById<TextView>(R.id.tv_score_max).setTextColor(
                    Color.parseColor(
                        it.classScore?.maxScoreColor ?: "#999999"
                    )
                )
                requireView().findViewById<TextView>(R.id.tv_score_max_label).text = "最高分"
            }

            // The middle slot uses the same rule: right rate in summary mode, average score
            // otherwise.
            if (it.lastChapter) {
                if (!TextUtils.isEmpty(it.classScore?.rightRate) && it.classScore?.rightRate != "-") {
                    requireView().findViewById<TextView>(R.id.tv_tips_average).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_tips_average).text =
                        it.classScore?.rightRateUnit
                } else {
                    requireView().findViewById<TextView>(R.id.tv_tips_average).visibility = View.GONE
                }
                requireView().findViewById<TextView>(R.id.tv_score_average).text =
                    it.classScore?.rightRate ?: "-"
                requireView().findViewById<TextView>(R.id.tv_score_average).setTextColor(
                    Color.parseColor(
                        it.classScore?.rightScoreColor ?: "#999999"
                    )
                )
                requireView().findViewById<TextView>(R.id.tv_score_average_label).text = "正确率"
            } else {
                if (!TextUtils.isEmpty(it.classScore?.averageScore) && it.classScore?.averageScore != "-") {
                    requireView().findViewById<TextView>(R.id.tv_tips_average).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_tips_average).text =
                        it.classScore?.averageScoreUnit
                } else {
                    requireView().findViewById<TextView>(R.id.tv_tips_average).visibility = View.GONE
                }
                requireView().findViewById<TextView>(R.id.tv_score_average).text =
                    it.classScore?.averageScore ?: "-"
                requireView().findViewById<TextView>(R.id.tv_score_average).setTextColor(
                    Color.parseColor(
                        it.classScore?.averageScoreColor ?: "#999999"
                    )
                )
                requireView().findViewById<TextView>(R.id.tv_score_average_label).text = "平均分"
            }

            // The last slot uses the same rule: revise rate in summary mode, minimum score
            // otherwise.
            if (it.lastChapter) {
                if (!TextUtils.isEmpty(it.classScore?.reviseRate) && it.classScore?.reviseRate != "-") {
                    requireView().findViewById<TextView>(R.id.tv_tips_min).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_tips_min).text =
                        it.classScore?.reviseRateUnit
                } else {
                    requireView().findViewById<TextView>(R.id.tv_tips_min).visibility = View.GONE
                }
                requireView().findViewById<TextView>(R.id.tv_score_min).text =
                    it.classScore?.reviseRate ?: "-"
                requireView().findViewById<TextView>(R.id.tv_score_min).setTextColor(
                    Color.parseColor(
                        it.classScore?.reviseScoreColor ?: "#999999"
                    )
                )
                requireView().findViewById<TextView>(R.id.tv_score_min_label).text = "订正率"
            } else {
                if (!TextUtils.isEmpty(it.classScore?.minScore) && it.classScore?.minScore != "-") {
                    requireView().findViewById<TextView>(R.id.tv_tips_min).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_tips_min).text =
                        it.classScore?.minScoreUnit
                } else {
                    requireView().findViewById<TextView>(R.id.tv_tips_min).visibility = View.GONE
                }
                requireView().findViewById<TextView>(R.id.tv_score_min).text =
                    it.classScore?.minScore ?: "-"
                requireView().findViewById<TextView>(R.id.tv_score_min).setTextColor(
                    Color.parseColor(
                        it.classScore?.minScoreColor ?: "#999999"
                    )
                )
                requireView().findViewById<TextView>(R.id.tv_score_min_label).text = "最低分"
            }
        } else {
            // Reached for a null model or one that matches none of the three conditions; the three
            // containers are hidden, but the listeners set earlier stay attached to the hidden
            // views.
            requireView().findViewById<View>(R.id.cv_contain_score).visibility = View.GONE
            requireView().findViewById<View>(R.id.hsv_report).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.cl_report_send).visibility =
                View.GONE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Paired with the registration in initView, so events do not reach this fragment while it
        // has no view.
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: CoursewareChangedEvent?) {
        // The event object is not read; the name comes from AppSettings, and an empty string is
        // shown when no name is stored.
        try {
            requireView().findViewById<TextView>(R.id.tv_work_name).text =
                AppSettings.getStringOrDefault("courseware_name", "")
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * As a sticky subscriber, the last posted tip event is delivered again when initView
     * registers, so a recreated view gets the current tip state back.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(event: HomePageOnlineDotTipEvent) {
        if (event.show) {
            requireView().findViewById<View>(R.id.cv_tip).visibility = View.VISIBLE
            // Only the shown branch sets the selected state on the tip text; the hide branch
            // changes just the container's visibility.
            requireView().findViewById<TextView>(R.id.tv_tip).setSelected(true)
        } else {
            requireView().findViewById<View>(R.id.cv_tip).visibility = View.GONE
        }
    }

}
