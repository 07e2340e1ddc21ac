/*
 * Shows a list of students, each marked by whether a parent has viewed it, for the class and
 * courseware passed to the "/home/watch_progress" route. requestData fetches the whole report from
 * ReportListViewModel in one call. While mapping the response it stores showReportFlag in
 * showReport and shows or hides the report title. The adapter's arrow and the item click listener
 * both read showReport, so a row opens a report only when the latest response allowed it. The
 * bottom button dispatches the injected action unchanged.
 */
package com.orange.note.home.ui.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.orange.note.common.AppSettings
import com.orange.note.common.action.ActionDispatcher
import com.orange.note.common.base.BaseListFragment2
import com.orange.note.common.http.model.ActionEntity
import com.orange.note.home.R
import com.orange.note.home.http.model.ReportListModel
import com.orange.note.home.viewmodel.ReportListViewModel
import rx.Observable

/**
 * 家长观看进度
 */
@Route(path = "/home/watch_progress")
class WatchProgressActivity : BaseListFragment2<ReportListModel.StudentListModel, BaseViewHolder>() {

    override fun getLayoutId2(): Int {
        return R.layout.home_activity_watch_progress
    }

    @Autowired
    @JvmField
    var coursewareType = 0

    @Autowired
    @JvmField
    var action: ActionEntity? = null

    @Autowired
    @JvmField
    var coursewareId = ""

    @Autowired
    @JvmField
    var classId = ""

    private val watchProgressVM by viewModels<ReportListViewModel>()

    /**
     * Starts true, so rows are clickable and arrows shown until the first response arrives; every
     * response overwrites it in requestData.
     */
    private var showReport = true

    override fun initViews(bundle: Bundle?) {
        super.initViews(bundle)

        recyclerView.run {
            addItemDecoration(
                DividerItemDecoration(this@WatchProgressActivity, LinearLayoutManager.VERTICAL)
            )
        }

        // Starts the first load through the base list's refresh path.
        onRefresh()
        findViewById<TextView>(R.id.tv_send_to_parent).setOnClickListener {
            ActionDispatcher.execute(this, action)
        }

        // Opens the student's report on the web route by appending three query parameters to the
        // configured base string: base "B" with student 7, class c1 and courseware w2 gives
        // "B&studentId=7&classId=c1&coursewareId=w2".
        adapter.setOnItemClickListener { adapter, _, pos ->
            if (!showReport) return@setOnItemClickListener
            val studentModel = adapter.getItem(pos) as ReportListModel.StudentListModel
            val baseUrl = AppSettings.getString("ai.zhizhen.report.h5.url")
            ARouter.getInstance().build("/home/home_web")
                .withString(
                    "url",
                    baseUrl +
                            "&studentId=${studentModel.studentId}" +
                            "&classId=${classId}" +
                            "&coursewareId=${coursewareId}"
                ).navigation()
        }
    }

    /**
     * page and pageSize are not used, because the whole student list comes back in one response.
     */
    override fun requestData(page: Int, pageSize: Int): Observable<List<ReportListModel.StudentListModel>> {
        return watchProgressVM.fetchReportList(coursewareType, classId, coursewareId)
            .map {
                // Set before the list is returned, so convert binds the new rows with this
                // response's flag.
                showReport = it.showReportFlag
                findViewById<TextView>(R.id.tv_title_report).visibility = if (it.showReportFlag) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                it.studentList
            }
    }

    override fun createAdapter(): BaseQuickAdapter<ReportListModel.StudentListModel, BaseViewHolder> {
        return object :
            BaseQuickAdapter<ReportListModel.StudentListModel, BaseViewHolder>(
                R.layout.home_view_item_watch_progress, null
            ) {
            override fun convert(helper: BaseViewHolder, item: ReportListModel.StudentListModel?) {
                helper.setText(R.id.tv_student_name, item?.name)
                // A null item and check == false both get the not-viewed text and the gray color.
                helper.setText(
                    R.id.tv_state,
                    if (item?.check == true) "家长已查看" else "家长未查看"
                )
                helper.setTextColor(
                    R.id.tv_state, Color.parseColor(
                        if (item?.check == true) "#44D499" else "#999999"
                    )
                )
                // The arrow's visibility follows showReport, which also decides whether a click
                // opens a report.
                helper.setGone(R.id.fl_arrow, showReport)
            }
        }
    }

    override fun getTitleText(): String {
        return "学生考情"
    }

    override fun getRecyclerViewId(): Int {
        return R.id.rv_list
    }

    /**
     * The full list arrives at once, so no further pages are requested.
     */
    override fun isLoadMoreEnabled(): Boolean {
        return false
    }

    override fun createLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(this)
    }
}
