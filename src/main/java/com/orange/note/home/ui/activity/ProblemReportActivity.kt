/*
 * Shows the teacher's wrong-question reports as a paged list, with a filter bar built from a
 * condition the server sends. The view model's report LiveData delivers that condition, and
 * setFilterView turns it into one bar entry per input. initViews asks for the condition using the
 * stored school year, class, subject and grade, then loads page one. Every page query goes through
 * loadPage with the shared filterMap. pageNo moves forward only when a page has arrived, and
 * choosing any filter merges its values into filterMap and reloads from page one.
 */
package com.orange.note.home.ui.activity

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSONObject
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.orange.note.common.AppSettings
import com.orange.note.common.base.BaseTitleActivity
import com.orange.note.common.util.SchedulerTransformers
import com.orange.note.common.util.ToastUtils
import com.orange.note.common.widget.EmptyView
import com.orange.note.home.R
import com.orange.note.home.http.model.ProblemReportModel
import com.orange.note.home.viewmodel.ProblemReportViewModel
import com.orange.note.home.widget.DynamicFilterDialog
import rx.Subscriber

/**
 * 错题报告列表: the reports made from selections of wrong questions, page by page, under a filter
 * bar the server describes (report/list/condition). A report opens its page: the report group
 * (/wrong/wrong_report_v2) for the second report form, else its first report (/wrong/wrong_report).
 * Reached by the action "problem.report.list" and from the AI create-report page (fromXiaocheng,
 * which keeps its own settings, so the settings menu is left out there).
 */
@Route(path = "/home/problem_report")
class ProblemReportActivity : BaseTitleActivity() {

    /**
     * Stays false unless the route passes fromXiaocheng. Only getMenuTitle reads it.
     */
    @Autowired(name = "fromXiaocheng")
    @JvmField
    var fromXiaocheng = false

    private val viewModel by viewModels<ProblemReportViewModel>()

    /** The filters chosen in the bar, sent with every page. */
    private val filterMap = mutableMapOf<String, String>()

    /**
     * Holds one dialog per filter name. A dialog is created on the first tap and reused after
     * that, so it keeps the tags chosen before. The map is cleared whenever the bar is rebuilt, so
     * dialogs for an older condition are never shown again.
     */
    private val dialogMap = mutableMapOf<String, DynamicFilterDialog>()

    /**
     * The last page shown successfully. Load-more asks for pageNo + 1, and onNext stores the new
     * number only after that page's data has arrived.
     */
    private var pageNo = 1

    /**
     * Binds one report row. A null problemCount shows as 共0题, and any reportStatus other than 1, 2
     * or 3 (null included) leaves the status text empty.
     */
    private val mAdapter = object : BaseQuickAdapter<ProblemReportModel, BaseViewHolder>(R.layout.home_item_problem_report) {
        override fun convert(helper: BaseViewHolder, item: ProblemReportModel?) {
            item ?: return
            helper.setText(R.id.tv_name, item.reportName)
                .setText(R.id.tv_date, item.dateStr)
                .setText(R.id.tv_count, "共${item.problemCount ?: 0}题")
                .setText(R.id.tv_status, when (item.reportStatus) {
                    1 -> "审核中"
                    2 -> "审核通过"
                    3 -> "审核不通过"
                    else -> ""
                })
        }
    }

    override fun getLayoutId2(): Int = R.layout.home_activity_problem_report

    override fun getTitleText(): String = "错题报告"

    override fun getMenuTitle(): String? = if (fromXiaocheng) null else "报告设置"

