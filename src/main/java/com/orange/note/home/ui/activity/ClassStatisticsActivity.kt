/*
 * Shows a class's statistics for one task or workbook chapter: a donut chart of completion with
 * per-score lists, a class comparison list, and tabbed detail and analysis pages. onResume asks
 * StatisticsPresenter for the totals, and the totalClassStats observer in onCreate builds every
 * section from the result. Toolbar and filter clicks start further loads, and each result arrives
 * in its own observer, which turns it into a popup or a list update. Export buttons run a chain
 * through HtmlExportViewModel in which each observer starts the next step and the last one shares
 * the file. Pie highlighting and the selected score item share pieChartPosition and pieColors.
 */
package com.orange.note.home.ui.activity

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.TextAppearanceSpan
import android.util.Pair
import android.view.Gravity
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.PercentFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.tabs.TabLayout
import com.orange.note.common.AppSettings
import com.orange.note.common.base.BaseActivity
import com.orange.note.common.util.PermissionHelper
import com.orange.note.common.util.FileShareUtils
import com.orange.note.common.util.FileUtils
import com.orange.note.common.util.ToastUtils
import com.orange.note.common.util.StatusBarUtils
import com.orange.note.common.widget.CommonDialog
import com.orange.note.home.R
import com.orange.note.home.http.model.BdfTag
import com.orange.note.home.http.model.ExamClassAcademicModel
import com.orange.note.home.http.model.TotalClassStatisticsModel
import com.orange.note.home.viewmodel.XueQingViewModel
import com.orange.note.home.viewmodel.StatisticsPresenter
import com.orange.note.home.viewmodel.HtmlExportViewModel
import com.orange.note.home.viewmodel.HomeViewModel2
import com.orange.note.home.widget.BdfFilterPopupWindow
import com.orange.note.home.widget.FilterPopupWindow
import com.orange.note.home.widget.WrapContentHeightViewPager
import com.orange.note.home.widget.XueQingSettingDialog
import com.orange.note.home.widget.mypie.MyPieChart
import com.orange.note.singleclick.SingleClickManager
import com.orange.note.tagview.Tag
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.reflect.Factory
import java.io.FileOutputStream
import java.net.URLDecoder
import java.util.ArrayList

/**
 * Reached through the router path; the extras below are filled by name from the route's
 * parameters.
 */
@Route(path = "/home/class_statistics")
class ClassStatisticsActivity : BaseActivity(), View.OnClickListener {

    /**
     * Used only outside workbook mode, to load totals and to open a student's task statistics;
     * dereferenced with !! there.
     */
    @Autowired(name = "taskId")
    @JvmField
    var taskId: Int? = 0
    /**
     * Needed by every load and navigation; most callers use !!, so a null classId throws when
     * those paths run.
     */
    @Autowired(name = "classId")
    @JvmField
    var classId: Int? = 0

    /**
     * Workbook chapter key; parsed to Int for the file download and passed as-is to the other
     * loads.
     */
    @Autowired(name = "chapterId")
    @JvmField
    var chapterId: String? = null

    /**
     * Chooses between the chapter flow (true) and the task flow (false or null) in onResume,
     * openStudentStatistics and the export and menu buttons.
     */
    @Autowired(name = "isWorkBook")
    @JvmField
    var isWorkBook: Boolean? =false

    /**
     * Overwritten from each totals result and read by the setting dialog, which gets 0 when it is
     * null.
     */
    @Autowired(name = "coursewareId")
    @JvmField
    var coursewareId: String? = null

    /**
     * Source of all statistics LiveData observed in onCreate; handleToolbarClick in the companion
     * also reaches it through the instance.
     */
    private val statisticsViewModel: StatisticsPresenter by viewModels()
    private val exportViewModel: HtmlExportViewModel by viewModels()

    /**
     * problemViewModel is not referenced in this class; reportViewModel is only handed to
     * XueQingSettingDialog.
     */
    private val problemViewModel: HomeViewModel2 by viewModels()
    private val reportViewModel: XueQingViewModel by viewModels()

    /**
     * Four bottom or drop-down tag popups, each rebuilt when its data arrives; the shadow view's
     * click dismisses whichever of them is showing.
     */
    private var classCompareFilterPopup: FilterPopupWindow? = null
    private var wrongProblemPopup: FilterPopupWindow? = null
    private var studentFilterPopup: FilterPopupWindow? = null

    private var filterPopup: FilterPopupWindow? = null
    /**
     * Slice colours in the same order as the pie entries; refreshPieHighlight copies it to colour
     * the labels.
     */
    var pieColors: MutableList<Int> = ArrayList()
    /**
     * Index of the selected score item, shared by the pie highlight, the score list and the
     * student grid below it.
     */
    var pieChartPosition = 0

    /**
     * Set by initRecyclerViewScores and initRecycleViewScoreStudents; a new adapter replaces the
     * old one on each call.
     */
    private var scoreAdapter: BaseQuickAdapter<TotalClassStatisticsModel.CorrectStatisticsBean.DetailBean, BaseViewHolder>? = null
    private var statisticsAdapter: BaseQuickAdapter<TotalClassStatisticsModel.CorrectStatisticsBean.DetailBean.StudentListBean, BaseViewHolder>? = null

    // 教案分析 有无 批改耗时 和 涂改
    private var hasTimeCostStatistic = false
    /**
     * These flags are only ever set to true in the totals observer, so once a reload finds the
     * statistic the flag stays on for the activity's life.
     */
    private var hasReviseStatistic = false
    val isTimeCostEnabled get() = hasTimeCostStatistic
    val isReviseEnabled get() = hasReviseStatistic

