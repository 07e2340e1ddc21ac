/*
 * Lets the user pick knowledge points from a tree of up to three levels, search the tree with a
 * search history, and return the chosen points to the caller as an id-to-name map. onCreate
 * registers observers on the KnowledgeViewModel LiveData and then calls fetchKnowledgeTree with
 * the routed parameters; each result callback refills knowledgeAdapter, then expands the checked
 * first-level rows. Picking third-level rows adds them to selectedTagAdapter.sourceList, which
 * feeds the chip header; tapping a chip clears the matching row's isSelected flag. The observers
 * use knowledgeAdapter, selectedTagAdapter and headerView, which are lateinit fields set in
 * initViews, so initViews must run before any result arrives.
 */
package com.orange.note.camera.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.android.flexbox.FlexboxLayoutManager
import com.orange.note.camera.R
import com.orange.note.camera.bo.SectionItem as FirstKnowledgeItem
import com.orange.note.camera.bo.SubKnowledgePointItem as SecondKnowledgeItem
import com.orange.note.camera.bo.SubLeafItem as ThirdKnowledgeItem
import com.orange.note.camera.ui.adapter.HistoryAdapter
import com.orange.note.camera.viewmodel.KnowledgeViewModel
import com.orange.note.common.arch.Result2
import com.orange.note.common.base.BaseTitleActivity
import com.orange.note.common.db.entity.SearchHistory
import com.orange.note.common.help.DialogSizeHelper
import com.orange.note.common.util.ToastUtils
import com.orange.note.common.widget.CommonDialog
import com.orange.note.common.widget.EmptyView
import com.orange.note.common.widget.MyFlexboxLayoutManager
import com.orange.note.tagview.BaseTagAdapter
import com.orange.note.tagview.EmptyTagClickListener
import com.orange.note.tagview.Tag

/**
 * Handles all clicks through onClick, all search-box edits through the TextWatcher methods, and
 * history chip taps through onItemClick, branching on the view id or adapter.
 */
