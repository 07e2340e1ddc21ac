/*
 * Shows a workbook's contents as an expandable list of chapters or papers. The user can pick one
 * entry to become the current courseware, or switch to a multi-select mode to export entries.
 * Loading goes through WorkbookViewModel: loadWorkbook reads class and subject settings, and the
 * workbookTree observer fills the adapter with chapterList for type 1 or paperList for type 2.
 * Tapping a leaf chapter or a paper stores its ids in AppSettings, posts CoursewareChangedEvent
 * and finishes. In select mode the adapter keeps check state on the model objects, and the export
 * button sends the collected ids to the view model, whose exportResult observer shares the
 * produced file. Picking another book or a search result comes back through onActivityResult and
 * reloads the list.
 */
package com.orange.note.home.ui.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.orange.note.common.AppSettings
import com.orange.note.common.base.BaseTitleActivity
import com.orange.note.common.event.CoursewareChangedEvent
import com.orange.note.common.util.CollectionUtils
import com.orange.note.common.util.FileShareUtils
import com.orange.note.common.util.ToastUtils
import com.orange.note.common.widget.EmptyView
import com.orange.note.home.R
import com.orange.note.home.http.model.WorkbookTreeModel
import com.orange.note.home.viewmodel.WorkbookViewModel
import org.greenrobot.eventbus.EventBus

/**
 * 选择作业
 */
@Route(path = "/home/workbook_select")
class WorkbookSelectActivity : BaseTitleActivity(), View.OnClickListener {

    /**
     * Marked for router injection from the extra named workbookId. Each loaded tree and each book
     * selection result overwrites it, and it is written back to AppSettings when an item is
     * chosen.
     */
    @JvmField
    @Autowired(name = "workbookId")
    var workbookId: String? = ""

    /**
     * Marked for injection the same way. 1 is read as a chapter tree and 2 as a paper list, both
     * in the tree observer and in the export handler.
     */
    @JvmField
    @Autowired(name = "workbookType")
    var workbookType: Int? = 0

    /**
     * Last loaded tree, kept so the observer can reach its chapter and paper lists.
     */
    private var workbookModel: WorkbookTreeModel? = null

    /**
     * Read once when the activity is constructed, so highlighting reflects the courseware that was
     * current at launch. -1 is used when none is stored.
     */
    private val coursewareId = AppSettings.getInt("courseware_id", -1)

    /**
     * Distinct request codes let onActivityResult tell the book picker result from the search
     * result.
     */
    private val TEXT_BOOK_REQUEST_CODE = 0x101
    private val SEARCH_REQUEST_CODE = 0x102

    private val viewModel by viewModels<WorkbookViewModel>()