    /**
     * The layout must contain every id looked up below, since findViewById results are used
     * without null checks in most places.
     */
    override fun getLayoutId(): Int {
        return R.layout.home_activity_class_statistics
    }

    /**
     * Wires static views only; data-driven sections are filled later by the totals observer.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        // The status bar colour is given as a signed ARGB int; light-status-bar mode is turned off
        // so the system icons stay light.
        StatusBarUtils.setStatusBarColor(this, -0xdbd6d4)
        StatusBarUtils.setLightStatusBar(this, false)
        // Offline and online export exist only for workbook chapters; otherwise the whole export
        // row is hidden.
        if (isWorkBook == true) {
            findViewById<LinearLayout>(R.id.ll_export).visibility = VISIBLE
            // Offline export: without the storage permissions a dialog explains them, and
            // confirming starts the fetch with a loading spinner; with them, the fetch starts
            // straight away. The result goes to objResult.
            findViewById<TextView>(R.id.tv_export_offline).setOnClickListener { view: View? ->
                if (!PermissionHelper.hasActivityPermissions(this, *permissions)) {
                    val dialog = CommonDialog(this, "提示", "使用导出功能需要授予以下权限：\n" + "1读写手机存储。", "取消", "确定")
                    dialog.setListener(object : CommonDialog.ConfirmCallback {
                        override fun onConfirm() {
                            classId?.let { classId ->
                                showLoading()
                                exportViewModel.fetchObject(1,null,chapterId,classId)
                            }
                        }

                        override fun onCancel() {}
                    })
                    dialog.show()
                } else {
                    classId?.let { classId ->
                        exportViewModel.fetchObject(1,null,chapterId,classId)
                    }
                }
            }
            // Online export follows the same permission flow but calls fetchOnlineExport, whose
            // result arrives in onlineModelResult.
            findViewById<TextView>(R.id.tv_export_online).setOnClickListener { view: View? ->
                if (!PermissionHelper.hasActivityPermissions(this, *permissions)) {
                    val dialog = CommonDialog(this, "提示", "使用导出功能需要授予以下权限：\n" + "1读写手机存储。", "取消", "确定")
                    dialog.setListener(object : CommonDialog.ConfirmCallback {
                        override fun onConfirm() {
                            classId?.let { classId ->
                                showLoading()
                                exportViewModel.fetchOnlineExport(1,null,chapterId,classId)
                            }
                        }

                        override fun onCancel() {}
                    })
                    dialog.show()
                } else {
                    classId?.let { classId ->
                        exportViewModel.fetchOnlineExport(1,null,chapterId, classId)
                    }
                }
            }
        } else {
            findViewById<LinearLayout>(R.id.ll_export).visibility = GONE
        }

        // All these clicks go through onClick and then the single-click handling in the companion.
        findViewById<LinearLayout>(R.id.bar_back).setOnClickListener(this)
        findViewById<TextView>(R.id.bar_menu).text = "筛选"
        findViewById<TextView>(R.id.bar_menu).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_export).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_filter).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_setting).setOnClickListener(this)


        // Tapping the dim overlay closes any of the four tag popups; each popup's dismiss listener
        // then hides the overlay. The compare-filter popup uses shadow1 instead and is not closed
        // here.
        findViewById<View>(R.id.shadow).setOnClickListener { view ->
            classCompareFilterPopup?.apply {
                if (isShowing) {
                    dismiss()
                }
            }
            wrongProblemPopup?.apply {
                if (isShowing) {
                    dismiss()
                }
            }
            studentFilterPopup?.apply {
                if (isShowing) {
                    dismiss()
                }
            }
            filterPopup?.apply {
                if (isShowing) {
                    dismiss()
                }
            }
        }


        // An empty no-data text keeps the chart blank until the first result arrives; touch is
        // off, so the chart never changes the selection, which is driven from the score list.
        findViewById<MyPieChart>(R.id.pieChart).setNoDataText("")
        findViewById<MyPieChart>(R.id.pieChart).setTouchEnabled(false)
    }

    /**
     * Observers are registered once here; every handler hides the loading dialog first, returns on
     * a null result and shows a toast for an error.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Result of the compare-filter reload started from the compare-filter popup.
        statisticsViewModel.classCompareDetail.observe(this) { result ->
            hideLoading()
            if (null == result) {
                return@observe
            }

            result.error?.let {
                ToastUtils.showMessage(this, it.message)
                return@observe
            }

            // classCompareList is the same list instance given to ClassCompareAdapter in
            // initRecyclerView, so refilling it and notifying the adapter updates the list in
            // place.
            classCompareList.clear()
            result?.data?.let {
                if (it.classCompareDetailVOList != null){
                    classCompareList.addAll(it.classCompareDetailVOList)
                }
            }
            // The adapter exists only after a totals result has shown the comparison section, so
            // before that the list is filled but nothing is notified.
            if (findViewById<RecyclerView>(R.id.recyclerView) != null && findViewById<RecyclerView>(R.id.recyclerView).adapter != null){
                findViewById<RecyclerView>(R.id.recyclerView).adapter!!.notifyDataSetChanged()
            }
        }

        // Dimensions for the compare filter, loaded by the tv_filter click; each load builds a new
        // popup and shows it at once.
        statisticsViewModel.compareDimensions.observe(this) { result ->
            hideLoading()

            result.error?.let {
                ToastUtils.showMessage(this, it.message)
                return@observe
            }

            var tags = mutableListOf<BdfTag>()

            // Assumes data is present; a result with no error and null data throws here.
            for (i in result!!.data!!.indices) {
                val tag = BdfTag()
                tag.id = result!!.data!![i].value.toString()
                tag.name = result!!.data!![i].label
                tag.type = result!!.data!![i].type.toString()


                tags.add(tag)
            }

            // The popup is opened with the current selection (id and type) so it can mark it; its
            // dismiss hides both overlays.
            bdfFilterPopup = BdfFilterPopupWindow(this,tags,selectedFilterId.toString(),null,selectedFilterName).apply {
            setOnDismissListener {
                findViewById<View>(R.id.shadow1).visibility = GONE
                findViewById<View>(R.id.shadow).visibility = GONE
            }
            }

            // This popup dims with shadow1 rather than shadow, so shadow is hidden while it shows.
            bdfFilterPopup?.showAsDropDown(findViewById(R.id.tv_filter))
            findViewById<View>(R.id.shadow).visibility = GONE
            findViewById<View>(R.id.shadow1).visibility = VISIBLE

            // Picking a dimension records its id and type (the type goes into selectedFilterName)
            // and reloads the comparison. The id and type must be numeric strings, or
            // Integer.valueOf throws.
            bdfFilterPopup?.setListener(object : BdfFilterPopupWindow.BdfFilterListener {
                override fun onTagSelected(tagId: String?, tagName: String?, type: String?) {
                    if ("-1" == tagId) {
                        return
                    }

                    selectedFilterId = Integer.valueOf(tagId)
                    selectedFilterName =  type
                    findViewById<TextView>(R.id.tv_filter).text = "-" + tagName

                    // statisticType is always 2 here; the fourth argument is the type, parsed back
                    // to Int.
                    showLoading()
                    statisticsViewModel.loadCompareDetail(
                        selectedFilterId,statisticType,chapterId,Integer.valueOf(selectedFilterName)
                    )
                }
            })
        }


        // Main result, loaded in onResume each time the screen resumes; it rebuilds every section,
        // so a return from a student page refreshes everything.
        statisticsViewModel.totalClassStats.observe(this) { result ->
            hideLoading()
            if (null == result) {
                return@observe
            }

            result.error?.let {
                ToastUtils.showMessage(this, it.message)
                return@observe
            }

            // Keeps the courseware id for the setting dialog; a result without one sets it back to
            // null.
            coursewareId = result.data.correctStatistics?.coursewareId?.toString()

            // correctResultMode 1 is the only value that shows the setting button, the class
            // comparison and the score and rank analysis pages.
            if (result.data.correctResultMode == null || result.data.correctResultMode != 1){
                findViewById<TextView>(R.id.tv_setting).visibility = GONE
            }else{
                findViewById<TextView>(R.id.tv_setting).visibility = VISIBLE
            }

            findViewById<TextView>(R.id.bar_title).text = result.data.correctStatistics?.className
            findViewById<TextView>(R.id.bar_tip).text = result.data.correctStatistics?.chapterName

            // Records whether analysis pages for time cost and revision exist; see the note on the
            // flags above.
            with(result.data) {
                if (this?.timeCostStatistic != null) {
                    hasTimeCostStatistic = true
                }
                if (this?.reviseStatistic != null) {
                    hasReviseStatistic = true
                }
            }

            // Detail tabs are built for every result, even when correctResultMode is null.
            result.data?.let {
                initViewPager(it, it.correctResultMode)
            }

            result.data?.let {
                val correctStatisticsData = it
                // The comparison shows only in mode 1 with a comparison object. Each such load
                // resets the filter to id 0 with the "-平均分" label, dropping any earlier pick.
                if (correctStatisticsData.correctResultMode == null || correctStatisticsData.correctResultMode != 1 || correctStatisticsData.classCompareVO == null){
                    findViewById<LinearLayout>(R.id.ll_class_compare).visibility = GONE
                }else{
                    findViewById<LinearLayout>(R.id.ll_class_compare).visibility = VISIBLE
                    selectedFilterId = 0
                    findViewById<TextView>(R.id.tv_filter).text = "-平均分"

                    val detailList = correctStatisticsData.classCompareVO.classCompareDetailVOList
                    initRecyclerView(detailList)
                }
                initAnalysisViewPager(it)
            }

            // Score buttons and the student grid are built before the chart, so pieChartPosition
            // is already clamped when refreshPieHighlight runs.
            result.data.correctStatistics?.let {
                it.detail?.let {
                    initRecyclerViewScores(it)
                }
            }


            // Builds one slice per score item with its colour. With a missing or zero total no
            // slices are added, but the blank count is still read.
            val pieData = mutableListOf<PieEntry>()
            pieColors.clear()
            val totalSize = result.data.correctStatistics?.total
            // Count of the item whose scoreValue is 0, taken as not yet graded; if several items
            // have score 0, the last one wins.
            var blankSize = 0
            result.data.correctStatistics?.detail?.let {
                for (item in it) {
                    if (item.scoreValue == 0) {
                        blankSize = item.count
                    }
                    if (totalSize == null || totalSize <= 0) {
                        continue
                    }
                    pieData.add(PieEntry(item.count.toFloat()))
                    pieColors.add(Color.parseColor(item.color))

                }
            }

            // Integer completion rate; e.g. total 40 with 10 blank gives 30 * 100 / 40 = 75, and
            // total 33 with 1 blank gives 3200 / 33 = 96.
            val percent = if (totalSize != null && totalSize > 0) {
                (totalSize - blankSize) * 100 / totalSize
            } else {
                0
            }

            // The label is the number, "%", a newline and a five-character caption, so the spans
            // below count back from the end.
            val rateText = "${percent}%\n批改完成率"
            val centerLabel = SpannableString(rateText)
            // Example for 85: "85%\n批改完成率" has length 9, so 0..2 ("85") gets the large style, 2..4
            // ("%" and the newline) the small one, and 4..9 the caption style.
            centerLabel.setSpan(
                TextAppearanceSpan(this, R.style.style_fff_20),
                0,
                centerLabel.length - 7,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            centerLabel.setSpan(
                TextAppearanceSpan(this, R.style.style_fff_11),
                centerLabel.length - 7,
                centerLabel.length - 5,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            centerLabel.setSpan(
                TextAppearanceSpan(this, R.style.style_666_12),
                centerLabel.length - 5, centerLabel.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            // Donut setup: the hole covers 66% of the radius with a dark fill, the translucent
            // ring is removed, and rotation, description and legend are off.
            with(findViewById<MyPieChart>(R.id.pieChart)) {
                centerText = centerLabel;
                setHoleRadius(66f)
                setHoleColor(Color.parseColor("#24292C"));

                setExtraOffsets(0f, 10f, 0f, 10f)
                setDrawEntryLabels(true);

                transparentCircleRadius = 0f;
                setDrawCenterText(true);
                isDrawHoleEnabled = true
                isRotationEnabled = false

                description.isEnabled = false;
                legend.isEnabled = false
                isHighlightPerTapEnabled = true
            }
            // The label argument is null; with the legend off, no label is shown.
            val pieDataSet = PieDataSet(pieData, null)
            //数据和颜色
            with(pieDataSet) {
                sliceSpace = 2f


                colors = pieColors


                // Values start hidden; refreshPieHighlight turns them on and makes every label but
                // the selected slice's transparent.
                setDrawValues(false);
                valueTextSize = 14f
                setValueTextColors(pieColors)
                valueTypeface = Typeface.DEFAULT_BOLD


                // Value labels sit outside the slices on a two-part leader line drawn in the slice
                // colour.
                valueLinePart1Length = 0.6f
                valueLinePart2Length = 0.5f
                yValuePosition = PieDataSet.ValuePosition.OUTSIDE_SLICE
                isUsingSliceColorAsValueLineColor = true

                // Distance a highlighted slice moves outward, which marks the selected score item.
                selectionShift = 15f
            }



            // Assigning data replaces any earlier chart from a previous load.
            with(findViewById<MyPieChart>(R.id.pieChart)) {
                data = PieData(pieDataSet)
                // With percent values on, PercentFormatter shows each slice's share of the total
                // count rather than the raw count.
                setUsePercentValues(true);
                data.setValueFormatter(
                    PercentFormatter(
                        findViewById(R.id.pieChart)
                    )
                );
                // One-second reveal on each load.
                animateY(1000, Easing.EaseInOutQuad)




                // Chart taps are off and both callbacks are empty; selection comes only from the
                // score list.
                setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
                    override fun onValueSelected(e: Entry?, h: Highlight?) {
                    }

                    override fun onNothingSelected() {

                    }
                })

            }

            // Must come after the data is set, because it reads the chart's first data set.
            refreshPieHighlight()
        }

        // Student list for the toolbar menu popup (non-workbook only), shown as a drop-down under
        // the menu button.
        statisticsViewModel.studentTags.observe(this) { result ->
            hideLoading()
            if (null == result) {
                return@observe
            }

            result.error?.let {
                ToastUtils.showMessage(this, it.message)
                return@observe
            }

            // Opens with "-1" selected; choosing that tag does nothing, and any other id must be a
            // numeric student id.
            classCompareFilterPopup = this.let { FilterPopupWindow(it, result.data as List<Tag>,"-1",true).apply {
                setOnDismissListener {
                    findViewById<View>(R.id.shadow)?.visibility = GONE
                }
            } }

            classCompareFilterPopup?.listener = (object : FilterPopupWindow.OnTagSelectListener {
                override fun onTagSelected(tagId: String?, tagName: String?) {
                    if ("-1" == tagId) {
                        return
                    }
                    openStudentStatistics(Integer.valueOf(tagId))
                }
            })

            // The popup's dismiss hides the overlay again.
            classCompareFilterPopup?.showAsDropDown(findViewById(R.id.bar_menu))
            findViewById<View>(R.id.shadow)?.visibility = VISIBLE

        }

        // Downloaded statistics file from the tv_export button; its path is handed to the share
        // sheet.
        statisticsViewModel.fileResult.observe(this) { result ->
            hideLoading()
            if (null == result) {
                return@observe
            }

            result.error?.let {
                ToastUtils.showMessage(this, it.message)
                return@observe
            }

            // Assumes a file is present when there is no error.
            FileShareUtils.shareFile(this, result.data!!.absolutePath)
        }

        // Problems one student got wrong, shown as a bottom popup titled with the pair's first
        // value and the count.
        statisticsViewModel.studentProblemPairs.observe(this) { result ->
            hideLoading()
            if (null == result) {
                return@observe
            }

            result.error?.let {
                ToastUtils.showMessage(this, it.message)
                return@observe
            }

            val tags = mutableListOf<Tag>()
            // Tag ids here are list positions, not student or problem ids.
            result.data?.second?.forEachIndexed { index, studentProblemModel ->
                val tag = Tag()
                tag.id = index.toString()
                tag.name = studentProblemModel.wrongProblemNumber
                tags.add(tag)
            }

            // Its title is "first—N道错题", e.g. three problems gives "…—3道错题".
            wrongProblemPopup = FilterPopupWindow(this, tags,"",null,"${result.data?.first}—${tags.size}道错题").apply {
                setOnDismissListener {
                    findViewById<View>(R.id.shadow)?.visibility = GONE
                }
            }
            // Anchored at the bottom of base_view; the overlay is shown with it and hidden by the
            // dismiss listener.
            wrongProblemPopup!!.showAtLocation(findViewById<View>(R.id.base_view), Gravity.BOTTOM, 0, 0)
            findViewById<View>(R.id.shadow)?.visibility = VISIBLE
        }
        // Students who got one problem wrong; tag ids are student ids, so a pick opens that
        // student's statistics.
        statisticsViewModel.problemStudentPairs.observe(this) { result ->
            hideLoading()
            if (null == result) {
                return@observe
            }

            result.error?.let {
                ToastUtils.showMessage(this, it.message)
                return@observe
            }

            val tags = mutableListOf<Tag>()
            result.data?.second?.forEachIndexed { _, problemStudentModel ->
                val tag = Tag()
                tag.id = problemStudentModel.studentId.toString()
                tag.name = problemStudentModel.name
                tags.add(tag)
            }



            // Titled with the pair's first value and "—N人出错", N being the number of students
            // listed.
            studentFilterPopup = FilterPopupWindow(this, tags,"",null,"${result.data?.first}—${tags.size}人出错")
            studentFilterPopup?.listener = (object : FilterPopupWindow.OnTagSelectListener {
                override fun onTagSelected(tagId: String?, tagName: String?) {
                    if ("-1" == tagId) {
                        return
                    }
                    openStudentStatistics(Integer.valueOf(tagId))
                }
            })
            studentFilterPopup?.setOnDismissListener {
                findViewById<View>(R.id.shadow)?.visibility = GONE
            }
            studentFilterPopup!!.showAtLocation(findViewById<View>(R.id.base_view), Gravity.BOTTOM, 0, 0)
            findViewById<View>(R.id.shadow)?.visibility = VISIBLE
        }

        // Same flow for a knowledge point: the students who erred on it are listed, and choosing
        // one opens that student's page.
        statisticsViewModel.knowledgePairs.observe(this) { result ->
            hideLoading()
            if (null == result) {
                return@observe
            }

            result.error?.let {
                ToastUtils.showMessage(this, it.message)
                return@observe
            }

            val tags = mutableListOf<Tag>()
            result.data?.second?.forEachIndexed { _, problemStudentModel ->
                val tag = Tag()
                tag.id = problemStudentModel.studentId.toString()
                tag.name = problemStudentModel.name
                tags.add(tag)
            }

            // Stored in filterPopup so the overlay click can dismiss it.
            filterPopup = FilterPopupWindow(this, tags, "",null,"${result.data?.first}—${tags.size}人出错")
            filterPopup?.listener = (object : FilterPopupWindow.OnTagSelectListener {
                override fun onTagSelected(tagId: String?, tagName: String?) {
                    if ("-1" == tagId) {
                        return
                    }
                    openStudentStatistics(Integer.valueOf(tagId))
                }
            })
            filterPopup?.setOnDismissListener {
                findViewById<View>(R.id.shadow)?.visibility = GONE
            }
            filterPopup!!.showAtLocation(findViewById<View>(R.id.base_view), Gravity.BOTTOM, 0, 0)
            findViewById<View>(R.id.shadow)?.visibility = VISIBLE
        }

        // First step of offline export: the fetched object is passed to startExport, whose folder
        // shows up in fileResult.
        exportViewModel.objResult.observe(this) { result ->
            hideLoading()

            result.error?.let {
                ToastUtils.showMessage(this, it.message)
                return@observe
            }

            // Assumes data is present when there is no error.
            exportViewModel.startExport(result.data!!)
        }

        // Second step: the exported folder is zipped under a "compressing" spinner, and the result
        // arrives in stringResult.
        exportViewModel.fileResult.observe(this) { result ->
            hideLoading()
            if (null == result) {
                return@observe
            }

            result.error?.let {
                ToastUtils.showMessage(this, it.message)
                return@observe
            }

            // Zipping uses the folder path from the previous step.
            showLoadingWithText("文件压缩中")
            exportViewModel.zipFolder(result.data!!.path)
        }

        // Last step: result.data is the path of the zip, shared directly.
        exportViewModel.stringResult.observe(this) { result ->
            hideLoading()
            if (null == result) {
                return@observe
            }

            result.error?.let {
                ToastUtils.showMessage(this, it.message)
                return@observe
            }

            hideLoading()
            FileShareUtils.shareFile(this, result.data)
        }


        // Online export: a stored HTML template is filled with the returned URL, written to a file
        // named after the title and shared. Any exception is only printed.
        exportViewModel.onlineModelResult.observe(this) { result ->
            hideLoading()
            if (null == result) {
                return@observe
            }

            result.error?.let {
                ToastUtils.showMessage(this, it.message)
                return@observe
            }

            try {

                showLoading()

                // Template text kept under an app setting key; !! below requires it to be present.
                var html = AppSettings.getString("app.export.kejian.html")

                // Every "#kejianUrl#" placeholder is replaced with the export URL.
                html = html!!.replace("#kejianUrl#",result.data!!.url)

                // Title is URL-decoded and slashes of both kinds become underscores, so e.g. "a/b"
                // gives "a_b.html" and cannot name a subfolder.
                val fileName = URLDecoder.decode("${result.data!!.title}.html", "UTF-8")
                    .replace('/', '_')
                    .replace('\\', '_')
                // The stream writes the template as UTF-8, Kotlin's default for toByteArray.
                val file =  FileUtils.recreateFile(fileName)
                    // Create a new file output stream
                    val fos = FileOutputStream(file)
                    // Write the string to the file
                    fos.write(html.toByteArray())
                    fos.close()



                // The spinner shown at the start of this block is hidden only on success.
                hideLoading()
                FileShareUtils.shareFile(this, file.absolutePath)

            } catch (e: Exception) {
               e.printStackTrace()
            }

        }
    }

    /**
     * Reloads on every resume; which load runs depends on isWorkBook, and classId must be set in
     * both cases.
     */
    override fun onResume() {
        super.onResume()

        // Chapter mode loads only when chapterId is set, task mode only when taskId is set;
        // otherwise nothing loads.
        if ( isWorkBook == true){
            chapterId?.let {
                statisticsViewModel.loadChapterStatistics(it,classId!!)
            }

        }else{
            taskId?.let {
                statisticsViewModel.loadTotalStatistics(it,classId!!)
            }
        }
    }

