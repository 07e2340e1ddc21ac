/*
 * Searches one workbook, passed in through the router, and lets the user pick a paper or a leaf
 * chapter from it. Search history comes from SearchViewModel and is shown as wrapping chips.
 * Submitting a keyword calls viewModel.search. On success the observer reloads history and calls
 * showSearchResults, which filters workbookTreeModel locally using the shared searchKeyword field.
 * If the model has a paperList, the result is a flat list; otherwise it is an expandable chapter
 * tree. Choosing a row writes the selection into AppSettings, posts CoursewareChangedEvent, sets
 * RESULT_OK and finishes.
 */
package com.orange.note.home.ui.activity

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.orange.note.common.AppSettings
import com.orange.note.common.base.BaseActivity
import com.orange.note.common.event.CoursewareChangedEvent
import com.orange.note.common.util.ToastUtils
import com.orange.note.common.widget.CommonDialog
import com.orange.note.common.widget.EmptyView
import com.orange.note.common.widget.MyFlexboxLayoutManager
import com.orange.note.home.R
import com.orange.note.home.http.model.WorkbookTreeModel
import com.orange.note.home.http.model.WorkbookTreeModel.Chapter
import com.orange.note.home.http.model.WorkbookTreeModel.Paper
import com.orange.note.home.ui.adapter.HistoryAdapter
import com.orange.note.home.viewmodel.SearchViewModel
import kotlinx.android.synthetic.main.home_activity_workbook_search.*
import org.greenrobot.eventbus.EventBus