@Route(path = "/camera/select_knowledge_tag")
class SelectKnowledgeTagActivity : BaseTitleActivity(), TextWatcher, View.OnClickListener,
    BaseQuickAdapter.OnItemClickListener, DialogSizeHelper.SizeProvider {

    /**
     * Holds the flattened tree: the adapter's data contains both top-level items and any expanded
     * children, and headerView sits in front of it as a header row.
     */
    private lateinit var knowledgeAdapter: KnowledgeAdapter

    /**
     * Set only after a search has been started; convert uses it to highlight matches, but only
     * while the search bar is visible.
     */
    private var searchKeyword: String? = null

    // 搜索历史
    private lateinit var historyAdapter: HistoryAdapter

    /**
     * The routed fields are filled from extras under these names; all of them except
     * allowSelectParentNode are passed to fetchKnowledgeTree, and save also returns teachBookId.
     */
    @Autowired(name = "problemId", desc = "错题Id")
    @JvmField
    var problemId: String? = null

    @Autowired(name = "subjectId", desc = "科目Id")
    @JvmField
    var subjectId: String? = null

    @Autowired(name = "allowSelectParentNode", desc = "是否允许选择父节点")
    @JvmField
    var allowSelectParentNode: Boolean = false

    @Autowired(name = "teachBookId", desc = "教科书Id")
    @JvmField
    var teachBookId: String? = null

    @Autowired(name = "scene", desc = "场景")
    @JvmField
    var scene: String? = null

    @Autowired(name = "knowledgeId", desc = "知识点id,多个用逗号分割")
    @JvmField
    var knowledgeId: String? = null

    @Autowired(name = "sectionId", desc = "章节id")
    @JvmField
    var sectionId: String? = null

    @Autowired(name = "gradeId", desc = "年级id")
    @JvmField
    var gradeId: String? = null

    /**
     * Chips for the currently chosen third-level items; its sourceList is the selection that
     * tv_save returns.
     */
    private lateinit var selectedTagAdapter: SelectedTagAdapter

    /**
     * One ViewModel serves tree loading, search, expand-all and history; each has its own LiveData
     * observed in onCreate.
     */
    private val viewModel by viewModels<KnowledgeViewModel>()

    /**
     * Inflated with no parent and added as the list's header, so it scrolls with the tree and
     * shifts every adapter position by headerLayoutCount; it is hidden whenever no chip is
     * selected.
     */
    private lateinit var headerView: View

    override fun getLayoutId2(): Int {
        return R.layout.camera_activity_select_knowledge_tag
    }

    override fun getTitleText() = "所属知识点"

    /**
     * Wires the title bar, the chip header, the tree list, the search bar controls and the history
     * list; the title bar's right menu icon opens search through onMenuClick.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        helper.attachToActivity(this, this)
        titleBar.setBackgroundColor(this.resources.getColor(android.R.color.transparent))
        titleBar.backTV.visibility = View.VISIBLE
        titleBar.rightMenuImageView.visibility = View.VISIBLE
        titleBar.rightMenuImageView.setImageResource(R.drawable.camera_icon_search)
        headerView = LayoutInflater.from(this)
            .inflate(R.layout.camera_view_chapter_knowledge_list_header, null)
        headerView.findViewById<RecyclerView>(R.id.choose_tags).layoutManager =
            FlexboxLayoutManager(this)
        selectedTagAdapter = SelectedTagAdapter()
        // Int.MAX_VALUE means any number of points may be chosen.
        selectedTagAdapter.setMaxSelect(Int.MAX_VALUE)
        // Tapping a chip deselects it: the tree row that matches on both id and name is unmarked
        // and removed from the chip list.
        selectedTagAdapter.setOnTagClickListener(object : EmptyTagClickListener() {
            override fun onClickTag(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                // The Tag was built by SelectedTagAdapter.createTag, so its id and name are the
                // leaf's knowledgeId and knowledgeName.
                val tag = adapter?.getItem(position) as Tag
                // Matching leaves are found in three ways because the adapter data holds top-level
                // first-level items whose leaves are two levels down, and also expanded
                // second-level and third-level rows that were spliced into the flat list.
                knowledgeAdapter.data.forEachIndexed { index, any ->
                    if (any is FirstKnowledgeItem) {
                        // 第一层数据
                        val firstKnowledge = any
                        // Only leaves under each second-level child are checked; second-level
                        // items themselves never become chips.
                        firstKnowledge.subItems?.forEachIndexed { index, any ->
                            val secondKnowledge = any
                            secondKnowledge.subItems?.forEach {
                                if (tag.id == it.knowledgeId && tag.name == it.knowledgeName) {
                                    it.isSelected = false
                                    selectedTagAdapter.sourceList.remove(it)
                                    selectedTagAdapter.refreshTags()
                                    selectedTagAdapter.notifyDataSetChanged()
                                }
                            }
                        }
                    } else if (any is SecondKnowledgeItem) {
                        // A second-level row in the flat list appears when its parent was
                        // expanded; its leaves are checked directly.
                        val secondKnowledge = any
                        secondKnowledge.subItems?.forEachIndexed { index, any ->
                            val thirdKnowledge = any
                            if (tag.id == thirdKnowledge.knowledgeId && tag.name == thirdKnowledge.knowledgeName) {
                                thirdKnowledge.isSelected = false
                                selectedTagAdapter.sourceList.remove(thirdKnowledge)
                                selectedTagAdapter.refreshTags()
                                selectedTagAdapter.notifyDataSetChanged()
                            }
                        }
                    } else if (any is ThirdKnowledgeItem) {
                        // 第三层数据
                        val thirdKnowledge = any
                        if (tag.id == thirdKnowledge.knowledgeId && tag.name == thirdKnowledge.knowledgeName) {
                            thirdKnowledge.isSelected = false
                            selectedTagAdapter.sourceList.remove(thirdKnowledge)
                            selectedTagAdapter.refreshTags()
                            selectedTagAdapter.notifyDataSetChanged()
                        }
                    }
                }

                // Removing the last chip hides the header so no empty chip area is left above the
                // tree.
                if (selectedTagAdapter.sourceList.isEmpty()) {
                    headerView.visibility = View.GONE
                }

                // A full rebind makes every visible third-level row redraw its check icon from the
                // now-false isSelected.
                knowledgeAdapter.notifyDataSetChanged()

            }
        })
        headerView.findViewById<RecyclerView>(R.id.choose_tags).adapter = selectedTagAdapter
        // The tree list is vertical; the chip list above uses FlexboxLayoutManager so chips wrap
        // onto new lines.
        var rvKnowledge = findViewById<RecyclerView>(R.id.rv_knowledge)
        rvKnowledge.layoutManager = LinearLayoutManager(this)
        knowledgeAdapter = KnowledgeAdapter()
        // The header must be added before the tree arrives, because every expand call adds
        // headerLayoutCount to the data index.
        knowledgeAdapter.addHeaderView(headerView)
        rvKnowledge.adapter = knowledgeAdapter


        findViewById<TextView>(R.id.tv_save).setOnClickListener(this)
        findViewById<ImageView>(R.id.close_button).setOnClickListener(this)
        // This activity is the TextWatcher, and afterTextChanged switches the search button and
        // clear icon with the text length.
        findViewById<EditText>(R.id.edit_search).addTextChangedListener(this)
        findViewById<ImageView>(R.id.clear_history_button).setOnClickListener(this)
        findViewById<TextView>(R.id.search_button).setOnClickListener(this)
        findViewById<ImageView>(R.id.clear_button).setOnClickListener(this)
        findViewById<ImageView>(R.id.clear_history_button).setOnClickListener(this)
        findViewById<EditText>(R.id.edit_search).setOnClickListener(this)
        // Focusing or tapping the box swaps any empty-result view for the history page.
        findViewById<EditText>(R.id.edit_search).setOnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                findViewById<EmptyView>(R.id.empty_layout).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.search_page_layout).visibility = View.VISIBLE
            }

        }
        // The keyboard's search action reuses the search button's click so the same empty-keyword
        // check and search call run.
        findViewById<EditText>(R.id.edit_search).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // 搜索
                findViewById<TextView>(R.id.search_button).callOnClick()
                return@setOnEditorActionListener true
            }
            false
        }

        // 搜索历史记录
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = MyFlexboxLayoutManager(this)
        // The history list shows an EmptyView when it has no entries, and its item clicks come
        // back to onItemClick.
        historyAdapter = HistoryAdapter()
        historyAdapter.emptyView = EmptyView(this)
        var recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.adapter = historyAdapter
        historyAdapter.onItemClickListener = this
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    /**
     * Any non-empty text, even only spaces, enables search; the search button then trims and
     * rejects blanks itself.
     */
    override fun afterTextChanged(editable: Editable?) {
        val length = editable?.toString()?.length ?: 0
        if (length > 0) {
            findViewById<TextView>(R.id.search_button).isEnabled = true
            findViewById<ImageView>(R.id.clear_button).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.search_button).isEnabled = false
            findViewById<ImageView>(R.id.clear_button).visibility = View.GONE
        }
    }

    /**
     * Routes every registered view click by id; a null view or an unknown id does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            // Save returns the chips as a map and closes the screen.
            R.id.tv_save -> {
                val intent = Intent()
                // Keys are knowledgeIds, so two chips with the same id leave a single entry
                // holding the later name.
                val map = HashMap<String, String>()
                selectedTagAdapter.sourceList.forEach {
                    if (it == null) {
                        throw IllegalArgumentException()
                    }
                    map[it.knowledgeId] = it.knowledgeName
                }
                // HashMap is Serializable, so it travels as a Serializable extra under "resultMap"
                // together with teachBookId, under RESULT_OK.
                intent.putExtra("resultMap", map)
                intent.putExtra("teachBookId", teachBookId)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
            // Closing search restores the title bar, hides the history and empty views, and asks
            // the ViewModel for the expanded tree, which comes back through expandedData to
            // onSearchKnowledgeResult.
            R.id.close_button -> {
                findViewById<ConstraintLayout>(R.id.search_bar).visibility = View.GONE
                titleBar.visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.search_page_layout).visibility = View.GONE
                findViewById<EmptyView>(R.id.empty_layout).visibility = View.GONE
                // searchKeyword is left as it is, but convert stops highlighting because the
                // search bar is now hidden.
                viewModel.expandAll()
            }
            R.id.clear_button -> {
                findViewById<EditText>(R.id.edit_search).setText("")
            }
            // History is cleared only after confirmation: DeleteHistoryListener.onConfirm calls
            // clearHistory, and the result comes back to onHistoryClearCallback.
            R.id.clear_history_button -> {
                val commonDialog = CommonDialog(
                    this@SelectKnowledgeTagActivity, "删除",
                    "确定清除历史搜索？", "取消", "确定"
                )
                commonDialog.setListener(DeleteHistoryListener())
                commonDialog.show()
            }
            // Starts a search; the result arrives through getSearchResultData in
            // onSearchResultCallback.
            R.id.search_button -> {
                // Trimming means "  " counts as empty, so it shows a toast and nothing is sent.
                val keyword = findViewById<EditText>(R.id.edit_search).text.toString().trim()
                if (TextUtils.isEmpty(keyword)) {
                    ToastUtils.show(this@SelectKnowledgeTagActivity, "请输入关键字")
                    return
                }
                // Loading is dismissed in onSearchResultCallback on both success and error.
                showLoading()
                viewModel.search(keyword)
                searchKeyword = keyword
            }
            R.id.edit_search -> {
                findViewById<EmptyView>(R.id.empty_layout).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.search_page_layout).visibility = View.VISIBLE
            }
        }
    }


    /**
     * On success empties the history list in place; on error shows the message and keeps the list.
     */
    private fun onHistoryClearCallback(result: Result2<*>) {
        if (result.error != null) {
            ToastUtils.show(this@SelectKnowledgeTagActivity, result.error.message)
            return
        }
        historyAdapter.data.clear()
        historyAdapter.notifyDataSetChanged()
    }

    /**
     * Replaces the whole history list; null data returns early and leaves the old entries shown.
     */
    private fun onHistoryCallback(result: Result2<*>) {
        if (result.error != null) {
            ToastUtils.show(this@SelectKnowledgeTagActivity, result.error.message)
            return
        }
        // Null data leaves the adapter untouched.
        val searchHistories = result.data as List<SearchHistory>? ?: return
        historyAdapter.data.clear()
        historyAdapter.addData(searchHistories)
        historyAdapter.notifyDataSetChanged()
    }

    /**
     * Receives the tree restored after leaving search; unlike the search callback it does not
     * touch the empty or history views.
     */
    private fun onSearchKnowledgeResult(result: Result2<*>) {
        dismissLoading()
        if (result.error != null) {
            ToastUtils.show(this@SelectKnowledgeTagActivity, result.error.message)
            return
        }
        // Null data returns after loading is dismissed, so the list stays as it was.
        val searchResult = result.data as MutableList<MultiItemEntity>? ?: return
        knowledgeAdapter.data.clear()
        knowledgeAdapter.addData(searchResult)
        knowledgeAdapter.notifyDataSetChanged()

        // expand returns how many rows it inserted, and num adds these up so later indexes still
        // point at their item. Example with one header: expanding item 0 at position 0+0+1 inserts
        // 3 rows, so item 1 is then expanded at 1+3+1=5.
        var num = 0
        searchResult.forEachIndexed { index, item ->
            if (item is FirstKnowledgeItem && item.checked) {
                num += knowledgeAdapter.expand(
                    index + num + knowledgeAdapter.headerLayoutCount, false, true
                )
            }
        }
        // Jumps back to the top of the list (the header row) after the tree is restored.
        findViewById<RecyclerView>(R.id.rv_knowledge).scrollToPosition(0)
    }

    /**
     * Shows search results in the tree list and scrolls to the first row whose name contains the
     * keyword.
     */
    private fun onSearchResultCallback(result: Result2<*>) {
        dismissLoading()
        if (result.error != null) {
            ToastUtils.show(this@SelectKnowledgeTagActivity, result.error.message)
            return
        }

        // History is reloaded after each successful search.
        viewModel.loadHistory()
        findViewById<EmptyView>(R.id.empty_layout).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.search_page_layout).visibility = View.GONE
        var searchResult = result.data as MutableList<MultiItemEntity>
        // An empty result only shows the empty view; the tree list keeps its previous contents.
        if (searchResult.isEmpty()) {
            findViewById<EmptyView>(R.id.empty_layout).visibility = View.VISIBLE
        } else {
            knowledgeAdapter.data.clear()
            knowledgeAdapter.addData(searchResult)
            knowledgeAdapter.notifyDataSetChanged()

            // Same offset tracking as in onSearchKnowledgeResult: num shifts each later index by
            // the rows earlier expansions inserted.
            var num = 0
            searchResult.forEachIndexed { index, item ->
                if (item is FirstKnowledgeItem && item.checked) {
                    num += knowledgeAdapter.expand(
                        index + num + knowledgeAdapter.headerLayoutCount, false, true
                    )
                }
            }

            // The keyword is read again from the box, not from searchKeyword, and matching below
            // ignores case.
            val keyword = findViewById<EditText>(R.id.edit_search).text.toString().trim()
            knowledgeAdapter.data.forEach {
                var title: String? = null
                if (it is FirstKnowledgeItem) {
                    title = it.knowledgeName
                } else if (it is SecondKnowledgeItem) {
                    title = it.knowledgeName
                } else if (it is ThirdKnowledgeItem) {
                    title = it.knowledgeName
                }


                // This return leaves onSearchResultCallback at the first match, since forEach is
                // inline; if no row matches, the list is not scrolled.
                if ((it is FirstKnowledgeItem || it is SecondKnowledgeItem || it is ThirdKnowledgeItem) && title != null && title.contains(
                        keyword, true
                    )
                ) {
                    // indexOf gives the data index; adding headerLayoutCount turns it into the
                    // adapter position, e.g. data index 4 with one header scrolls to 5.
                    val index = knowledgeAdapter.data.indexOf(it)
                    findViewById<RecyclerView>(R.id.rv_knowledge).scrollToPosition(index + knowledgeAdapter.headerLayoutCount)
                    return
                }
            }
        }

    }

    /**
     * Tapping a history entry fills the box and searches for that text at once, without the empty
     * check that the search button makes.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        val history = historyAdapter.getItem(position)
        if (history != null) {
            findViewById<EditText>(R.id.edit_search).setText(history.content)
            // Moves the cursor to the end of the filled text.
            findViewById<EditText>(R.id.edit_search).setSelection(
                findViewById<EditText>(R.id.edit_search).text.toString().length
            )
            showLoading()
            viewModel.search(history.content)
            searchKeyword = history.content
        }
    }

    /**
     * Opens search mode with an empty box; setText("") triggers afterTextChanged, which disables
     * the search button and hides the clear icon.
     */
    override fun onMenuClick() {
        findViewById<EditText>(R.id.edit_search).setText("")
        findViewById<ConstraintLayout>(R.id.search_bar).visibility = View.VISIBLE
        titleBar.visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.search_page_layout).visibility = View.VISIBLE
        viewModel.loadHistory()
    }

    /**
     * Inner class so rows can read searchKeyword, the search bar's visibility and the chip
     * adapter; expand and collapse here add or remove child rows in the shared data list.
     */
    private inner class KnowledgeAdapter :
        BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(null) {


        /**
         * Each of the three item types is bound to its own row layout; convert branches on the
         * same type constants.
         */
        init {
            addItemType(ThirdKnowledgeItem.TYPE_SUB_LEAF, R.layout.camera_view_item_third_knowledge)
            addItemType(SecondKnowledgeItem.TYPE_SUB_POINT, R.layout.camera_view_item_second_knowledge)
            addItemType(FirstKnowledgeItem.TYPE_SECTION, R.layout.camera_view_item_first_knowledge)
        }

        /**
         * Binds one row: the name, highlighted while searching, then the arrow or check state and
         * the click behaviour.
         */
        override fun convert(helper: BaseViewHolder, item: MultiItemEntity?) {
            when (item?.itemType) {
                SecondKnowledgeItem.TYPE_SUB_POINT -> {
                    val itemData = item as SecondKnowledgeItem
                    val secondKnowledgeName = helper.getView<TextView>(R.id.second_knowledge_name)

                    // The match ignores case. Example: keyword "angle" in "Right angle" renders
                    // "Right <font color=\"#FFA230\">angle</font>" as HTML with the word in
                    // orange.
                    if (findViewById<ConstraintLayout>(R.id.search_bar).visibility == View.VISIBLE && searchKeyword != null && searchKeyword!!.isNotEmpty() && itemData.knowledgeName != null && itemData.knowledgeName!!.contains(
                            searchKeyword!!, true
                        )
                    ) {
                        val replaceAll = itemData.knowledgeName!!.replace(
                            searchKeyword!!, "<font color=\"#FFA230\">$searchKeyword</font>"
                        )
                        secondKnowledgeName?.text = Html.fromHtml(replaceAll)
                    } else {
                        secondKnowledgeName?.text = itemData.knowledgeName
                    }


                    // Arrows point right when collapsed and rotate 90 degrees when expanded.
                    val secondArrow = helper.getView<ImageView>(R.id.second_arrow)
                    if (itemData.isExpanded) {
                        secondArrow?.rotation = 90f
                    } else {
                        secondArrow?.rotation = 0f
                    }
                    // Second-level rows hide their divider when isSelected is set.
                    if (itemData.isSelected) {
                        helper.getView<View>(R.id.divider).visibility = View.GONE
                    } else {
                        helper.getView<View>(R.id.divider).visibility = View.VISIBLE
                    }
                    // The position is read at click time because rows move as other items expand
                    // or collapse; the bind-time position may be stale.
                    helper.itemView.setOnClickListener {
                        val pos = helper.adapterPosition
                        if (itemData.isExpanded) {
                            collapse(pos)
                        } else {
                            expand(pos)
                        }
                    }
                }
                // First-level rows are bound like second-level ones, with a name, an arrow and
                // expand on tap, but have no divider.
                FirstKnowledgeItem.TYPE_SECTION -> {
                    val itemData = item as FirstKnowledgeItem
                    val firstKnowledgeName = helper.getView<TextView>(R.id.first_knowledge_name)
                    if (findViewById<ConstraintLayout>(R.id.search_bar).visibility == View.VISIBLE && searchKeyword != null && searchKeyword!!.isNotEmpty() && itemData.knowledgeName != null && itemData.knowledgeName!!.contains(
                            searchKeyword!!, true
                        )
                    ) {
                        val replaceAll = itemData.knowledgeName!!.replace(
                            searchKeyword!!, "<font color=\"#FFA230\">$searchKeyword</font>"
                        )
                        firstKnowledgeName?.text = Html.fromHtml(replaceAll)
                    } else {
                        firstKnowledgeName?.text = itemData.knowledgeName
                    }


                    val firstArrow = helper.getView<ImageView>(R.id.first_arrow)
                    if (itemData.isExpanded) {
                        firstArrow?.rotation = 90f
                    } else {
                        firstArrow?.rotation = 0f
                    }
                    // Same toggle as second-level rows, using the current adapterPosition.
                    helper.itemView.setOnClickListener {
                        val pos = helper.adapterPosition
                        if (itemData.isExpanded) {
                            collapse(pos)
                        } else {
                            expand(pos)
                        }
                    }
                }
                // Third-level rows are the only ones that can be selected; their state comes from
                // isSelected on the item.
                ThirdKnowledgeItem.TYPE_SUB_LEAF -> {
                    val itemData = item as ThirdKnowledgeItem
                    val thirdKnowledgeName = helper.getView<TextView>(R.id.third_knowledge_name)
                    if (findViewById<ConstraintLayout>(R.id.search_bar).visibility == View.VISIBLE && searchKeyword != null && searchKeyword!!.isNotEmpty() && itemData.knowledgeName != null && itemData.knowledgeName!!.contains(
                            searchKeyword!!, true
                        )
                    ) {
                        val replaceAll = itemData.knowledgeName!!.replace(
                            searchKeyword!!, "<font color=\"#FFA230\">$searchKeyword</font>"
                        )
                        thirdKnowledgeName?.text = Html.fromHtml(replaceAll)
                    } else {
                        thirdKnowledgeName?.text = itemData.knowledgeName
                    }


                    // Selected rows use the theme colour and a checked icon, unselected ones use
                    // #333333 and an unchecked icon.
                    val selectImg = helper.getView<ImageView>(R.id.third_select)
                    if (itemData.isSelected) {
                        thirdKnowledgeName.setTextColor(ContextCompat.getColor(this@SelectKnowledgeTagActivity, R.color.theme_color))
                        selectImg?.setImageResource(R.drawable.camera_icon_chapter_checked)
                    } else {
                        thirdKnowledgeName.setTextColor(Color.parseColor("#333333"))
                        selectImg?.setImageResource(R.drawable.camera_icon_chapter_uncheck)
                    }
                    // Each tap flips isSelected and keeps the chip list and header visibility in
                    // step with it.
                    helper.itemView.setOnClickListener {
                        // The row's views are updated directly instead of rebinding.
                        // selectedTagAdapter.sourceList gains the item only on a select, so the list
                        // holds no duplicates from toggling.
                        itemData.isSelected = !itemData.isSelected
                        // Selecting shows the header because there is now at least one chip.
                        if (itemData.isSelected) {
                            thirdKnowledgeName.setTextColor(ContextCompat.getColor(this@SelectKnowledgeTagActivity, R.color.theme_color))
                            selectImg?.setImageResource(R.drawable.camera_icon_chapter_checked)

                            selectedTagAdapter.sourceList.add(itemData)
                            selectedTagAdapter.refreshTags()
                            selectedTagAdapter.notifyDataSetChanged()
                            headerView.visibility = View.VISIBLE
                        } else {
                            thirdKnowledgeName.setTextColor(Color.parseColor("#333333"))
                            selectImg?.setImageResource(R.drawable.camera_icon_chapter_uncheck)
                            // Deselecting removes the same object that was added, and hides the
                            // header when it was the last chip.
                            selectedTagAdapter.sourceList.remove(itemData)
                            selectedTagAdapter.refreshTags()
                            selectedTagAdapter.notifyDataSetChanged()
                            if (selectedTagAdapter.sourceList.isEmpty()) {
                                headerView.visibility = View.GONE
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * Turns each chosen leaf into a chip that is always shown as checked; a null leaf gives a chip
     * with null id and name.
     */
    private class SelectedTagAdapter : BaseTagAdapter<ThirdKnowledgeItem?>() {
        override fun createTag(source: ThirdKnowledgeItem?): Tag {
            return Tag().apply {
                id = source?.knowledgeId
                name = source?.knowledgeName
                isChecked = true
            }
        }

    }

    /**
     * Created on first use, in initViews, where it is attached with this activity as its
     * SizeProvider.
     */
    private val helper: DialogSizeHelper by lazy {
        DialogSizeHelper()
    }

    /**
     * Registers every observer before starting the tree fetch, so each result has a handler when
     * it arrives.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Loads the full tree: refills the list, rebuilds the chips from items already marked
        // selected, then expands the checked first-level items.
        viewModel.getTreeData().observe(this) {
            dismissLoading()
            if (it == null) {
                return@observe
            }
            if (it.error != null) {
                ToastUtils.show(this@SelectKnowledgeTagActivity, it.error.message)
                return@observe
            }

            knowledgeAdapter.data.clear()
            knowledgeAdapter.addData(it.data as Collection<MultiItemEntity>)
            knowledgeAdapter.notifyDataSetChanged()

            // Chips are rebuilt from scratch, so a reload drops chips whose leaves are no longer
            // marked isSelected.
            selectedTagAdapter.sourceList.clear()
            (it.data as List<MultiItemEntity>).forEachIndexed { index, element ->
                if (element is FirstKnowledgeItem) {
                    // Only leaves two levels under a top-level first-level item are collected;
                    // null children and unselected leaves are skipped.
                    element.subItems?.forEachIndexed { index, any ->
                        val secondKnowledge = any
                        secondKnowledge?.subItems?.forEach {
                            if (it != null && it.isSelected) {
                                selectedTagAdapter.sourceList.add(it)
                            }
                        }
                    }
                }
            }
            selectedTagAdapter.refreshTags()
            selectedTagAdapter.notifyDataSetChanged()

            // The header is shown only when at least one preselected leaf was found.
            headerView.visibility =
                if (selectedTagAdapter.sourceList.isEmpty()) View.GONE else View.VISIBLE

            // Expansion runs after the data is set so positions match the adapter; num tracks rows
            // inserted by earlier expansions, as in the search callbacks.
            var num = 0
            (it.data as List<MultiItemEntity>).forEachIndexed { index, element ->
                if (element is FirstKnowledgeItem && element.checked) {
                    // The two boolean arguments are passed as false and true; the return value is
                    // the count of rows that this expansion inserted.
                    num += knowledgeAdapter.expand(
                        index + num + knowledgeAdapter.headerLayoutCount, false, true
                    )
                }
            }
        }

        // History, delete, expanded-tree and search results each go to their own callback method.
        viewModel.getSearchHistoryData().observe(this) {
            onHistoryCallback(it)
        }
        viewModel.getDeleteResult().observe(this) {
            onHistoryClearCallback(it)
        }
        viewModel.expandedData.observe(this) {
            onSearchKnowledgeResult(it)
        }
        viewModel.getSearchResultData().observe(this) {
            onSearchResultCallback(it)
        }

        // The routed values are passed as they are; any of the String values may be null.
        viewModel.fetchKnowledgeTree(problemId, subjectId, teachBookId, scene, knowledgeId, sectionId, gradeId)
    }

    /**
     * Confirm callback for the clear-history dialog; cancelling does nothing.
     */
    inner class DeleteHistoryListener : CommonDialog.ConfirmCallback {
        override fun onConfirm() {
            // The result comes back through getDeleteResult to onHistoryClearCallback.
            viewModel.clearHistory()
        }

        override fun onCancel() {

        }
    }

}