    /**
     * Public entry points for the pager pages; each needs classId and chapterId, and its result
     * opens a bottom popup in the matching observer.
     */
    fun loadProblemStudents(problemId: Int, problemType: Int, problemName: String, problemIndex: Int) {
        statisticsViewModel.loadProblemStudents(classId!!, chapterId!!, problemId, problemType, problemName, problemIndex)
    }

    /**
     * Result arrives in studentProblemPairs.
     */
    fun loadStudentProblems(studentId: Int, studentName: String) {
        statisticsViewModel.loadStudentProblems(classId!!, studentId, chapterId!!, studentName)
    }

    /**
     * Result arrives in knowledgePairs.
     */
    fun loadKnowledgeStudents(knowledgeId: String, knowledgeName: String) {
        statisticsViewModel.loadKnowledgeStudents(classId!!, chapterId!!, knowledgeId, knowledgeName)
    }

    /**
     * Opens the workbook student page with chapterId or the task student page with taskId; the
     * extra names must match what those routes read.
     */
    fun openStudentStatistics(studentId: Int) {

        if (isWorkBook == true){
            ARouter.getInstance().build("/home/public_work_book_student_statistics")
                .withString("chapterId",chapterId)
                .withInt("classId", classId!!)
                .withInt("studentId", studentId)
                .navigation()
        }else{
            ARouter.getInstance().build("/home/student_work_student_statistics")
                .withInt("classId", classId!!)
                .withInt("taskId", taskId!!)
                .withInt("studentId", studentId)
                .navigation()
        }
    }