@Route(path = "/home/work_book_search")
class WorkbookSearchActivity : BaseActivity(), View.OnClickListener, TextWatcher,
    OnItemClickListener {

    //当前作业本
    @Autowired
    @JvmField
    var workbookTreeModel: WorkbookTreeModel? = null

    /**
     * Written unchanged into AppSettings under "workbook_id" when a paper or chapter is picked.
     */
    @Autowired(name = "workbookId")
    @JvmField
    var workbookId: String = ""

    /**
     * Nullable and passed to AppSettings.putInt as-is when a selection is saved.
     */
    @Autowired(name = "workbookType")
    @JvmField
    var workbookType: Int? = 0

    /**
     * Read once when the activity object is built, falling back to -1. Each paper or leaf row
     * compares its own coursewareId with this value to colour the current selection.
     */
    private val coursewareId: Int? = AppSettings.getIntOrDefault("courseware_id", -1)
    /**
     * Null or empty means "no filter". The search button and history clicks set it, and
     * showSearchResults reads it.
     */
    private var searchKeyword: String? = null

    override fun getLayoutId(): Int {
        return R.layout.home_activity_workbook_search
    }

    /**
     * historyAdapter is lateinit, so it must be assigned here before any history observer from
     * onCreate touches it.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        close_button.setOnClickListener(this)
        edit_search.addTextChangedListener(this)
        clear_history_button.setOnClickListener(this)
        search_button.setOnClickListener(this)
        clear_history_button.setOnClickListener(this)
        edit_search.setOnClickListener(this)


        // Gaining focus switches to the history page but, unlike a click, leaves rv_chapter as it
        // was.
        edit_search.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                empty_layout.visibility = View.GONE
                search_page_layout.visibility = View.VISIBLE
            }
        }

        // The keyboard's search action reuses the search button's onClick path, so both behave
        // identically. Returning false for other actions leaves them to the default handling.
        edit_search.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search_button.callOnClick()
                return@setOnEditorActionListener true
            } else {
                return@setOnEditorActionListener false
            }
        }
        // Results use a vertical list, while history chips use a flexbox manager so they wrap
        // across lines.
        rv_chapter.layoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = MyFlexboxLayoutManager(this)
        historyAdapter = HistoryAdapter()
        recyclerView.adapter = historyAdapter
        historyAdapter.onItemClickListener = this
    }

    override fun onClick(v: View?) {

        when (v?.id) {
            R.id.close_button -> {
                finish()
            }
            R.id.edit_search -> {
                empty_layout.visibility = View.GONE
                rv_chapter.visibility = View.GONE
                search_page_layout.visibility = View.VISIBLE
            }
            // A blank query never reaches the view model. For example, "  " trims to "", which
            // clears searchKeyword and shows the whole unfiltered workbook immediately.
            R.id.search_button -> {
                val keyword = edit_search.text.toString().trim()
                if (TextUtils.isEmpty(keyword)) {
                    searchKeyword = null
                    showSearchResults()
                    return
                }
                // The keyword is stored before the search call so that showSearchResults, run from
                // the searchResult observer, filters with it. The loading indicator is hidden in
                // that observer.
                showLoading()
                searchKeyword = keyword
                viewModel.search(keyword)
            }

            // Only confirming the dialog clears history; the outcome arrives later through
            // deleteResult.
            R.id.clear_history_button -> {
                val commonDialog =
                    CommonDialog(this@WorkbookSearchActivity, "删除", "确定清除历史搜索？", "取消", "确定")
                commonDialog.setListener(object : CommonDialog.ConfirmCallback {
                    override fun onConfirm() {
                        viewModel.clearAllHistory()
                    }

                    override fun onCancel() {

                    }
                })
                commonDialog.show()
            }
        }
    }

    private lateinit var historyAdapter: HistoryAdapter

    /**
     * The view model is scoped to this activity through the viewModels() delegate.
     */
    private val viewModel: SearchViewModel by viewModels()

    /**
     * Used when the workbook has a flat paperList. Unlike the type-102 rows of mAdapter, it always
     * uses the base text colour and never marks the current courseware.
     */
    private val paperAdapter =
        object : BaseQuickAdapter<WorkbookTreeModel.Paper, BaseViewHolder>(
            R.layout.home_item_workbook_select_paper,
            null
        ) {
            override fun convert(helper: BaseViewHolder, item: WorkbookTreeModel.Paper?) {
                val view = helper.getView<View>(R.id.tv_paper) as TextView
                view.text = item?.name

                helper.setTextColor(R.id.tv_paper, Color.parseColor("#333333"))
                // Progress badges are hidden when there is no coursewareCorrectVo. Otherwise
                // tv_pigai shows correct/totalCorrect with missing counts printed as 0; for
                // example, correct 3 with a null total gives "批改：3/0".
                if (item?.coursewareCorrectVo == null) {
                    helper.getView<View>(R.id.tv_pigai).visibility = View.GONE
                    helper.getView<View>(R.id.tv_dingzheng).visibility = View.GONE
                } else {
                    helper.setVisible(R.id.tv_pigai, true)
                    helper.setText(
                        R.id.tv_pigai,
                        "批改：${item.coursewareCorrectVo?.correct ?: 0}/${item.coursewareCorrectVo?.totalCorrect
                            ?: 0}"
                    )

                    // The correction badge appears only when funcBoxStatus is exactly 1; a null
                    // status hides it too.
                    if (item.coursewareCorrectVo?.funcBoxStatus != 1) {
                        helper.getView<View>(R.id.tv_dingzheng).visibility = View.GONE
                    } else {
                        helper.setVisible(R.id.tv_dingzheng, true)
                        helper.setText(
                            R.id.tv_dingzheng,
                            "订正：${item.coursewareCorrectVo?.revise ?: 0}/${item.coursewareCorrectVo?.totalRevise
                                ?: 0}"
                        )
                    }

                }
            }
        }

    /**
     * Multi-type adapter for the chapter tree. Types 100 and 103 are expandable headers with an
     * arrow, and 101 is a selectable chapter. Type 102 paper rows are also handled in convert.
     */
    private val mAdapter =
        object : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(null) {

            // Lazy because property initializers run while the activity is constructed, when
            // resources cannot yet be read; the first bind resolves the dimension.
            val basePadding: Float by lazy {
                resources.getDimension(R.dimen.dp_16)
            }

            val levelIndent: Float by lazy {
                resources.getDimension(R.dimen.dp_20)
            }

            // Maps each view type to its row layout.
            init {

                addItemType(100, R.layout.home_item_workbook_select_expand)/*一级目录*/
                addItemType(103, R.layout.home_item_workbook_select_child_expand)

                addItemType(101, R.layout.home_item_workbook_select_child)
            }


            // Each branch sets level from the item's mLevel, defaulting to 1. Any exception during
            // binding is printed and the row stays partly bound instead of crashing the list.
            override fun convert(helper: BaseViewHolder, item: MultiItemEntity?) {

                try {

                    //多级分层
                    var level = 1
                    when (helper.itemViewType) {
                        // A top-level header whose mExpandable is true gets a rotated arrow and a
                        // top-rounded background; otherwise it gets a flat arrow and a fully
                        // rounded card.
                        100 -> {//目录
                            item as Chapter?
                            helper.setText(R.id.tv_title, item?.data?.chapterName)

                            val arrow = helper.getView<ImageView>(R.id.iv_arrow)
                            if (item != null && item.mExpandable) {
                                arrow.rotation = 180f
                                helper.itemView.setBackgroundResource(
                                    R.drawable.home_shape_workbook_select_bg_top
                                )
                            } else {
                                arrow.rotation = 0f
                                helper.itemView.setBackgroundResource(R.drawable.common_shape_white_r8_bg)
                            }
                            level = item?.mLevel ?: 1
                        }
                        101 -> {//章节
                            item as Chapter?
                            helper.setText(R.id.tv_content, item?.data?.chapterName)
                            // Gives a row the bottom-rounded shape when the next row is a
                            // top-level header or the row is last, closing the group's card. For
                            // example, with types [100, 101, 101, 100], position 2 is followed by
                            // 100, so it gets the bottom shape. layoutPosition is used directly as
                            // an index into mData.
                            if (mData.size > (helper.layoutPosition + 1) && mData[helper.layoutPosition + 1].itemType == 100) {
                                helper.itemView.setBackgroundResource(R.drawable.home_shape_workbook_select_bg_bottom)
                            } else if (mData.size == (helper.layoutPosition + 1)) {
                                helper.itemView.setBackgroundResource(R.drawable.home_shape_workbook_select_bg_bottom)

                            } else {
                                helper.itemView.setBackgroundColor(Color.parseColor("#ffffff"))
                            }
                            // Highlights the chapter whose coursewareId equals the one saved in
                            // AppSettings.
                            if (coursewareId == item?.data?.coursewareId) {
                                helper.setTextColor(R.id.tv_content, Color.parseColor("#FF9838"))
                            } else {
                                helper.setTextColor(R.id.tv_content, Color.parseColor("#333333"))
                            }
                            level = item?.mLevel ?: 1

                            if (item?.data?.coursewareCorrectVo == null) {
                                helper.getView<View>(R.id.tv_pigai).visibility = View.GONE
                                helper.getView<View>(R.id.tv_dingzheng).visibility = View.GONE

                            } else {
                                helper.setVisible(R.id.tv_pigai, true)
                                helper.setText(
                                    R.id.tv_pigai,
                                    "批改：${item?.data?.coursewareCorrectVo?.correct ?: 0}/${item?.data?.coursewareCorrectVo?.totalCorrect
                                        ?: 0}"
                                )

                                if (item?.data?.coursewareCorrectVo?.funcBoxStatus != 1) {
                                    helper.getView<View>(R.id.tv_dingzheng).visibility = View.GONE
                                } else {
                                    helper.setVisible(R.id.tv_dingzheng, true)
                                    helper.setText(
                                        R.id.tv_dingzheng,
                                        "订正：${item?.data?.coursewareCorrectVo?.revise ?: 0}/${item?.data?.coursewareCorrectVo?.totalRevise
                                            ?: 0}"
                                    )
                                }

                            }

                        }
                        // Nested header: the arrow follows mExpandable, but the background stays
                        // plain so it sits inside the parent card.
                        103 -> {//目录
                            item as Chapter?
                            helper.setText(R.id.tv_title, item?.data?.chapterName)
                            val arrow = helper.getView<ImageView>(R.id.iv_arrow)

                            if (item != null && item.mExpandable) {
                                arrow.rotation = 180f
                            } else {
                                arrow.rotation = 0f
                            }
                            helper.itemView.setBackgroundColor(Color.parseColor("#ffffff"))
                            level = item?.mLevel ?: 1
                        }
                        // Paper rows get the same highlight and badge rules as chapter rows.
                        102 -> {//试卷
                            item as Paper?
                            helper.getView<TextView>(R.id.tv_paper).text = item?.name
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
                                    R.id.tv_pigai,
                                    "批改：${item?.coursewareCorrectVo?.correct ?: 0}/${item?.coursewareCorrectVo?.totalCorrect
                                        ?: 0}"
                                )

                                if (item?.coursewareCorrectVo?.funcBoxStatus != 1) {
                                    helper.getView<View>(R.id.tv_dingzheng).visibility = View.GONE
                                } else {
                                    helper.setVisible(R.id.tv_dingzheng, true)
                                    helper.setText(
                                        R.id.tv_dingzheng,
                                        "订正：${item?.coursewareCorrectVo?.revise ?: 0}/${item?.coursewareCorrectVo?.totalRevise
                                            ?: 0}"
                                    )
                                }

                            }

                        }
                    }

                    // 添加缩进
                    if (helper.itemViewType != 102) {
                        // Headers and chapters indent by depth: level 1 gets dp_16 and level 3
                        // gets dp_16 + 2 × dp_20. Top, right and bottom padding are set to 0, and
                        // paper rows keep their layout padding.
                        val padding = basePadding + (level - 1) * levelIndent
                        helper.itemView.setPadding(padding.toInt(), 0, 0, 0)
                    }
                    // The check mark is hidden for every row type in this screen.
                    helper.getView<ImageView>(R.id.iv_check).visibility = View.GONE

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

    /**
     * Observers are registered after super.onCreate, and history is requested once at the end.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 观察历史记录数据
        viewModel.historyList.observe(this) { result ->
            when {
                // On error a toast is shown; when there is no error but data is null, the list
                // stays unchanged.
                result.error != null -> ToastUtils.showMessage(this, result.error?.message)
                else -> {
                    // Replaces the list contents rather than appending, so repeated loads do not
                    // duplicate chips.
                    result.data?.let { histories ->
                        historyAdapter.data.clear()
                        historyAdapter.addData(histories)
                        historyAdapter.notifyDataSetChanged()
                    }
                }
            }
        }

        // On success the chips are cleared locally, with no reload from the view model.
        viewModel.deleteResult.observe(this) { result ->
            when {
                result.error != null -> ToastUtils.showMessage(this, result.error?.message)
                else -> {
                    historyAdapter.data.clear()
                    historyAdapter.notifyDataSetChanged()
                }
            }
        }

        // hideLoading runs on both paths. result.data is never read: success only triggers a
        // history reload, so the new keyword can appear, and then a local filter of
        // workbookTreeModel.
        viewModel.searchResult.observe(this) { result ->
            hideLoading()
            when {
                result.error != null -> ToastUtils.showMessage(this, result.error?.message)
                else -> {
                    viewModel.loadHistory()
                    empty_layout.visibility = View.GONE
                    search_page_layout.visibility = View.GONE
                    showSearchResults()
                }
            }
        }

        // 加载历史记录
        viewModel.loadHistory()
    }

    /**
     * Tapping a chip fills the box, puts the cursor at the end and runs the same search as the
     * button.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        val item = historyAdapter.getItem(position)
        if (item != null) {
            edit_search.setText(item.content)
            edit_search.setSelection(edit_search.text.toString().length)
            showLoading()
            viewModel.search(item.content)
            searchKeyword = item.content
        }
    }

    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    /**
     * rv_chapter becomes visible even when workbookTreeModel is null; in that case it returns
     * early and keeps any previous adapter.
     */
    private fun showSearchResults() {
        rv_chapter.visibility = View.VISIBLE
        val model = workbookTreeModel ?: return
        // Paper matching is a case-sensitive substring test; papers with a null name are dropped
        // whenever a keyword is set.
        if (model.paperList != null) {
            // 试卷列表
            val papers = model.paperList?.filter { paper ->
                TextUtils.isEmpty(searchKeyword) || (paper.name != null && paper.name!!.contains(
                    searchKeyword!!
                ))
            }
            // The adapter, empty view and click listener are reassigned on every call, so
            // switching between modes always wires the current one.
            rv_chapter.adapter = paperAdapter
            paperAdapter.setNewData(papers)
            paperAdapter.emptyView = EmptyView(this)

            // A paper has no chapter, so "chapter_id" is written as an empty string here. Other
            // screens learn of the change through the posted event.
            paperAdapter.onItemClickListener =
                OnItemClickListener { adapter, view, position ->
                    val paper = paperAdapter.getData()[position]
                    if (paper != null) {
                        AppSettings.putInt("courseware_id", paper!!.coursewareId)
                        AppSettings.putString("courseware_name", paper!!.name)
                        AppSettings.putString("chapter_id", "")
                        AppSettings.putInt("workbook_type", workbookType)
                        AppSettings.putString("workbook_id", workbookId)
                        EventBus.getDefault().post(CoursewareChangedEvent())
                        setResult(RESULT_OK)
                        finish()
                    }
                }

        } else {
            // Chapter树结构
            val filteredChapters = mutableListOf<MultiItemEntity>()
            // Only top-level chapters are filtered. One is kept, with all of its children, if it
            // or any descendant matches. For example, keyword "函数" keeps chapter A when a
            // grandchild is named "二次函数".
            model.chapterList?.forEach { chapter ->
                if (TextUtils.isEmpty(searchKeyword) || matchesChapter(chapter, searchKeyword!!)) {
                    filteredChapters.add(chapter)
                }
            }

            rv_chapter.adapter = mAdapter
            mAdapter.setNewData(filteredChapters)
            mAdapter.emptyView = EmptyView(this)

            mAdapter.onItemClickListener =
                OnItemClickListener { adapter, view, position ->
                    try {
                        // Dispatch is by view type. A 101 row whose leaf is false shows a toast,
                        // while a null leaf value is still treated as selectable.
                        when (adapter.getItemViewType(position)) {
                            101 -> {//课件
                                val chapter =
                                    mAdapter.getData().get(position) as Chapter?

                                if (chapter?.data?.leaf == false) {
                                    ToastUtils.showMessage(this, "不支持查看")
                                } else {
                                    if (chapter != null) {
                                        chapter?.data?.let {

                                            AppSettings.putInt(
                                                "courseware_id",
                                                it.coursewareId
                                            )
                                            AppSettings.putString(
                                                "courseware_name",
                                                it.chapterName
                                            )
                                            // On this path "chapter_id" is written with putInt,
                                            // while the paper path writes the same key with
                                            // putString.
                                            AppSettings.putInt("chapter_id", it.chapterId)
                                            AppSettings.putInt(
                                                "workbook_type",
                                                workbookType
                                            )
                                            AppSettings.putString(
                                                "workbook_id",
                                                workbookId
                                            )
                                            EventBus.getDefault().post(CoursewareChangedEvent())
                                            setResult(RESULT_OK)
                                            finish()
                                        }
                                    }
                                }
                            }
                            // Headers toggle in place: expand inserts the children after this
                            // position, and collapse removes them.
                            100, 103 -> {

                                val chapter =
                                    mAdapter.getData().get(position) as Chapter?
                                if (chapter != null) {
                                    if (chapter.isExpanded()) {
                                        mAdapter.collapse(position)
                                    } else {
                                        mAdapter.expand(position)
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

        }
    }

    /**
     * Depth-first search that stops at the first match. Matching is a case-sensitive substring
     * test, a null name never matches, and a chapter with no childList and no matching name
     * returns false.
     */
    private fun matchesChapter(chapter: Chapter, keyword: String): Boolean {

        if (chapter.data?.chapterName?.contains(keyword) == true) {
            return true
        }

        if (chapter.childList != null) {
            for (child in chapter.childList!!) {
                if (matchesChapter(child, keyword)) {
                    return true
                }
            }
        }

        return false
    }
}
