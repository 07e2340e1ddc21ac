package com.orange.note.home.ui.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.DividerItemDecoration
import com.alibaba.android.arouter.facade.annotation.Route
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.orange.note.common.base.BaseListFragment2
import com.orange.note.common.util.ToastUtils
import com.orange.note.home.R
import com.orange.note.home.http.model.StudentWorkbookBindModel
import com.orange.note.home.ui.adapter.WorkbookBindAdapter
import com.orange.note.home.viewmodel.WorkbookActionViewModel
import com.orange.note.home.widget.SubjectDialog
import com.orange.note.home.widget.dialog.BindStudentDialog
import com.orange.note.home.widget.dialog.UnbindStudentDialog
import com.orange.note.singleclick.SingleClick
import rx.Observable

/**
 * Describe: 作业本绑定管理
 */
@Route(path = "/home/workbook_bind")
class WorkbookBindActivity : BaseListFragment2<StudentWorkbookBindModel, BaseViewHolder>(),
    View.OnClickListener {
    private val viewModel: WorkbookActionViewModel by viewModels()
    /**
     * Filled by the search button; each search overwrites the "workbookNo" entry.
     */
    private val queryParams = mutableMapOf<String, String>()
    override fun getLayoutId2(): Int {
        return R.layout.home_activity_workbook_bind
    }

    override fun getTitleText(): String = "作业本绑定管理"

    override fun createLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(this)
    }

    override fun getEmptyViewId(): Int = R.id.empty_view
    override fun getRecyclerViewId(): Int = R.id.rv_list
    /**
     * Paging is off, so the list comes from a single requestData call per refresh.
     */
    override fun isLoadMoreEnabled(): Boolean = false

    override fun initViews(savedInstanceState: Bundle?) {
        super.initViews(savedInstanceState)
        findViewById<LinearLayout>(R.id.workbook_layout).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.class_layout).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.student_layout).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.bind_layout).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_search).setOnClickListener(this)
        findViewById<RecyclerView>(R.id.rv_list).n(DividerItemDecoration(this, RecyclerView.VERTICAL))
        // Only taps on tv_button are handled; other child views are ignored.
        adapter.setOnItemChildClickListener { adapter, view, position ->
            val item = adapter.getItem(position) as StudentWorkbookBindModel
            when (view.id) {
                R.id.tv_button -> {
                    // A bindState of 1 opens the unbind dialog; every other value, not only 0,
                    // falls through to the bind dialog.
                    when (item.bindState) {
                        1 -> { // 已绑定  解绑
                            val unbindStudentDialog = UnbindStudentDialog(this, item)
                            unbindStudentDialog.setCallback {
                                // The loading state is shown before the request, so the unbind
                                // call starts only after the user confirms in the dialog.
                                showLoading()
                                viewModel.onItemRemoved(item.studentId)
                            }
                            unbindStudentDialog.show()
                        }
                        else -> { // 未绑定 绑定
                            val dialog = BindStudentDialog(this)
                            dialog.setCallback {
                                // An empty workbook number shows a toast and sends no bind
                                // request.
                                if (TextUtils.isEmpty(it.toString())) {
                                    ToastUtils.showMessage(this, "请输入作业本编号")
                                    return@setCallback
                                } else {
                                    showLoading()
                                    viewModel.onWorkbookSelected(
                                        item.studentId,
                                        it.toString()
                                    )
                                }
                            }
                            dialog.show()
                        }
                    }
                }
            }
        }
    }

    @SingleClick
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.workbook_layout -> {
                val dialog = SubjectDialog(this)
                dialog.setCallback { }
                dialog.show()
            }
            R.id.class_layout -> {
                val dialog = SubjectDialog(this)
                dialog.setCallback { }
                dialog.show()
            }
            R.id.student_layout -> {
                val dialog = SubjectDialog(this)
                dialog.setCallback { }
                dialog.show()
            }
            R.id.bind_layout -> {
                val dialog = SubjectDialog(this)
                dialog.setCallback { }
                dialog.show()
            }
            R.id.tv_search -> {
                // An empty search box leaves queryParams and the list as they were.
                if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_input).text.toString())) {
                    ToastUtils.showMessage(this, "请输入作业本编号")
                    return
                }
                // The number is stored under "workbookNo" before onRefresh so the reload runs
                // after the new key is set.
                queryParams["workbookNo"] = findViewById<EditText>(R.id.et_input).text.toString()
                onRefresh()
            }
            else -> {}
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The first load runs only after super.onCreate has returned.
        onRefresh()
    }

    /**
     * Returns the same two rows, one bound and one unbound, whatever page and pageSize are, so
     * both button branches show in the list.
     */
    override fun requestData(
        page: Int,
        pageSize: Int
    ): Observable<List<StudentWorkbookBindModel>> {
        val data = mutableListOf<StudentWorkbookBindModel>()
        val item = StudentWorkbookBindModel()
            .apply {
                no = "00342321"
                className = "804"
                studentName = "测试二"
                bindState = 1
                workbookName = "23年秋八上数学校本A册"
            }

        data.add(item)

        val item2 = StudentWorkbookBindModel()
            .apply {
                no = "00342321"
                className = "804"
                studentName = "测试三"
                bindState = 0
                workbookName = "24年秋八上数学校本A册"
            }

        data.add(item2)
        return Observable.just(data)
    }

    override fun createAdapter(): BaseQuickAdapter<StudentWorkbookBindModel, BaseViewHolder> {
        return WorkbookBindAdapter()
    }
}