    /**
     * Does not handle the click itself: it builds a join point for onClick and passes a closure
     * with the activity, view and join point to SingleClickManager's around advice.
     */
    override fun onClick(v: View?) {
        val joinPoint = Factory.makeJP(clickJoinPoint, this, this, v)
        SingleClickManager.aspectOf().aroundSingleClick(
            ClassStatisticsClickHandler(arrayOf<Any?>(this, v, joinPoint)).linkClosureAndJoinPoint(69648)
        )
    }

    /**
     * Analysis tabs in a fixed order: score and rank (mode 1 only), then revision and time cost
     * whenever present.
     */
    private fun initAnalysisViewPager(model: TotalClassStatisticsModel){
        val list = mutableListOf<Pair<String?, Any?>>()
        val correctResultMode = model.correctResultMode
        // Each pair holds the tab title and the statistic object the pager adapter gets.
        if (correctResultMode != null && correctResultMode == 1 && model.scroeStatisticVO != null) {
            list.add(Pair(model.scroeStatisticVO.title, model.scroeStatisticVO))
        }
        val correctResultModeForRank = model.correctResultMode
        if (correctResultModeForRank != null && correctResultModeForRank == 1 && model.rankStatisticVO != null) {
            list.add(Pair(model.rankStatisticVO.title, model.rankStatisticVO))
        }
        if (model.reviseStatistic != null) {
            list.add(Pair(model.reviseStatistic.title, model.reviseStatistic))
        }
        if (model.timeCostStatistic != null) {
            list.add(Pair(model.timeCostStatistic.title, model.timeCostStatistic))
        }
        // Hides the whole analysis block when no page qualifies; the adapter is still set, with an
        // empty list.
        if (list.isEmpty()) {
            findViewById<LinearLayout>(R.id.ll_analysis).visibility = GONE
        } else {
            findViewById<LinearLayout>(R.id.ll_analysis).visibility = VISIBLE
        }
        val viewPager = findViewById<WrapContentHeightViewPager>(R.id.viewPager_analysis)
        viewPager.adapter = AcademicPagerAdapter(list, model, this, supportFragmentManager)
        findViewById<TabLayout>(R.id.tab_layout_analysis).setupWithViewPager(viewPager)
        // Keeps every page in memory; ViewPager raises a limit below 1 to 1, so an empty list does
        // no harm.
        viewPager.offscreenPageLimit = list.size
    }

