/*
 * Shows per-question wrong-answer statistics for one class and courseware. The list can be
 * narrowed by module and sorted by the wrong-count column, and a data export is shared once its
 * file is ready. Route extras fill the injected fields first. onCreate registers the observers,
 * then loads the list. requestData builds each query from classId, coursewareId, type,
 * selectedGroupId and sortState, so the class menu, the module filter and the sort header each
 * change one of these fields and then call onRefresh. Export uses one of two view models, chosen
 * by type, and each result comes back through its own observer, which hides the loading state and
 * shares the file.
 */
package com.orange.note.home.ui.activity

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.orange.note.common.arch.Result2
import com.orange.note.common.base.BaseListFragment2
import com.orange.note.common.util.CollectionUtils
import com.orange.note.common.util.DensityUtils
import com.orange.note.common.util.FileShareUtils
import com.orange.note.common.util.ToastUtils
import com.orange.note.home.R
import com.orange.note.home.http.model.GradleSubjectModel
import com.orange.note.home.http.model.ProblemStatisticsModel
import com.orange.note.home.viewmodel.ExamClassViewModel
import com.orange.note.home.viewmodel.ProblemStatisticsViewModel
import com.orange.note.home.viewmodel.WorkbookViewModel
import com.orange.note.home.widget.GradeSubjectDialog
import com.orange.note.home.widget.SchoolYearDialog
import com.orange.note.singleclick.SingleClick
import java.io.File
import rx.Observable

/**
 * @description 习题错题加明细
 */