    /**
     * One adapter serves all four row types. Check state lives in the model objects' selectCheck
     * fields, so it survives expand and collapse but is lost when setNewData replaces the list.
     */
    private val mAdapter = object :
        BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(null) {
        // Resolved lazily, on first bind, rather than while the activity's fields are being
        // constructed.
        val levelIndent by lazy { this@WorkbookSelectActivity.resources.getDimension(R.dimen.dp_16) }
        val childIndent by lazy { this@WorkbookSelectActivity.resources.getDimension(R.dimen.dp_20) }
        // Null until setSelectMode is first called. Binding treats null like false, but
        // setEditMode compares it with a Boolean, so the first setEditMode(false) still counts as
        // a change.
        private var selectMode: Boolean? = null

        // 100: chapter group, 103: nested chapter group, 101: chapter, 102: paper
        init {
            addItemType(
                100,
                R.layout.home_item_workbook_select_expand
            )
            addItemType(
                103,
                R.layout.home_item_workbook_select_child_expand
            )
            addItemType(
                101,
                R.layout.home_item_workbook_select_child
            )
            addItemType(102, R.layout.home_item_workbook_select_paper)
        }

        // Binds one row by its type and collects the row's tree level and check state. Indentation
        // and the checkbox are then applied in shared code after the switch. Any exception is
        // printed and the row stays partly bound.
        override fun convert(helper: BaseViewHolder, item: MultiItemEntity?) {
            var level = 1
            var selectCheck = false
            try {
                when (helper.itemViewType) {
                    101 -> {
                        helper.setText(
                            R.id.tv_content,
                            (item as WorkbookTreeModel.Chapter?)?.data?.chapterName
                        )
                        // Gives a chapter row the bottom-rounded shape when it ends a group:
                        // either the next row is a top-level group (type 100) or this is the last
                        // row. For example, in [100, 101, 101, 100] the row at index 2 gets the
                        // bottom shape and index 1 stays plain white.
                        if (helper.layoutPosition + 1 < mData.size
                            && mData[helper.layoutPosition + 1].itemType == 100
                        ) {
                            helper.itemView.setBackgroundResource(R.drawable.home_shape_workbook_select_bg_bottom)
                        } else if (mData.size == helper.layoutPosition + 1) {
                            helper.itemView.setBackgroundResource(R.drawable.home_shape_workbook_select_bg_bottom)
                        } else {
                            helper.itemView.setBackgroundColor(Color.parseColor("#ffffff"))
                        }

                        // Orange text marks the courseware that was current when this screen
                        // opened.
                        if (coursewareId == item?.data?.coursewareId) {
                            helper.setTextColor(R.id.tv_content, Color.parseColor("#FF9838"))
                        } else {
                            helper.setTextColor(R.id.tv_content, Color.parseColor("#333333"))
                        }
                        level = item?.mLevel ?: 1
                        selectCheck = item?.selectCheck ?: false
                        // Correction stats are optional. Without them both counters are hidden,
                        // which also resets rows recycled from an item that had them.
                        val coursewareCorrectVo =
                            item?.data?.coursewareCorrectVo
                        if (coursewareCorrectVo == null) {
                            helper.getView<View>(R.id.tv_pigai).visibility = View.GONE
                            helper.getView<View>(R.id.tv_dingzheng).visibility = View.GONE
                        } else {
                            // Counts show as done/total, with missing numbers shown as 0. For
                            // example, correct 3 and totalCorrect 10 display as 3/10.
                            helper.setVisible(R.id.tv_pigai, true)
                            helper.setText(
                                R.id.tv_pigai,
                                "批改：${
                                    item!!.data!!.coursewareCorrectVo!!.correct ?: 0
                                }/${item.data!!.coursewareCorrectVo!!.totalCorrect ?: 0}"
                            )
                            // The revision counter appears only when funcBoxStatus is 1; any other
                            // value hides it.
                            if (item.data!!.coursewareCorrectVo!!.funcBoxStatus == 1) {
                                helper.setVisible(R.id.tv_dingzheng, true)
                                helper.setText(
                                    R.id.tv_dingzheng,
                                    "订正：${
                                        item.data!!.coursewareCorrectVo!!.revise ?: 0
                                    }/${item.data!!.coursewareCorrectVo!!.totalRevise ?: 0}"
                                )
                            } else {
                                helper.getView<View>(R.id.tv_dingzheng).visibility = View.GONE
                            }
                        }
                    }
                    102 -> {
                        helper.setText(
                            R.id.tv_paper,
                            (item as WorkbookTreeModel.Paper?)?.name
                        )
                        // Papers compare their own coursewareId, whereas chapters compare the one
                        // inside their data object.
                        if (coursewareId == item?.coursewareId) {
                            helper.setTextColor(R.id.tv_paper, Color.parseColor("#FF9838"))
                        } else {
                            helper.setTextColor(R.id.tv_paper, Color.parseColor("#333333"))
                        }
                        if (item?.coursewareCorrectVo == null) {
                            helper.getView<View>(R.id.tv_pigai).visibility = View.GONE
                            helper.getView<View>(R.id.tv_dingzheng).visibility = View.GONE
                        } else {
                            helper.setVisible(R.id.tv_pigai, true)
                            helper.setText(
                                R.id.tv_pigai, "批改：${
                                    item!!.coursewareCorrectVo!!.correct ?: 0
                                }/${item!!.coursewareCorrectVo!!.totalCorrect ?: 0}"
                            )
                            if (item!!.coursewareCorrectVo!!.funcBoxStatus == 1) {
                                helper.setVisible(R.id.tv_dingzheng, true)
                                helper.setText(
                                    R.id.tv_dingzheng,
                                    "订正：${
                                        item!!.coursewareCorrectVo!!.revise ?: 0
                                    }/${
                                        item?.coursewareCorrectVo?.totalRevise ?: 0}"
                                )
                            } else {
                                helper.getView<View>(R.id.tv_dingzheng).visibility = View.GONE
                            }
                        }
                        // Papers keep the default level 1, and their padding is skipped below.
                        selectCheck = item?.selectCheck ?: false
                    }
                    100 -> {
                        helper.setText(
                            R.id.tv_title,
                            (item as WorkbookTreeModel.Chapter?)?.data?.chapterName
                        )
                        val imageView = helper.getView<ImageView>(R.id.iv_arrow)
                        // An expanded group flips the arrow and uses a top-rounded shape. Its
                        // child rows follow it and the last child gets a bottom-rounded shape, so
                        // together they look like one card. A collapsed group is drawn as a single
                        // fully rounded card.
                        if (item?.mExpandable == true) {
                            imageView.rotation = 180f
                            helper.itemView.setBackgroundResource(R.drawable.home_shape_workbook_select_bg_top)
                        } else {
                            imageView.rotation = 0f
                            helper.itemView.setBackgroundResource(R.drawable.common_shape_white_r8_bg)
                        }
                        level = item?.mLevel ?: 1
                        selectCheck = item?.selectCheck ?: false
                    }
                    103 -> {
                        helper.setText(
                            R.id.tv_title,
                            (item as WorkbookTreeModel.Chapter?)?.data?.chapterName
                        )
                        val imageView = helper.getView<ImageView>(R.id.iv_arrow)
                        if (item?.mExpandable == true) {
                            imageView.rotation = 180f
                        } else {
                            imageView.rotation = 0f
                        }
                        // Nested groups sit inside the parent's card, so they stay square and
                        // white whether expanded or not.
                        helper.itemView.setBackgroundColor(Color.parseColor("#ffffff"))
                        level = item?.mLevel ?: 1
                        selectCheck = item?.selectCheck ?: false
                    }
                }

                // Indentation grows by childIndent for each level below 1. Outside select mode
                // levelIndent is added on top; in select mode the visible checkbox takes that
                // space instead. For example, a level-3 row outside select mode gets 2 ×
                // childIndent + levelIndent pixels, and only 2 × childIndent in select mode.
                if (helper.itemViewType != 102) {
                    helper.itemView.setPadding(
                        ((level - 1) * childIndent
                                + (if (selectMode == true) 0f else levelIndent)).toInt(), 0, 0, 0
                    )
                }

                // The checkbox is set on every bind because rows are recycled between items with
                // different states.
                val checkImageView = helper.getView<ImageView>(R.id.iv_check)
                if (selectMode == true) {
                    checkImageView.visibility = View.VISIBLE
                    checkImageView.setImageResource(
                        if (selectCheck) R.drawable.home_icon_cb_square_check else
                            R.drawable.home_icon_cb_square_normal
                    )
                } else {
                    checkImageView.visibility = View.GONE
                }
                // A new listener is attached on each bind so it captures this row's current item.
                checkImageView.setOnClickListener {
                    try {
                        if (helper.itemViewType == 102) {
                            (item as WorkbookTreeModel.Paper?)?.selectCheck =
                                    item?.selectCheck != true
                        } else {
                            // Checking or unchecking a chapter applies the new state to its whole
                            // subtree, then re-evaluates each ancestor.
                            val checked = (item as WorkbookTreeModel.Chapter?)?.selectCheck != true
                            setChapterSelected(item, checked)
                            updateParentSelection(item, checked)
                        }
                        // The whole list is redrawn because rows other than this one may have
                        // changed. The select-all flag is then recomputed over every entry
                        // currently in the list, including expanded children.
                        notifyDataSetChanged()
                        this@WorkbookSelectActivity.selectAll = isAllSelected(data)
                        this@WorkbookSelectActivity.updateSelectionText()
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }

                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Applies the state to each root chapter (parentId 0 or null) and its subtree, and to
        // every paper. Non-root chapters are reached through their roots, so collapsed children
        // are covered too.
        fun selectAll(select: Boolean) {
            data?.forEach {
                if (it is WorkbookTreeModel.Chapter && (it.parentId == 0 || it.parentId == null)) {
                    setChapterSelected(it, select)
                } else if (it is WorkbookTreeModel.Paper) {
                    it.selectCheck = select
                }
            }
            notifyDataSetChanged()
        }

        // A null state counts as unchecked. Recursion follows childList, so every chapter below
        // this one gets the same value.
        private fun setChapterSelected(chapter: WorkbookTreeModel.Chapter?, selected: Boolean?) {
            if (chapter == null) {
                return
            }
            chapter.selectCheck = selected == true
            chapter.childList?.forEach { child ->
                setChapterSelected(child, selected)
            }
        }

        // Walks up by parentId, looking the parent up among the rows currently in the list. It
        // stops at a root (0 or null) or when the parent row is not present. When checking, a
        // parent becomes checked only if all its children are checked; when unchecking, every
        // ancestor found is cleared. For example, unchecking one of three checked siblings clears
        // the parent and then the grandparent.
        private fun updateParentSelection(chapter: WorkbookTreeModel.Chapter?, selected: Boolean?) {
            val parentId = chapter?.parentId ?: return
            if ((parentId == 0)) {
                return
            }
            val parent = data.firstOrNull {
                (it as? WorkbookTreeModel.Chapter)?.id == parentId
            } as WorkbookTreeModel.Chapter? ?: return
            if (selected == true) {
                parent.selectCheck = isAllSelected(parent.childList) == true
            } else {
                parent.selectCheck = false
            }
            updateParentSelection(parent, selected)
        }

        // Null or empty input gives false, so an empty list never counts as all selected. Entries
        // that are neither chapters nor papers do not block the result.
        private fun isAllSelected(items: List<MultiItemEntity>?): Boolean {
            if (CollectionUtils.isCollectionEmpty(items)) {
                return false
            }
            return items?.all { item ->
                when (item) {
                    is WorkbookTreeModel.Chapter -> item.selectCheck
                    is WorkbookTreeModel.Paper -> item.selectCheck
                    else -> true
                }
            } == true
        }

        // Starts only from roots and top-level papers, so children that also appear as rows after
        // expansion are not counted twice. Top-level papers contribute their coursewareId; entries
        // reached inside chapters contribute their id.
        fun getSelectedIds(): List<Int?> {
            val selectedIds = mutableListOf<Int?>()
            data.forEach { item ->
                if (item is WorkbookTreeModel.Chapter && (item.parentId == 0 || item.parentId == null)) {
                    collectSelectedIds(item, selectedIds)
                } else if (item is WorkbookTreeModel.Paper && item.selectCheck) {
                    selectedIds.add(item.coursewareId)
                }
            }
            return selectedIds
        }

        // A leaf chapter (type 101) or a paper adds its own id when checked and stops there. Group
        // types (100, 103) add nothing themselves and only recurse, so checking a group exports
        // its leaves.
        private fun collectSelectedIds(
            item: MultiItemEntity?,
            selectedIds: MutableList<Int?>
        ) {
            if (item == null) {
                return
            }
            if (item.getItemType() == 102) {
                val paper = item as WorkbookTreeModel.Paper
                if (paper.selectCheck) {
                    selectedIds.add(paper.id)
                }
                return
            }
            if (item.getItemType() == 101) {
                val chapter = item as WorkbookTreeModel.Chapter
                if (chapter.selectCheck) {
                    selectedIds.add(chapter.id)
                }
                return
            }
            (item as WorkbookTreeModel.Chapter).childList?.forEach {
                collectSelectedIds(it, selectedIds)
            }
        }

        // Uses the same walk as getSelectedIds. For example, one root group with two checked
        // leaves plus one checked top-level paper counts 3.
        fun countSelectedItems(): Int {
            var count = 0
            data.forEach { item ->
                if ((item is WorkbookTreeModel.Chapter) && (item.parentId == 0 || item.parentId == null)) {
                    count += countSelected(item)
                } else if (item is WorkbookTreeModel.Paper) {
                    count += countSelected(item)
                }
            }
            return count
        }

        // A group counts the sum of its children; a group with a null childList counts 0.
        private fun countSelected(item: MultiItemEntity?): Int {
            if (item == null) {
                return 0
            }
            if (item.getItemType() == 102) {
                return if ((item as WorkbookTreeModel.Paper).selectCheck) 1 else 0
            }
            if (item.getItemType() == 101) {
                return if ((item as WorkbookTreeModel.Chapter).selectCheck) 1 else 0
            }
            return (item as WorkbookTreeModel.Chapter).childList?.sumOf { child ->
                countSelected(child)
            } ?: 0
        }

        // Entering select mode always starts with nothing checked. Leaving it keeps the checks but
        // hides the checkboxes.
        fun setSelectMode(enabled: Boolean) {
            selectMode = enabled
            if (enabled == true) {
                selectAll(false)
            }
            notifyDataSetChanged()
        }

        fun getSelectMode(): Boolean? {
            return selectMode
        }
    }

    /**
     * Tracks whether everything is checked. The title menu flips it, and each checkbox tap
     * recomputes it.
     */
    private var selectAll = false

    /**
     * Call this after every selection change so the title toggle text and the selected count in
     * the bottom bar stay in step.
     */
    private fun updateSelectionText() {
        menuView.text = if (selectAll) "取消全选" else "全选"
        findViewCached<TextView>(R.id.tv_export)?.text =
            "已选（${mAdapter.countSelectedItems()}）"
    }

    /**
     * Shows the loading indicator that the workbookTree observer hides. A non-positive id or type
     * is sent as null; for example, workbookId "0" and workbookType 0 both become null.
     */
    private fun loadWorkbook() {
        showLoading()
        val schoolYearId = AppSettings.getString("schoolYearId")
        val gradeId = AppSettings.getString("grade_id")
        val classId = AppSettings.getString("class_id")
        val subjectId = AppSettings.getString("subject_id")
        viewModel.loadWorkbookTree(
            if (TextUtils.isEmpty(workbookId) || (workbookId?.toInt() ?: 0) <= 0) null else workbookId,
            if ((workbookType ?: 0) <= 0) null else workbookType,
            schoolYearId,
            gradeId,
            classId,
            subjectId,
            coursewareId
        )
    }

    /**
     * Wires the list, item taps, the select-all menu and the export controls, then starts the
     * first load.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        findViewCached<RecyclerView>(R.id.recycler_view)?.layoutManager =
            LinearLayoutManager(this)
        findViewCached<RecyclerView>(R.id.recycler_view)?.adapter = mAdapter
        mAdapter.setEmptyView(EmptyView(this))

        mAdapter.setOnItemClickListener { quickAdapter, view, position ->
            try {
                // In select mode a tap on a leaf chapter does nothing. Outside it, chapters whose
                // data marks them as not a leaf show a toast instead of opening.
                if (quickAdapter.getItemViewType(position) == 101) {
                    if (mAdapter.getSelectMode() == true) {
                        return@setOnItemClickListener
                    }
                    val chapter = mAdapter.data[position] as WorkbookTreeModel.Chapter?
                    val notLeaf = chapter?.data?.leaf == false
                    if (notLeaf) {
                        ToastUtils.showMessage(this@WorkbookSelectActivity, "不支持查看")
                        return@setOnItemClickListener
                    }
                    // The choice is handed back by storing these settings and posting
                    // CoursewareChangedEvent. Nothing is returned through an activity result.
                    chapter?.data?.let {
                        AppSettings.putInt("courseware_id", it.coursewareId)
                        AppSettings.putString("courseware_name", it.chapterName)
                        AppSettings.putInt("chapter_id", it.chapterId)
                        AppSettings.putInt("workbook_type", workbookType)
                        AppSettings.putString("workbook_id", workbookId)
                        EventBus.getDefault().post(CoursewareChangedEvent())
                        finish()
                    }
                } else if (quickAdapter.getItemViewType(position) == 103) {
                    // A group row of either kind only expands or collapses; the adapter inserts or
                    // removes the child rows after this position.
                    val chapter = mAdapter.data[position] as WorkbookTreeModel.Chapter?
                    chapter?.let {
                        if (it.isExpanded) {
                            mAdapter.collapse(position)
                        } else {
                            mAdapter.expand(position)
                        }
                    }
                } else if (quickAdapter.getItemViewType(position) == 100) {
                    val chapter = mAdapter.data[position] as WorkbookTreeModel.Chapter?
                    chapter?.let {
                        if (it.isExpanded) {
                            mAdapter.collapse(position)
                        } else {
                            mAdapter.expand(position)
                        }
                    }
                } else if (quickAdapter.getItemViewType(position) == 102) {
                    if (mAdapter.getSelectMode() == true) {
                        return@setOnItemClickListener
                    }
                    val paper = mAdapter.data[position] as WorkbookTreeModel.Paper?
                    paper?.let {
                        AppSettings.putInt("courseware_id", it.coursewareId)
                        AppSettings.putString("courseware_name", it.name)
                        // A paper has no chapter, so chapter_id is stored as an empty string.
                        AppSettings.putString("chapter_id", "")
                        AppSettings.putInt("workbook_type", workbookType)
                        AppSettings.putString("workbook_id", workbookId)
                        EventBus.getDefault().post(CoursewareChangedEvent())
                        finish()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // The menu view serves as the select-all toggle; setEditMode decides when it is shown.
        menuView.setTextColor(Color.parseColor("#FF9838"))
        menuView.setOnClickListener {
            selectAll = !selectAll
            mAdapter.selectAll(selectAll)
            updateSelectionText()
        }

        findViewCached<ImageView>(R.id.iv_export)?.setOnClickListener(this)
        findViewCached<TextView>(R.id.tv_export)?.setOnClickListener(this)
        findViewCached<CardView>(R.id.cv_contain_work)?.setOnClickListener(this)
        // Called after the adapter and its empty view are attached, so the first result has a list
        // to fill.
        loadWorkbook()
    }

    override fun getTitleText(): String {
        return "选择作业"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both observers first hide the loading indicator shown by loadWorkbook or by the export
        // click.
        viewModel.exportResult.observe(this) { result ->
            hideLoading()
            // With no error, edit mode is left and the file path carried in data is passed to
            // FileShareUtils for sharing. Otherwise the error message is shown as a toast.
            result?.error.let {
                if (it == null) {
                    setEditMode(false)
                    FileShareUtils.shareFile(this@WorkbookSelectActivity, result?.data as String)
                } else {
                    ToastUtils.showMessage(
                        this@WorkbookSelectActivity,
                        it.message
                    )
                }
            }
        }
        viewModel.workbookTree.observe(this) { result ->
            try {
                hideLoading()
                workbookModel = result?.data
                // The header shows the loaded book's name, or 请选择书籍 when no data came back.
                findViewCached<TextView>(R.id.tv_work_name)?.text = result?.data?.workbookName
                    ?: "请选择书籍"
                // The server's id and type replace the injected values, so later exports and item
                // taps use the loaded book.
                workbookId = result?.data?.workbookId?.toString()
                workbookType = result?.data?.type
                result?.error.let {
                    if (it == null) {
                        if (result?.data == null) {
                            mAdapter.setNewData(null)
                        } else {
                            // A type other than 1 or 2 leaves the list as it was.
                            when (workbookType) {
                                1 -> {
                                    mAdapter.setNewData(workbookModel?.chapterList)
                                    // only the first expanded chapter is expanded again
                                    run expandFirst@{
                                        // Clearing isExpanded first lets expand treat the chapter
                                        // as collapsed, so it inserts the children. The returned
                                        // tree can already carry the flag set.
                                        workbookModel?.chapterList?.forEachIndexed { idx, item ->
                                            if (item.isExpanded) {
                                                item.isExpanded = false
                                                mAdapter.expand(idx)
                                                return@expandFirst
                                            }
                                        }
                                    }
                                }
                                2 -> {
                                    mAdapter.setNewData(workbookModel?.paperList)
                                }
                            }
                        }
                        // setEditMode(false) returns false when the screen is already out of edit
                        // mode; only then is the export icon updated here, since the switch
                        // updates it itself. On the first load selectMode is still null, so the
                        // switch runs and sets up the title bar.
                        if (!setEditMode(false)) {
                            findViewCached<ImageView>(R.id.iv_export)?.visibility =
                                if (mAdapter.data.isEmpty()) View.GONE else View.VISIBLE
                        }
                    } else {
                        ToastUtils.showMessage(
                            this@WorkbookSelectActivity,
                            it.message
                        )
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onClick(v: View?) {
        try {
            when (v?.id) {
                R.id.cv_contain_work -> {
                    // Changing book is ignored while selecting.
                    if (mAdapter.getSelectMode() == true) {
                        return
                    }
                    ARouter.getInstance().build("/home/text_book_select")
                        .withString("workbookId", workbookId)
                        .navigation(this@WorkbookSelectActivity, TEXT_BOOK_REQUEST_CODE)
                }
                R.id.tv_export -> {
                    // Ids come from the adapter's tree walk. With none selected, a toast is shown
                    // and nothing is sent.
                    val selectedIds = mAdapter.getSelectedIds()
                    if (CollectionUtils.isCollectionEmpty(selectedIds)) {
                        ToastUtils.showMessage(this@WorkbookSelectActivity, "请选择要导出的课时")
                        return
                    }
                    val classId = AppSettings.getInt("class_id", 0)
                    // Type 1 exports by paper ids with the class id. Type 2 exports by workbook
                    // and also passes the school year. Any other type sends nothing and shows no
                    // loading indicator.
                    when (workbookType) {
                        1 -> {
                            showLoading()
                            viewModel.exportPaperByIds(classId, selectedIds)
                        }
                        2 -> {
                            showLoading()
                            val schoolYearId = AppSettings.getStringOrDefault("schoolYearId", "")
                            viewModel.exportWorkbook(classId, schoolYearId, selectedIds)
                        }
                    }
                }
                R.id.iv_export -> {
                    // Only enters edit mode. Leaving it happens through back, the close icon or a
                    // successful export.
                    setEditMode(true)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Both results carry workbookId, type and workbookName extras. A missing type reads as 0,
     * which loadWorkbook then sends as null.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            if (requestCode == SEARCH_REQUEST_CODE) {
                if (resultCode == RESULT_OK) {
                    // A finish flag from search closes this screen as well.
                    if (data?.getBooleanExtra("finish", false) == true) {
                        finish()
                    } else {
                        data?.extras?.run {
                            workbookId = getString("workbookId")
                            workbookType = getInt("type")
                            findViewCached<TextView>(R.id.tv_work_name)?.text =
                                getString("workbookName")
                            loadWorkbook()
                        }
                    }
                }
            } else if (requestCode == TEXT_BOOK_REQUEST_CODE) {
                // Handled whenever extras are present. When the picker forwards a search result
                // (fromSearch), the same finish-or-reload rule as for search applies.
                data?.extras?.let {
                    if (it.getBoolean("fromSearch", false)) {
                        if (data?.getBooleanExtra("finish", false) == true) {
                            finish()
                        } else {
                            data?.extras?.run {
                                workbookId = getString("workbookId")
                                workbookType = getInt("type")
                                findViewCached<TextView>(R.id.tv_work_name)?.text =
                                    getString("workbookName")
                                loadWorkbook()
                            }
                        }
                    } else {
                        workbookId = it.getString("workbookId")
                        workbookType = it.getInt("type")
                        findViewCached<TextView>(R.id.tv_work_name)?.text =
                            it.getString("workbookName")
                        loadWorkbook()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Does nothing and returns false when already in the requested mode, so callers can tell
     * whether a switch happened. Entering hides the export icon, turns the back icon into a close
     * icon, and shows the select-all menu and bottom bar. Leaving restores the back arrow and
     * search icon and hides the bottom bar.
     */
    private fun setEditMode(editMode: Boolean): Boolean {
        if (mAdapter.getSelectMode() == editMode) {
            return false
        }
        if (editMode) {
            findViewCached<ImageView>(R.id.iv_export)?.visibility = View.GONE
            titleBar.backIcon.setImageResource(R.drawable.common_icon_close)
            menuContainer.visibility = View.VISIBLE
            titleBar.rightMenuImageView.visibility = View.GONE
            menuView.visibility = View.VISIBLE
            findViewCached<LinearLayout>(R.id.ll_bottom)?.visibility = View.VISIBLE
            selectAll = false
            // All checks are cleared before the count is shown, so the bottom bar starts at zero.
            mAdapter.setSelectMode(true)
            updateSelectionText()
        } else {
            findViewCached<ImageView>(R.id.iv_export)?.visibility =
                if (mAdapter.data.isEmpty()) View.GONE else View.VISIBLE
            titleBar.backIcon.setImageResource(R.drawable.common_cg_toolbar_back)
            titleBar.rightMenuImageView.visibility = View.VISIBLE
            titleBar.rightMenuImageView.setImageResource(R.drawable.home_icon_search)
            menuContainer.visibility = View.VISIBLE
            menuView.visibility = View.GONE
            findViewCached<LinearLayout>(R.id.ll_bottom)?.visibility = View.GONE
            mAdapter.setSelectMode(false)
        }
        return true
    }

    /**
     * Back first leaves edit mode; only a second back closes the screen.
     */
    override fun onBack() {
        if (setEditMode(false)) {
            return
        }
        super.onBack()
    }

    /**
     * The system back button follows the same rule.
     */
    override fun onBackPressed() {
        if (setEditMode(false)) {
            return
        }
        super.onBackPressed()
    }

    /**
     * The search result returns through SEARCH_REQUEST_CODE.
     */
    override fun onMenuClick() {
        super.onMenuClick()
        ARouter.getInstance().build("/home/text_book_search")
            .navigation(this@WorkbookSelectActivity, SEARCH_REQUEST_CODE)
    }

    override fun getLayoutId2(): Int = R.layout.home_activity_workbook_select

    /**
     * Null lookups are not cached, so a missing view is searched again on every call. Cached views
     * stay until clearViewCache runs.
     */
    private val viewCache = mutableMapOf<Int, View>()
    fun clearViewCache() {
        viewCache.clear()
    }

    fun <T : View?> findViewCached(viewId: Int): T? {
        var view = viewCache[viewId]
        if (view == null) {
            view = findViewById(viewId)
            if (view != null) {
                viewCache[viewId] = view
            }
        }

        // Unchecked cast: the caller's type parameter must match the view's real class, or a
        // ClassCastException is raised where the result is used.
        return view as T
    }

}