    // Grays out every slice label except the selected one and highlights that slice
    private fun refreshPieHighlight() {
        // Makes every slice label except the selected one transparent, shows values, and
        // highlights the slice at pieChartPosition.
        try {
            val colors = ArrayList<Int>()
            colors.addAll(pieColors)
            // Works on a copy so pieColors keeps the real colours for the next selection.
            colors.forEachIndexed { index, _ ->
                if (index != pieChartPosition) {
                    colors[index] = Color.parseColor("#00ffffff")
                }
            }
            val pieChart = findViewById<MyPieChart>(R.id.pieChart)
            // Only the selected slice's label gets its real colour; "#00ffffff" has zero alpha.
            pieChart.data.dataSets[0].setValueTextColors(colors)
            // Clears the previous highlight before setting the new one.
            pieChart.highlightValues(null)
            pieChart.data.dataSets[0].setDrawValues(true)
            // For a pie chart the x value is the entry index, so this highlights slice
            // pieChartPosition in data set 0 and notifies the chart's listener. Any exception,
            // such as an index outside the data, is ignored.
            pieChart.highlightValue(pieChartPosition.toFloat(), 0, true)
            pieChart.invalidate()
        } catch (e: Exception) {
        }
    }

    /**
     * Holds the click logic and the static join point used by onClick.
     */
    companion object {

        /**
         * Handles clicks on the toolbar, export, filter and setting views; invoked through the single-click aspect.
         */
        @JvmStatic
        fun handleToolbarClick(instance: ClassStatisticsActivity, view: View?, joinPoint: JoinPoint) {
            // Each branch reaches private members through the instance.
            if (view?.id == R.id.bar_back) {
                instance.finish()
            } else if (view?.id == R.id.bar_menu) {

                // The menu button toggles: a second tap closes the popup that is open instead of
                // loading again.
                if (null != instance.classCompareFilterPopup && instance.classCompareFilterPopup!!.isShowing) {
                    instance.classCompareFilterPopup!!.dismiss()
                    return
                }

                // Workbook mode has no menu list; otherwise the student tags load and the
                // studentTags observer shows the popup.
                if (instance.isWorkBook != true ){
                    instance.showLoading()
                    instance.statisticsViewModel.loadStudentTags(instance.taskId!!, instance.classId!!)
                }

            } else if (view?.id == R.id.tv_export) {
                // Download needs a numeric chapterId; a non-numeric value throws when it is
                // parsed. Confirming the dialog starts the download without a spinner.
                if (!PermissionHelper.hasActivityPermissions(instance, *permissions)) {
                    val dialog = CommonDialog(instance, "提示", "使用导出功能需要授予以下权限：\n1读写手机存储。", "取消", "确定")
                    dialog.setListener(object : CommonDialog.ConfirmCallback {
                        override fun onConfirm() {
                            instance.classId?.let { classId ->

                                instance.statisticsViewModel.downloadFile(classId,instance.chapterId!!.toInt())

                            }
                        }

                        override fun onCancel() {}
                    })
                    dialog.show()
                } else {
                    instance.statisticsViewModel.downloadFile(instance.classId!!, Integer.parseInt(instance.chapterId))
                }
            }else if (view?.id ==  R.id.tv_filter){
                // The filter button toggles the same way; opening it loads dimensions, and the
                // compareDimensions observer builds the popup.
                if (null != instance.bdfFilterPopup && instance.bdfFilterPopup!!.isShowing()) {
                    instance.bdfFilterPopup!!.dismiss()
                    return
                }
                instance.showLoading()
                instance.statisticsViewModel.loadCompareDimensions(instance.chapterId)
            }
            else if (view?.id ==  R.id.tv_setting) {

                // Opens the report setting dialog for the current courseware id, or 0 when none
                // has been loaded.
                instance.let { XueQingSettingDialog(it,if (instance.coursewareId != null) instance.coursewareId!!.toInt() else 0,instance.reportViewModel).show() }
            }
        }

        /**
         * Static description of onClick(View) execution, built once when the companion is
         * initialised and used by each onClick.
         */
        private var clickJoinPoint: JoinPoint.StaticPart? = null

        init {
            initClickJoinPoint()
        }

        /**
         * The signature fields name the method, declaring type, parameter type and name, and
         * return type of onClick.
         */
        private fun initClickJoinPoint() {
            val factory: Factory = Factory("ClassStatisticsActivity.kt", ClassStatisticsActivity::class.java)
            clickJoinPoint = factory.makeSJP(
                    JoinPoint.METHOD_EXECUTION,
                    factory.makeMethodSig(
                        "1", "onClick",
                        "com.orange.note.home.ui.activity.ClassStatisticsActivity", "android.view.View", "v", "", "void"),664
            )
        }
    }