@Route(path = "/home/problem_error_detail")
class ProblemErrorDetailActivity : BaseListFragment2<ProblemStatisticsModel.ProblemRankItemModel, BaseViewHolder>(),
    View.OnClickListener,
    BaseQuickAdapter.OnItemClickListener {

    /**
     * ARouter injects these fields from the extras with the same names. classId stays 0 if the
     * extra is absent, and the class dialog can replace it later.
     */
    @Autowired(name = "classId")
    @JvmField
    var classId: Int = 0

    @Autowired(name = "coursewareId")
    @JvmField
    var coursewareId: Int = 0
    /*
   *   章节id
   * */
    @Autowired(name = "chapterId")
    @JvmField
    var chapterId: String? = null

    /*
    *   课件：1固边课  2课件
    * */
    @Autowired(name = "type")
    @JvmField
    var type: Int = 0

    /**
     * Each view model is scoped to this activity. The statistics model both loads the rows and
     * publishes the class name and module list through statisticsLiveData.
     */
    private val statisticsViewModel  by viewModels<ProblemStatisticsViewModel>()
    private val exportViewModel by viewModels<ExamClassViewModel>()
    private val chapterViewModel by viewModels<WorkbookViewModel>()

    /**
     * Tri-state sort flag that is passed unchanged to loadProblemRanks. A click on ll_title3 moves
     * it to the next state.
     */
    private var sortState: Boolean? = null
    private var sortIconNeutral: Drawable? = null
    private var sortIconAscending: Drawable? = null
    private var sortIconCleared: Drawable? = null
    /**
     * Stays -1 until a module is picked in the filter dialog, and is sent with every query.
     */
    private var selectedGroupId: Int = -1

    override fun initViews(savedInstanceState: Bundle?) {
        super.initViews(savedInstanceState)

        sortIconNeutral = ContextCompat.getDrawable(this, R.drawable.home_icon_sort_no)
        sortIconAscending = ContextCompat.getDrawable(this, R.drawable.home_icon_sort_no_asc)
        sortIconCleared = ContextCompat.getDrawable(this, R.drawable.home_icon_sort_no_null)

        // setCompoundDrawables draws with the drawable's own bounds, so these icons would have
        // zero size on the header without explicit bounds.
        sortIconNeutral?.setBounds(0, 0, sortIconNeutral!!.minimumWidth, sortIconNeutral!!.minimumHeight)
        sortIconAscending?.setBounds(0, 0, sortIconAscending!!.minimumWidth, sortIconAscending!!.minimumHeight)
        sortIconCleared?.setBounds(0, 0, sortIconCleared!!.minimumWidth, sortIconCleared!!.minimumHeight)

        findViewById<TextView>(R.id.tv_data_export).setOnClickListener(this)
        findViewById<RecyclerView>(R.id.rv_list).addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))

        adapter.setOnItemClickListener(this)
        findViewById<LinearLayout>(R.id.ll_title3).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_filter).setOnClickListener(this)

        // When type is 1, the grade column header is hidden, and the adapter hides the matching
        // cell in each row so the columns stay aligned.
        if (type == 1) {
            findViewById<TextView>(R.id.tv_title4).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_title4).visibility = View.VISIBLE
        }
    }

    /**
     * page and pageSize are ignored, because load-more is disabled and one request returns the
     * whole list. A null result is turned into an empty list.
     */
    override fun requestData(page: Int, pageSize: Int): Observable<List<ProblemStatisticsModel.ProblemRankItemModel>> {
        return statisticsViewModel.loadProblemRanks(
            classId, coursewareId, type, selectedGroupId, sortState
        ).map { it.orEmpty() }
    }

    override fun createAdapter(): BaseQuickAdapter<ProblemStatisticsModel.ProblemRankItemModel, BaseViewHolder> {
        return object :
            BaseQuickAdapter<ProblemStatisticsModel.ProblemRankItemModel, BaseViewHolder>(
                R.layout.home_view_problem_error_detail_item
            ) {
            override fun convert(
                helper: BaseViewHolder, model: ProblemStatisticsModel.ProblemRankItemModel?
            ) {
                // model may be null, which leaves the text views with null text.
                helper.setText(R.id.tv_question_no, model?.problemTitle)
                helper.setText(R.id.tv_problem_people_count, model?.wrongPeopleNumber)
                helper.setText(R.id.class_error_percent, model?.classErrorScore)
                // type is read again at bind time, so each row matches the header visibility
                // chosen in initViews.
                if (type == 1) {
                    helper.getView<View>(R.id.grade_error_percent).visibility = View.GONE
                } else {
                    helper.getView<View>(R.id.grade_error_percent).visibility = View.VISIBLE
                    helper.setText(R.id.grade_error_percent, model?.gradeErrorScore)
                }
            }
        }
    }

    override fun getLayoutId2() = R.layout.home_activity_problem_error_detail

    override fun getTitleText() = "错题详情"

    override fun getEmptyViewId() = R.id.tv_empty_view

    override fun getRecyclerViewId() = R.id.rv_list

    override fun createLayoutManager(): RecyclerView.LayoutManager = LinearLayoutManager(this)

    override fun isLoadMoreEnabled(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 监听错题信息
        statisticsViewModel.statisticsLiveData.observe(this) {
            onStatisticsLoaded(it)
        }

        // 监听导出结果
        exportViewModel.coursewareFile.observe(this) {
            onExportFinished(it)
        }
        // 监听导出结果
        chapterViewModel.exportedFile.observe(this) {
            onChapterExportFinished(it)
        }

        // Shows the loading state before the first load, since nothing else triggers it on open.
        showLoading()
        onRefresh()
    }

    // 监听错题信息
    private fun onStatisticsLoaded(result: Result2<*>) {
        // If data is missing or is not a ProblemStatisticsModel, the error message is shown when
        // there is one, and the menu keeps its current text.
        val model = result.data as? ProblemStatisticsModel
        if (model == null) {
            val error = result.error
            if (error != null) {
                ToastUtils.showMessage(this, error.message)
            }
            return
        }
        setMenuText(model.className)
        // The down arrow beside the class name marks the title menu as the way to open the class
        // dialog in onMenuClick.
        val menuIcon = ContextCompat.getDrawable(this, R.drawable.home_icon_dowm_arrow2)
        menuIcon?.setBounds(0, 0, menuIcon.minimumWidth, menuIcon.minimumHeight)
        menuView.compoundDrawablePadding = DensityUtils.dpToPx(this, 5f)
        menuView.setCompoundDrawables(null, null, menuIcon, null)
    }

    // 监听导出结果
    private fun onExportFinished(result: Result2<*>) {
        hideLoading()
        val error = result.error
        if (error != null) {
            ToastUtils.showMessage(this, error.message)
            return
        }
        // On success, data is treated as the exported File, and its absolute path is handed to
        // FileShareUtils to share.
        val file = result.data as File
        FileShareUtils.shareFile(this, file.absolutePath)
    }
    // 监听导出结果
    private fun onChapterExportFinished(result: Result2<*>) {
        hideLoading()
        val error = result.error
        if (error != null) {
            ToastUtils.showMessage(this, error.message)
            return
        }
        // Same handling as onExportFinished, applied to the chapter export result.
        val file = result.data as File
        FileShareUtils.shareFile(this, file.absolutePath)
    }

    // 年级和班级点击，切换班级
    override fun onMenuClick() {
        // The dialog receives the current classId as a string so it can preselect that class.
        val dialog = GradeSubjectDialog(this, classId.toString())
        dialog.setOnItemSelectedListener {
            val classItem = it as GradleSubjectModel.Children
            // The class's value string is parsed as the new classId. clear() is called on the
            // statistics view model before the list reloads for that class.
            classId = classItem.value!!.toInt()
            // 更新至ui
            setMenuText(classItem.label)
            statisticsViewModel.clear()
            showLoading()
            onRefresh()
        }
        dialog.show()
    }

    @SingleClick
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_data_export -> {
                showLoading()
                // type 2 exports the courseware by coursewareId, and every other type exports the
                // chapter by chapterId. The loading state started here is hidden by whichever
                // observer receives the result.
                if (type == 2) {
                    //  课件 导出
                    exportViewModel.downloadCourseware(classId, coursewareId)
                } else {
                    // 固边课 导出
                    chapterViewModel.loadChapterFile(classId,chapterId)
                }
            }

            // 根据模块过滤题号
            R.id.tv_filter -> {
                // groupList comes from the statistics view model. When it is null or empty, a
                // toast is shown instead of the dialog.
                if (CollectionUtils.isCollectionEmpty(statisticsViewModel.groupList)) {
                    ToastUtils.showMessage(this, "暂无可选模块")
                    return
                }
                showGroupDialog(statisticsViewModel.groupList!!, selectedGroupId)
            }

            R.id.ll_title3 -> {
                // 排序状态依次切换：null -> true -> false -> null
                sortState = when (sortState) {
                    null -> {
                        findViewById<TextView>(R.id.tv_title3).setCompoundDrawables(
                            null, null, sortIconNeutral, null
                        )
                        true
                    }

                    true -> {
                        findViewById<TextView>(R.id.tv_title3).setCompoundDrawables(
                            null, null, sortIconAscending, null
                        )
                        false
                    }

                    false -> {
                        findViewById<TextView>(R.id.tv_title3).setCompoundDrawables(
                            null, null, sortIconCleared, null
                        )
                        null
                    }
                }
                onRefresh()
            }
        }
    }

    /**
     * Rows do nothing when clicked, although this listener is registered on the adapter in
     * initViews.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {}

    /**
     * 模块选项
     */
    private fun showGroupDialog(
        data: List<ProblemStatisticsModel.GroupListItemModel>,
        selectedId: Int,
    ) {
        // The module list reuses SchoolYearDialog, which is given the current selectedId so it can
        // preselect it.
        val dialog = SchoolYearDialog(
            this, data, selectedId
        )
        dialog.setCallback {
            val item = it as ProblemStatisticsModel.GroupListItemModel
            // The chosen groupId becomes the query filter and stays in effect until another module
            // is picked. The filter button shows the module name, and the list reloads.
            selectedGroupId = item.groupId!!.toInt()
            findViewById<TextView>(R.id.tv_filter).text = item.groupName
            onRefresh()
        }
        dialog.show()
    }
}