    override fun onMenuClick() {
        ARouter.getInstance().build("/home/report_setting").navigation()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An error only shows a toast and leaves the current bar in place. A success rebuilds the
        // bar from scratch.
        viewModel.reportLiveData.observe(this) {
            val error = it.error
            if (error == null) setFilterView(it.data) else ToastUtils.showMessage(this, error.message)
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = mAdapter
        mAdapter.emptyView = EmptyView(this)
        // getItem can return null for the position, and then nothing opens.
        mAdapter.setOnItemClickListener { _, _, position -> mAdapter.getItem(position)?.let { openReport(it) } }
        // Asks for the page after the last one shown. For example, once page 2 is displayed, the
        // next request is for page 3.
        mAdapter.setOnLoadMoreListener({ loadPage(pageNo + 1) }, recyclerView)
        // The filter condition depends on these four stored values, which are passed on exactly as
        // AppSettings returns them.
        viewModel.fetchReport(
            AppSettings.getString("schoolYearId"),
            AppSettings.getString("class_id"),
            AppSettings.getString("subject_id"),
            AppSettings.getString("grade_id")
        )
        // Page one is requested with the empty filter map and does not wait for the filter
        // condition to arrive.
        loadPage(1)
    }

    private fun openReport(report: ProblemReportModel) {
        // Any reportVersion other than 2, including null, takes the first-report route. A null
        // groupId, or a null or empty reportIdList, sends 0.
        if (report.reportVersion == 2) {
            ARouter.getInstance().build("/wrong/wrong_report_v2")
                .withInt("groupId", report.groupId ?: 0)
                .navigation()
        } else {
            ARouter.getInstance().build("/wrong/wrong_report")
                .withInt("reportId", report.reportIdList?.firstOrNull() ?: 0)
                .navigation()
        }
    }

    /**
     * Queries one page of PAGE_SIZE reports with the filters currently in filterMap. Page 1
     * replaces the list and later pages append to it.
     */
    private fun loadPage(page: Int) {
        addSubscription(viewModel.queryReports(filterMap, page, PAGE_SIZE)
            .compose(SchedulerTransformers.ioToMain())
            .subscribe(object : Subscriber<MutableList<ProblemReportModel>?>() {
                override fun onNext(list: MutableList<ProblemReportModel>?) {
                    pageNo = page
                    // A null first page clears the list through setNewData(null). A null later
                    // page adds nothing.
                    if (page == 1) mAdapter.setNewData(list) else list?.let { mAdapter.addData(it) }
                    // A short page ends load-more. For example, 13 items on page 3 is fewer than
                    // 20, so page 4 is never requested. A page of exactly 20 leaves load-more on,
                    // and the next page decides.
                    if ((list?.size ?: 0) < PAGE_SIZE) mAdapter.loadMoreEnd(false) else mAdapter.loadMoreComplete()
                }

                override fun onError(e: Throwable) {
                    // pageNo is unchanged here, so retrying the load-more asks for the same page
                    // again. If page 1 fails, the list already shown stays.
                    mAdapter.loadMoreFail()
                    ToastUtils.showMessage(this@ProblemReportActivity, e.message)
                }

                override fun onCompleted() {}
            }))
    }

    /** One bar entry per filter the server lists; each opens its own form and keeps its choice. */
    private fun setFilterView(data: JSONObject?) {
        val bar = findViewById<LinearLayout>(R.id.ll_filter)
        // The bar is emptied and the old dialogs dropped before parsing, so a condition without
        // inputList leaves an empty bar.
        bar.removeAllViews()
        dialogMap.clear()
        val inputList = data?.getJSONArray("inputList") ?: return
        for (i in 0 until inputList.size) {
            val item = inputList.getJSONObject(i)
            // Inflated without attaching, then added on the next line, so the row gets the bar's
            // layout params.
            val itemView = LayoutInflater.from(this).inflate(R.layout.home_item_wrong_filter_list, bar, false)
            bar.addView(itemView)
            val title = itemView.findViewById<TextView>(R.id.tv_title)
            title.text = item.getString("label")
            itemView.setOnClickListener {
                val name = item.getString("name")
                // Keyed by the input's name, so two inputs sharing a name also share one dialog.
                dialogMap.getOrPut(name) {
                    DynamicFilterDialog(this, item.getString("label"), item).apply {
                        // Values are merged into filterMap and nothing is cleared. A key set
                        // earlier stays unless some dialog sends it again.
                        setCallback { values ->
                            @Suppress("UNCHECKED_CAST")
                            filterMap.putAll(values as Map<String, String>)
                            // "全部" (or nothing) shows the filter's own name again
                            val checked = getCheckedTagMap()?.get(name)?.keys?.firstOrNull()
                            // If the first checked tag is 全部 or there is none, the title goes back
                            // to the label in #333333. Any other tag shows that tag's text in
                            // #FF9838.
                            val chosen = checked != null && checked != "全部"
                            title.text = if (chosen) checked else item.getString("label")
                            title.setTextColor(Color.parseColor(if (chosen) "#FF9838" else "#333333"))
                            // A new filter changes the result set, so the list starts again at
                            // page 1.
                            loadPage(1)
                        }
                    }
                }.show()
            }
        }
    }

    companion object {
        /**
         * Sent as the page size with every query. A page with fewer items than this ends
         * load-more.
         */
        private const val PAGE_SIZE = 20
    }
}