    /**
     * Id of the chosen compare dimension; each totals load that shows the comparison resets it to
     * 0.
     */
    private var selectedFilterId = 0
    /**
     * Fixed statistic type passed to each comparison reload.
     */
    private val statisticType = 2
    /**
     * Rebuilt on each dimension load; also checked by the filter button to toggle it closed.
     */
    private var bdfFilterPopup: BdfFilterPopupWindow? = null
    /**
     * Single list instance shared with ClassCompareAdapter; refill it in place rather than
     * replacing it.
     */
    private val classCompareList = ArrayList<ExamClassAcademicModel.ClassCompareDetailVOListBean>()
    /**
     * Holds the selected dimension's type string, parsed to Int for the reload.
     */
    private var selectedFilterName: String? = null


    /**
     * Copies the rows into the shared list and attaches a new adapter backed by it.
     */
    private fun initRecyclerView(detailData: ArrayList<ExamClassAcademicModel.ClassCompareDetailVOListBean>) {
        classCompareList.clear()
        classCompareList.addAll(detailData)
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = ClassCompareAdapter(R.layout.home_view_class_average_item, classCompareList)
    }

    /**
     * Students of the selected score item in a four-column grid; tapping one opens that student's
     * statistics.
     */
    private fun initRecycleViewScoreStudents(students: List<TotalClassStatisticsModel.CorrectStatisticsBean.DetailBean.StudentListBean>) {
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView_scores_student)
        recyclerView.layoutManager = GridLayoutManager(this, 4)
        statisticsAdapter = ScoreStudentsAdapter(students, R.layout.home_view_statistics_score_student_item)
        recyclerView.adapter = statisticsAdapter
        // The listener captures this call's list, so a rebuilt grid uses the new students.
        statisticsAdapter?.setOnItemClickListener { _, _, position ->
            openStudentStatistics(students[position].studentId)
        }
    }

    /**
     * Builds the detail tabs: three ranking tabs when detail statistics exist, plus a homework tab
     * titled with its module name.
     */
    private fun initViewPager(model: TotalClassStatisticsModel, correctResultMode: Int?) {
        val list = mutableListOf<Pair<String?, String?>>()
        // The three ranking tabs are added together or not at all.
        if (model.detailStatistics != null) {
            // The second value is a qualified class name, not data. StatisticsPagerAdapter
            // receives it with the model.
            list.add(Pair("作业明细", TotalClassStatisticsModel.DetailStatisticsBean.ScoreRankVOListBean::class.qualifiedName))
            list.add(Pair("错题排名", TotalClassStatisticsModel.DetailStatisticsBean.ProblemRankVOListBean::class.qualifiedName))
            list.add(Pair("知识点排名", TotalClassStatisticsModel.DetailStatisticsBean.KnowledgeRankVOListBean::class.qualifiedName))
        }
        if (model.homeworkStatistic != null) {
            list.add(Pair(model.homeworkStatistic.moduleName, ExamClassAcademicModel.HomeworkStatisticVOBean::class.qualifiedName))
        }
        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        viewPager.adapter = StatisticsPagerAdapter(list, model, this, correctResultMode, supportFragmentManager)
        findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(viewPager)
        val toolbarLayout = findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbarLayout)
        // With tabs, the statistics block shows and the collapsing toolbar scrolls; without them,
        // the block hides and the toolbar stays fixed.
        if (list.size > 0) {
            findViewById<LinearLayout>(R.id.ll_book_statistics).visibility = VISIBLE
            findViewById<View>(R.id.view_line).visibility = VISIBLE
            val layoutParams = toolbarLayout.layoutParams as AppBarLayout.LayoutParams
            // SCROLL_FLAG_SCROLL lets the toolbar scroll away with the detail tabs.
            // SCROLL_FLAG_NO_SCROLL below pins it when there are no tabs.
            layoutParams.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
            toolbarLayout.layoutParams = layoutParams
        } else {
            findViewById<View>(R.id.view_line).visibility = GONE
            findViewById<LinearLayout>(R.id.ll_book_statistics).visibility = GONE
            val layoutParams = toolbarLayout.layoutParams as AppBarLayout.LayoutParams
            layoutParams.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_NO_SCROLL
            toolbarLayout.layoutParams = layoutParams
        }
        // The download button appears only for workbook chapters.
        if (isWorkBook == true) {
            findViewById<TextView>(R.id.tv_export).visibility = VISIBLE
        } else {
            findViewById<TextView>(R.id.tv_export).visibility = GONE
        }
    }


    /**
     * Score item buttons; picking one moves the pie highlight and swaps the student grid below.
     */
    private fun initRecyclerViewScores(detailData: List<TotalClassStatisticsModel.CorrectStatisticsBean.DetailBean>){
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView_scores)
        // One column per score item keeps all items in a single row. GridLayoutManager rejects a
        // span count below 1, so an empty detailData still gets one column.
        recyclerView.layoutManager = GridLayoutManager(this, maxOf(detailData.size, 1))
        scoreAdapter = CorrectScoreAdapter(detailData, this, R.layout.home_view_statistics_score_item)
        recyclerView.adapter = scoreAdapter
        // Clamps a selection left from an earlier load; e.g. 3 items with position 5 gives 2, and
        // no items gives 0.
        if (pieChartPosition >= detailData.size) {
            pieChartPosition = maxOf(detailData.size - 1, 0)
        }
        // getOrNull handles an empty list, which leaves an empty grid.
        initRecycleViewScoreStudents(detailData.getOrNull(pieChartPosition)?.studentList ?: emptyList())
        // Selection flow: store the position, clamp it, re-highlight the slice, redraw the buttons
        // (the adapter was given this activity), then rebuild the student grid.
        scoreAdapter?.setOnItemClickListener { adapter, _, position ->
            pieChartPosition = position
            // Guards a position past the end by using the last item.
            if (position >= detailData.size) {
                pieChartPosition = detailData.size - 1
            }
            refreshPieHighlight()
            // Redraws every button so the selected state can follow pieChartPosition.
            adapter.notifyDataSetChanged()
            initRecycleViewScoreStudents(detailData[pieChartPosition].studentList)
        }
    }


}
