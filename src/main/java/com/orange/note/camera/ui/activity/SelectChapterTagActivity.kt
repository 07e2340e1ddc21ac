/*
 * Shows a chapter or knowledge-point tree from ChapterSearchViewModel and lets the user tick leaf
 * rows, then returns the ticked rows to the caller. ChapterAdapter renders the expandable tree.
 * Each ticked leaf is also added to selectedTagAdapter, whose tag list sits in a header row above
 * the tree. LiveData observers registered in onCreate send tree, search, collapse and history
 * results into handlers that rebuild these adapters, so initViews must have created the adapters
 * and headerView before any result arrives. A search mode entered from the title menu, plus popups
 * for choosing a teaching-book version and its sub-type, replace the tree contents through the
 * same view model.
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
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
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
import com.orange.note.camera.http.model.ChapterModel
import com.orange.note.camera.viewmodel.ChapterSearchViewModel
import com.orange.note.camera.ui.adapter.HistoryAdapter
import com.orange.note.common.AppSettings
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
import org.json.JSONObject

/**
 * Routed screen that edits a selection of chapter nodes. Tapping save puts the selected ids and
 * names, the current editionId and the view model's source tag into the result intent.
 */
@Route(path = "/camera/select_chapter_tag")
class SelectChapterTagActivity : BaseTitleActivity(), TextWatcher, View.OnClickListener,
    BaseQuickAdapter.OnItemClickListener, DialogSizeHelper.SizeProvider {

    /**
     * Injected from the route extras and passed unchanged to every loadKnowledgeTree call.
     */
    @JvmField
    @Autowired(name = "gradeId", desc = "年级")
    var gradeId: String? = null

    /**
     * Injected from the route extras and passed unchanged to every loadKnowledgeTree call.
     */
    @JvmField
    @Autowired(name = "subjectId", desc = "科目Id")
    var subjectId: String? = null

    /**
     * Starts as the route value, but picking a tag in either popup overwrites it before the tree
     * is reloaded. The save result carries whatever value it holds at that moment.
     */
    @JvmField
    @Autowired(name = "editionId", desc = "教科书Id")
    var editionId: String? = null

    /**
     * Passed as-is to loadKnowledgeTree. The annotation describes it as comma-separated ids, and
     * it is never split here.
     */
    @JvmField
    @Autowired(name = "knowledgeId", desc = "知识点id,多个用逗号分割")
    var knowledgeId: String? = null

    /**
     * Header row of the chapter list that holds the selected-tag strip. It is hidden whenever the
     * selected list is empty and shown as soon as one entry exists.
     */
    private lateinit var headerView: View

    /**
     * Rebuilt on every showSelectCompulsoryWindow call. The teach_version toggle checks it
     * together with teachBookWindow.
     */
    private var compulsoryWindow: PopupWindow? = null //强制类型弹窗

    private var teachBookWindow: PopupWindow? = null //教材版本弹窗

    private val viewModel: ChapterSearchViewModel by viewModels()

    /**
     * Set when a search starts. ChapterAdapter highlights it only while the search bar is visible,
     * so it does not need clearing when search mode closes.
     */
    private var searchKeyword: String? = null //搜索的关键字

    /**
     * Its sourceList is the single record of selected ChapterModels. Row clicks, tag clicks, tree
     * reloads and save all read or write that same list.
     */
    private lateinit var selectedTagAdapter : SelectedTagAdapter //选中的标签

    private lateinit var chapterAdapter : ChapterAdapter

    private lateinit var historyAdapter : HistoryAdapter

    /**
     * Attached in initViews with this activity as the SizeProvider, so getHeightRatio feeds it.
     */
    private val helper: DialogSizeHelper by lazy { DialogSizeHelper() }


    /**
     * Wires every view once: the chapter list with its tag header, the search bar controls, and
     * the history list. Listener callbacks all route back into this activity.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        helper.attachToActivity(this,this)
        titleBar.setBackgroundColor(resources.getColor(android.R.color.transparent))

        findViewById<RecyclerView>(R.id.rv_chapter).layoutManager = LinearLayoutManager(this)
        chapterAdapter = ChapterAdapter()
        // Inflated without a parent and then added as an adapter header. Because of this header,
        // every adapter position used below is offset by headerLayoutCount.
        headerView = LayoutInflater.from(this).inflate(R.layout.camera_view_chapter_knowledge_list_header, null)
        chapterAdapter.addHeaderView(headerView)
        findViewById<RecyclerView>(R.id.rv_chapter).adapter = chapterAdapter
        findViewById<TextView>(R.id.tv_save).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.teach_version).setOnClickListener(this)

        //一开始是展示右上角搜索按钮，点击切搜索框模式
        menuContainer.visibility = View.VISIBLE
        titleBar.rightMenuImageView.visibility = View.VISIBLE
        titleBar.rightMenuImageView.setImageResource(R.drawable.camera_icon_search)

        //初始化选中tag列表
        val recyclerView = headerView.findViewById<RecyclerView>(R.id.choose_tags)
        // The flexbox layout wraps selected tags onto several lines instead of scrolling sideways.
        recyclerView.layoutManager = FlexboxLayoutManager(this)
        selectedTagAdapter = SelectedTagAdapter()
        selectedTagAdapter.setShowDelete(true)
        // Tapping a selected tag deselects it. The handler finds the tree node with the tag's id,
        // clears its checked flag, and drops the tag from the strip.
        selectedTagAdapter.setOnTagClickListener(object : EmptyTagClickListener() {
            override fun onClickTag(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                val tag = adapter?.getItem(position) as Tag
                val list = chapterAdapter.data
                list.forEach {
                    val model = it as ChapterModel
                    // Only level-1 rows start a search. checkChecked then walks down their
                    // children, so deeper matches are found through the model tree rather than
                    // through the expanded rows in the adapter.
                    if (model.level == 1 && checkChecked(model, tag.id)) {
                        selectedTagAdapter.sourceList.removeAt(position)
                        selectedTagAdapter.refreshTags()
                        selectedTagAdapter.notifyDataSetChanged()
                    }
                }

                if (selectedTagAdapter.sourceList.isEmpty()) {
                    headerView.visibility = View.GONE
                }
                // A full refresh is needed so the leaf row that was just unchecked redraws with
                // its unchecked icon and colour.
                chapterAdapter.notifyDataSetChanged()
            }

            // Depth-first search for a node whose value equals id. It clears that node's checked
            // flag and returns true at the first match. For example, if id matches a grandchild
            // under the second child, the first child's subtree is searched and fails, then the
            // second child's subtree finds and unchecks the grandchild. It returns false when
            // parent has no children and no match.
            private fun checkChecked(parent: ChapterModel, id: String) : Boolean {
                if (parent.value == id) {
                    parent.checked = false
                    return true
                } else {
                    val children = parent.children
                    if (children == null) {
                        return false
                    }

                    children.forEach {
                        if (id == it.value) {
                            it.checked = false
                            return true
                        } else if (it.children != null) {
                           if (checkChecked(it, id)) {
                               return true
                           }
                        }
                    }
                }
                return false
            }

        })
        recyclerView.adapter = selectedTagAdapter

        //黑色蒙版
        findViewById<View>(R.id.shadow).setOnClickListener(this)
        findViewById<ImageView>(R.id.close_button).setOnClickListener(this)
        // afterTextChanged on this box is what enables the search button and shows the clear icon.
        findViewById<EditText>(R.id.edit_search).addTextChangedListener(this)
        findViewById<ImageView>(R.id.clear_history_button).setOnClickListener(this)
        findViewById<TextView>(R.id.search_button).setOnClickListener(this)
        findViewById<ImageView>(R.id.clear_button).setOnClickListener(this)
        findViewById<ImageView>(R.id.clear_history_button).setOnClickListener(this)
        findViewById<EditText>(R.id.edit_search).setOnClickListener(this)

        // Focusing the box switches to the search page, which shows history, and hides any "no
        // result" view left from the last search.
        findViewById<EditText>(R.id.edit_search).setOnFocusChangeListener { view, hasFocus ->

            if (hasFocus) {
                findViewById<EmptyView>(R.id.empty_layout).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.search_page_layout).visibility = View.VISIBLE
            }
        }

        // The keyboard's search action reuses the search button's click, so both paths share the
        // same empty-keyword check.
        findViewById<EditText>(R.id.edit_search).setOnEditorActionListener(TextView.OnEditorActionListener { view, actionId, keyEvent ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                findViewById<TextView>(R.id.search_button).callOnClick()
                return@OnEditorActionListener true
            }
            return@OnEditorActionListener false
        })

        //搜索历史 列表
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = MyFlexboxLayoutManager(this)
        // An EmptyView is shown when there is no history.
        historyAdapter = HistoryAdapter()
        historyAdapter.setEmptyView(EmptyView(this))
        findViewById<RecyclerView>(R.id.recyclerView).adapter = historyAdapter
        // History taps come back through onItemClick, which starts a search with that entry.
        historyAdapter.onItemClickListener = this
    }

    /**
     * Gives the initial title before any data arrives. It is chosen only by the literal editionId
     * "-100"; onChapterTreeLoaded later resets the title from viewModel.sourceTag.
     */
    override fun getTitleText(): String {
        if (editionId == "-100") {
            return  "所属知识点"
        } else {
            return  "所属章节"
        }
    }

    override fun getLayoutId2(): Int {
        return R.layout.camera_activity_select_chapter_tag
    }


    /**
     * Single dispatcher for every clickable view registered in initViews. Each branch is chosen by
     * the view's id.
     */
    override fun onClick(v: View?) {
        when (v?.id) {



            R.id.edit_search -> {
                findViewById<EmptyView>(R.id.empty_layout).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.search_page_layout).visibility = View.VISIBLE
            }

            // Builds a map from each selected model's value to its displayName, treating null as
            // "". Models that share a value collapse into one entry, and the last one wins.
            // HashMap is Serializable, so it travels as a serializable extra.
            R.id.tv_save -> {

                val intent = Intent()
                val resultMap = HashMap<String, String>()

                selectedTagAdapter.sourceList.forEach {
                    val chapterModel = it as ChapterModel
                    resultMap[chapterModel.value ?: ""] = chapterModel.displayName ?: ""
                }
                intent.putExtra("resultMap", resultMap)
                intent.putExtra("editionId", editionId)
                intent.putExtra("knowledgeType", viewModel.sourceTag)
                setResult(Activity.RESULT_OK, intent)
                finish()

            }

            R.id.teach_version ->  { //选择教材版本或强制类型
                // A popup whose reference is still null counts as not showing, because of the "!=
                // true" check. So the first tap opens the teaching-book picker, and a tap while
                // either popup is open closes both.
                if (teachBookWindow?.isShowing != true && compulsoryWindow?.isShowing != true) {
                    showSelectTeachBookWindow()
                } else {
                    teachBookWindow?.dismiss();
                    compulsoryWindow?.dismiss()
                }
            }

            // Tapping the dark mask closes the popups. Their dismiss listeners then hide the mask
            // again.
            R.id.shadow -> { //黑色蒙版
                teachBookWindow?.dismiss();
                compulsoryWindow?.dismiss()
            }


            // Leaves search mode and restores the title bar. collapseAll reports back through
            // getCollapseResult into onChaptersLoaded, which redraws the tree.
            R.id.close_button -> {
                findViewById<ConstraintLayout>(R.id.search_bar).visibility = View.GONE
                titleBar.visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.search_page_layout).visibility = View.GONE
                findViewById<EmptyView>(R.id.empty_layout).visibility = View.GONE
                viewModel.collapseAll()
            }

            // Clearing the text fires afterTextChanged, which disables the search button and hides
            // this clear icon again.
            R.id.clear_button -> {
                findViewById<EditText>(R.id.edit_search).setText("")
                findViewById<EmptyView>(R.id.empty_layout).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.search_page_layout).visibility = View.VISIBLE
            }

            // The keyword is trimmed first, so whitespace-only input gets the "please enter a
            // keyword" toast. Otherwise a loading view is shown and the result arrives in
            // onSearchResult.
            R.id.search_button -> {
                val keyword = findViewById<EditText>(R.id.edit_search).text.toString().trim() //搜索的关键词

                if (TextUtils.isEmpty(keyword)) {
                    ToastUtils.showMessage(this, "请输入关键字")
                }else {
                    showLoading() //展示提示弹窗
                    viewModel.searchChapter(keyword) //请求数据,回调在onSearchResult()
                    searchKeyword = keyword
                }

            }

            // Clearing history needs confirmation. Only onConfirm calls the view model, and its
            // result comes back through getClearResult into onHistoryCleared.
            R.id.clear_history_button -> {
                val dialog = CommonDialog(this, "删除", "确定清除历史搜索？", "取消", "确定")
                dialog.setListener(ClearHistoryListener(this))
                dialog.show()
            }
        }
    }

    /**
     * Dialog callback that holds the activity so a confirmed clear reaches its view model. Cancel
     * does nothing.
     */
    class ClearHistoryListener(private val activity : SelectChapterTagActivity) : CommonDialog.ConfirmCallback {
        override fun onConfirm() {
            activity.viewModel.clearSearchHistory()
        }

        override fun onCancel() {}

    }


    /**
     * Tapping a history entry fills the search box, moves the cursor to the end, and starts the
     * same search as the search button, without the empty-keyword check.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {

        historyAdapter.getItem(position)?.let {
            findViewById<EditText>(R.id.edit_search).setText(it.content)
            findViewById<EditText>(R.id.edit_search).setSelection(findViewById<EditText>(R.id.edit_search).text.toString().length)
            showLoading() //展示提示弹窗
            viewModel.searchChapter(it.content) //请求数据,回调在onSearchResult()
            searchKeyword = it.content
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    /**
     * Only the raw length is checked here. For example, "  " has length 2 and enables the button,
     * but the search branch trims it to empty and shows the toast instead of searching.
     */
    override fun afterTextChanged(s: Editable?) {
        if (s?.toString()?.length?:0 > 0) {
            findViewById<TextView>(R.id.search_button).isEnabled = true
            findViewById<ImageView>(R.id.clear_button).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.search_button).isEnabled = false
            findViewById<ImageView>(R.id.clear_button).visibility = View.GONE
        }
    }

    /**
     * Turns selected ChapterModels into tags: value becomes id, displayName becomes name, and
     * every tag is marked checked. Any other entity type produces a checked tag with no id or
     * name.
     */
    private class SelectedTagAdapter : BaseTagAdapter<MultiItemEntity>() {

        override fun convertToTag(obj: MultiItemEntity?): Tag {
            val tag = Tag()
            if (obj is ChapterModel) {
                tag.id = obj.value
                tag.name = obj.displayName
            }

            tag.isChecked = true
            return tag
        }
    }

    /**
     * Inner class so that binding can read searchKeyword, the search bar visibility and
     * selectedTagAdapter. Each of the three item types has its own row layout, and only
     * TYPE_ITEM_CHILD rows can be ticked.
     */
    private inner class ChapterAdapter : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(null) {

        /**
         * Resolved from dp_16 on first use and reused for both the indent step and the right
         * padding.
         */
        val paddingPx by lazy { resources.getDimension(R.dimen.dp_16) }

        init {
            addItemType(ChapterModel.TYPE_ITEM_EXPAND, R.layout.camera_view_item_first_chapter)
            addItemType(ChapterModel.TYPE_ITEM_CHILD_EXPAND, R.layout.camera_view_item_second_chapter)
            addItemType(ChapterModel.TYPE_ITEM_CHILD, R.layout.camera_view_item_third_chapter)
        }

        /**
         * Binds a row according to its item type. The first two types expand and collapse on
         * click, and the third toggles selection.
         */
        override fun convert(helper: BaseViewHolder, item: MultiItemEntity?) {
            when (item?.getItemType()) {
                ChapterModel.TYPE_ITEM_EXPAND -> {
                    val firstChapterItem = item as ChapterModel
                    firstChapterItem.run {
                        val firstChapterNameTxt = helper.getView<TextView>(R.id.first_chapter_name)
                        firstChapterNameTxt.setTextColor(Color.parseColor("#333333"))
                        // Highlighting applies only while the search bar is visible and a keyword
                        // exists, so normal browsing always shows plain names.
                        if (findViewById<ConstraintLayout>(R.id.search_bar).getVisibility() == View.VISIBLE && !searchKeyword.isNullOrEmpty()) {
                            val target = displayName
                            if (target != null && target.contains(searchKeyword!!, ignoreCase = true)) {
                                // Every occurrence of the keyword is wrapped in an orange font
                                // tag, and the markup is then rendered with Html.fromHtml.
                                firstChapterNameTxt.text = Html.fromHtml(target.replace(searchKeyword!!, "<font color=\"#FFA230\">" + searchKeyword + "</font>"))
                            } else {
                                firstChapterNameTxt.text = displayName
                            }
                        } else {
                            firstChapterNameTxt.text = displayName
                        }

                        val firstArrowImg = helper.getView<ImageView>(R.id.first_arrow)
                        val firstSelectImg = helper.getView<ImageView>(R.id.first_select)
                        firstArrowImg.visibility = View.VISIBLE
                        firstSelectImg.visibility = View.GONE

                        // The arrow points down when expanded (90°) and right when collapsed (0°).
                        if (isExpanded) {
                            firstArrowImg.rotation = 90F
                        } else {
                            firstArrowImg.rotation = 0F
                        }
                        // adapterPosition already includes the header, which matches the positions
                        // that expand and collapse take elsewhere in this file.
                        helper.itemView.setOnClickListener {
                            if (isExpanded) {
                                collapse(helper.adapterPosition)
                            } else {
                                expand(helper.adapterPosition)
                            }
                        }
                    }
                }

                ChapterModel.TYPE_ITEM_CHILD_EXPAND -> {
                    val secondChapterItem = item as ChapterModel
                    secondChapterItem.run {
                        // The indent grows with depth. A row with mLevel 2 gets 2 × dp_16 of left
                        // padding, while the right side keeps one dp_16.
                        helper.getView<ViewGroup>(R.id.rl_container).setPadding((mLevel * paddingPx).toInt(), 0, paddingPx.toInt(), 0)
                        val secondChapterNameTxt = helper.getView<TextView>(R.id.second_chapter_name)
                        secondChapterNameTxt.setTextColor(Color.parseColor("#333333"))
                        if (findViewById<ConstraintLayout>(R.id.search_bar).getVisibility() == View.VISIBLE && !searchKeyword.isNullOrEmpty()) {
                            val target = displayName
                            if (target != null && target.contains(searchKeyword!!, ignoreCase = true)) {
                                secondChapterNameTxt.text = Html.fromHtml(target.replace(searchKeyword!!, "<font color=\"#FFA230\">" + searchKeyword + "</font>"))
                            } else {
                                secondChapterNameTxt.text = displayName
                            }
                        } else {
                            secondChapterNameTxt.text = displayName
                        }

                        val secondArrowImg = helper.getView<ImageView>(R.id.second_arrow)
                        val secondSelectImg = helper.getView<ImageView>(R.id.second_select)
                        secondArrowImg.visibility = View.VISIBLE
                        secondSelectImg.visibility = View.GONE
                        if (isExpanded) {
                            secondArrowImg.rotation = 90F
                        } else {
                            secondArrowImg.rotation = 0F
                        }
                        helper.itemView.setOnClickListener {
                            if (isExpanded) {
                                collapse(helper.adapterPosition)
                            } else {
                                expand(helper.adapterPosition)
                            }
                        }
                    }
                }

                ChapterModel.TYPE_ITEM_CHILD -> {
                    val thirdChapterItem = item as ChapterModel
                    thirdChapterItem.run {
                        val thirdChapterNameTxt = helper.getView<TextView>(R.id.third_chapter_name)
                        thirdChapterNameTxt.setTextColor(Color.parseColor("#333333"))
                        if (findViewById<ConstraintLayout>(R.id.search_bar).getVisibility() == View.VISIBLE && !searchKeyword.isNullOrEmpty()) {
                            val target = displayName
                            if (target != null && target.contains(searchKeyword!!, ignoreCase = true)) {
                                thirdChapterNameTxt.text = Html.fromHtml(target.replace(searchKeyword!!, "<font color=\"#FFA230\">" + searchKeyword + "</font>"))
                            } else {
                                thirdChapterNameTxt.text = displayName
                            }
                        } else {
                            thirdChapterNameTxt.text = displayName
                        }

                        // Leaf rows show a check icon in theme colour when checked == true. A null
                        // checked value counts as unchecked.
                        val thirdSelectImg = helper.getView<ImageView>(R.id.third_select)
                        if (checked == true) {
                            thirdChapterNameTxt.setTextColor(ContextCompat.getColor(this@SelectChapterTagActivity, R.color.theme_color))
                            thirdSelectImg?.setImageResource(R.drawable.camera_icon_chapter_checked)
                        } else {
                            thirdChapterNameTxt.setTextColor(Color.parseColor("#333333"))
                            thirdSelectImg?.setImageResource(R.drawable.camera_icon_chapter_uncheck)
                        }
                        // Toggles the model's checked flag and restyles this row in place. It then
                        // mirrors the change into selectedTagAdapter, showing the header on the
                        // first selection and hiding it when the last one is removed.
                        helper.itemView.setOnClickListener(View.OnClickListener { view ->
                            val wasChecked = this@run.checked == true
                            this@run.checked = !wasChecked
                            if (this@run.checked == true) {
                                thirdChapterNameTxt.setTextColor(ContextCompat.getColor(this@SelectChapterTagActivity, R.color.theme_color))
                                thirdSelectImg?.setImageResource(R.drawable.camera_icon_chapter_checked)

                                // Only reached on an unchecked-to-checked change, so a row is
                                // added once per tick.
                                selectedTagAdapter.sourceList.add(item as ChapterModel)
                                selectedTagAdapter.refreshTags()
                                selectedTagAdapter.notifyDataSetChanged()
                                headerView.visibility = View.VISIBLE
                            } else {
                                thirdChapterNameTxt.setTextColor(Color.parseColor("#333333"))
                                thirdSelectImg?.setImageResource(R.drawable.camera_icon_chapter_uncheck)

                                // Removed by equality with the bound model, which is the same
                                // instance that was added on the tick.
                                selectedTagAdapter.sourceList.remove(item)
                                selectedTagAdapter.refreshTags()
                                selectedTagAdapter.notifyDataSetChanged()
                                if (selectedTagAdapter.sourceList.isEmpty()) {
                                    headerView.visibility = View.GONE
                                }
                            }
                        })
                    }
                }
            }
        }
    }

    /**
     * Title-menu action that enters search mode. It closes both popups, empties the box, swaps the
     * title bar for the search bar, shows the history page and reloads history.
     */
    override fun onMenuClick() {
        teachBookWindow?.dismiss()
        compulsoryWindow?.dismiss()
        findViewById<EditText>(R.id.edit_search).setText("")
        findViewById<ConstraintLayout>(R.id.search_bar).visibility = View.VISIBLE
        titleBar.visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.search_page_layout).visibility = View.VISIBLE
        viewModel.fetchSearchHistory()
    }

    /**
     * Connects each view-model stream to its handler, then requests the first tree. The request
     * uses the app-wide schoolYearId setting plus the route parameters.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.treeLiveData.observe(this) { result ->
            onChapterTreeLoaded(result) //教材版本章节数据
        }

        viewModel.historyLiveData.observe(this) { result ->
            onHistoryLoaded(result) //搜索历史
        }
        viewModel.getClearResult().observe(this) { result ->
            onHistoryCleared(result)
        }

        viewModel.getSearchResult().observe(this) { result ->
            onSearchResult(result) //搜索结果
        }

        viewModel.getCollapseResult().observe(this) { result ->
            onChaptersLoaded(result) //所有章节节点已收起
        }

        viewModel.loadKnowledgeTree(
            AppSettings.getString("schoolYearId"),
            gradeId,
            subjectId,
            editionId,
            knowledgeId
        )
    }

    /**
     * Shows the error message and keeps the current list on failure. A null data list also leaves
     * the list unchanged; otherwise the history is replaced in full.
     */
    private fun onHistoryLoaded(result: Result2<*>?) {
        if (result!!.error != null) {
            ToastUtils.showMessage(this, result.error!!.message)
            return
        }
        val searchHistories = result.data as List<SearchHistory>?
        if (searchHistories != null) {
            historyAdapter.data.clear()
            historyAdapter.addData(searchHistories)
            historyAdapter.notifyDataSetChanged()
        }
    }
    /**
     * The list is emptied only after the view model reports success.
     */
    private fun onHistoryCleared(result: Result2<*>) {
        if (result.error != null) {
            ToastUtils.showMessage(this, result.error!!.message)
            return
        }
        historyAdapter.data.clear()
        historyAdapter.notifyDataSetChanged()
    }

    /**
     * Expects data as a pair of version name and top-level rows. With no version name, the
     * teaching-book picker opens and the current list is left as it is. Otherwise the title, rows,
     * selected tags and expansion state are all rebuilt from the new tree.
     */
    private fun onChapterTreeLoaded(result: Result2<*>?) {
        hideLoading()
        if (result == null) {
            return
        }

        if (result.error != null) {
            ToastUtils.showMessage(this, result.error!!.message)
        } else {
            //没有教材版本时，弹出教材版本选择窗口
            val data = result.data as Pair<String?, List<MultiItemEntity>?>
            if (data.first == null) {
                showSelectTeachBookWindow()
                return
            }

            findViewById<TextView>(R.id.version).setText(data.first)
            setTitleText(when (viewModel.sourceTag) {
                "knowledgeTree" -> "所属知识点"
                else -> "所属章节"
            })

            chapterAdapter.data.clear()
            chapterAdapter.addData(data.second ?: listOf())
            chapterAdapter.notifyDataSetChanged()

            // The selection is rebuilt from the checked flags of the new tree, so tags from an
            // earlier edition do not carry over.
            selectedTagAdapter.sourceList.clear() //清除所有状态
            data.second?.forEach{
                collectCheckedModels(it as ChapterModel, selectedTagAdapter.sourceList)
            }
            selectedTagAdapter.refreshTags()
            selectedTagAdapter.notifyDataSetChanged()

            if (selectedTagAdapter.sourceList.isEmpty()) {
                headerView.visibility = View.GONE
            } else {
                headerView.visibility = View.VISIBLE
            }

            //展开子节点
            var offset = 0
            // Each expand inserts rows and returns how many it inserted, so offset shifts the
            // later indices. Example: with 1 header, row 0 opens at position 1 and inserts 3 rows,
            // and row 2 then opens at 1 + 2 + 3 = 6.
            data.second?.forEachIndexed { index, multiItemEntity ->
                if (multiItemEntity is ChapterModel && multiItemEntity.shouldExpand) {
                    offset += chapterAdapter.expand(chapterAdapter.getHeaderLayoutCount() + index + offset, false, true)
                }
            }
        }
    }

    /**
     * Collects checked nodes depth-first. A node is added if it is checked itself, a checked child
     * with no children is added directly, and a child with children is recursed into. Example:
     * unchecked root with checked leaf X and branch Y holding checked leaf Z gives [X, Z].
     */
    private fun collectCheckedModels(model: ChapterModel, collector: MutableList<MultiItemEntity>) {
        if (model.checked == true) {
            collector.add(model)
        }

        model.children?.forEach {
            if (it.checked == true && it.children == null) {
                collector.add(it)
            }

            if (it.children != null) { //有下一级
                collectCheckedModels(it, collector)
            }
        }
    }

    /**
     * Handles the collapse-all result. It replaces the rows, re-expands nodes flagged shouldExpand
     * using the same offset counting as the tree load, and scrolls back to the top.
     */
    private fun onChaptersLoaded(result: Result2<*>) {
        hideLoading()
        if (result.error != null) {
            ToastUtils.showMessage(this, result.error!!.message)
            return
        }
        val list =  result.data as List<MultiItemEntity>?
        if (list != null) {
            chapterAdapter.data.clear()
            chapterAdapter.addData(list)
            chapterAdapter.notifyDataSetChanged()
            var offset = 0

            list.forEachIndexed { index, multiItemEntity ->
                if (multiItemEntity is ChapterModel && multiItemEntity.shouldExpand) {
                    offset += chapterAdapter.expand(chapterAdapter.headerLayoutCount + index + offset, false, true)
                }
            }
            findViewById<RecyclerView>(R.id.rv_chapter).scrollToPosition(0)
        }
    }

    /**
     * On success it reloads history and hides the history page. An empty result shows the empty
     * view and leaves the previous rows in the list. Otherwise it loads and expands the rows, then
     * scrolls to the first row whose name contains the typed keyword, ignoring case.
     */
    private fun onSearchResult(result: Result2<*>) {
        hideLoading()
        if (result.error != null) {
            ToastUtils.showMessage(this, result.error!!.message)
            return
        }
        viewModel.fetchSearchHistory()
        findViewById<EmptyView>(R.id.empty_layout).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.search_page_layout).visibility = View.GONE
        val list =  result.data as List<MultiItemEntity>
        if (list.isEmpty()) {
            findViewById<EmptyView>(R.id.empty_layout).visibility = View.VISIBLE
        } else {
            chapterAdapter.data.clear()
            chapterAdapter.addData(list)
            chapterAdapter.notifyDataSetChanged()
            //展开子节点
            var offset = 0
            list.forEachIndexed { index, multiItemEntity ->
                if (multiItemEntity is ChapterModel && multiItemEntity.shouldExpand) {
                    offset += chapterAdapter.expand(chapterAdapter.headerLayoutCount + index + offset, false, true)
                }
            }

            //搜索的关键字
            val keyword = findViewById<EditText>(R.id.edit_search).text.toString().trim()
            chapterAdapter.data.forEach {
                val chapter = it as? ChapterModel
                if (chapter != null && chapter.displayName?.contains(keyword, true) == true) {
                    // The header count is added because indexOf gives a data index, while
                    // scrollToPosition needs an adapter position.
                    findViewById<RecyclerView>(R.id.rv_chapter).scrollToPosition(chapterAdapter.headerLayoutCount + chapterAdapter.data.indexOf(it))
                    return
                }
            }
        }
    }

    /**
     * Builds a single-choice popup from the JSON children of the chosen edition. If the view model
     * returns null, nothing is shown. Picking an entry makes it the new editionId and reloads the
     * tree.
     */
    private fun showSelectCompulsoryWindow(id: String?) {
        val tags = viewModel.findChildrenByValue(id) //获取强制类型

        if (tags != null) {
            val list = ArrayList<JSONObject>()
            val length = tags.length()

            for (i in 0 until length) {
                val jsonObject = tags.getJSONObject(i)
                list.add(jsonObject)
            }
            val view: View = LayoutInflater.from(this).inflate(R.layout.camera_view_teach_book, null)
            val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)

            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
            compulsoryWindow = PopupWindow(view, -1, -2)

            recyclerView.layoutManager = FlexboxLayoutManager(this)
            recyclerView.adapter = CompulsoryTagAdapter(list)
            (recyclerView.adapter as BaseTagAdapter<*>).setMaxSelect(1)
            (recyclerView.adapter as BaseTagAdapter<*>).setAllowCancel(false)

            (recyclerView.adapter as BaseTagAdapter<*>).setOnTagClickListener(object : EmptyTagClickListener() {
                override fun onClickTag(
                    adapter: BaseQuickAdapter<*, *>?,
                    view: View?,
                    position: Int
                ) {
                    val tag = adapter?.getItem(position) as Tag?
                    showLoading()
                    findViewById<EditText>(R.id.edit_search).setText("")
                    editionId = tag?.id
                    viewModel.loadKnowledgeTree(
                        AppSettings.getString("schoolYearId"),
                        gradeId,
                        subjectId,
                        editionId,
                        knowledgeId
                    ) //请求章节数据 回调在onChapterTreeLoaded（）
                    compulsoryWindow?.dismiss()
                }
            })
            // The mask is shown with the popup and hidden on any dismissal, whether from a tag
            // pick, a mask tap or the toggle.
            compulsoryWindow?.setOnDismissListener {
                findViewById<View>(R.id.shadow).visibility = View.GONE
            }
            // With the popup neither focusable nor outside-touchable, taps outside it reach the
            // activity views, where the shadow view closes it.
            compulsoryWindow?.isOutsideTouchable = false
            compulsoryWindow?.isFocusable = false
            compulsoryWindow?.showAsDropDown(findViewById(R.id.teach_version))
            findViewById<View>(R.id.shadow).visibility = View.VISIBLE
        }
    }


    /**
     * Builds the single-choice teaching-book popup from viewModel.teachBooksJson, and shows
     * nothing when that is null. An entry with children hands off to the sub-type popup; any other
     * entry reloads the tree directly.
     */
    private fun showSelectTeachBookWindow() {
        val teachBooks = viewModel.teachBooksJson //获取教材版本列表

        if (teachBooks != null) {
            val list = ArrayList<JSONObject>()
            val length = teachBooks.length()

            for (i in 0 until length) {
                val jsonObject = teachBooks.getJSONObject(i)
                list.add(jsonObject)
            }
            val view: View = LayoutInflater.from(this).inflate(R.layout.camera_view_teach_book, null)
            val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)

            teachBookWindow = PopupWindow(view, -1, -2)

            recyclerView.layoutManager = FlexboxLayoutManager(this)
            recyclerView.adapter = TeachBookTagAdapter(list)
            (recyclerView.adapter as BaseTagAdapter<*>).setMaxSelect(1)
            (recyclerView.adapter as BaseTagAdapter<*>).setAllowCancel(false)

            //设置点击事件
            (recyclerView.adapter as BaseTagAdapter<*>).setOnTagClickListener(object : EmptyTagClickListener() {
                override fun onClickTag(
                    adapter: BaseQuickAdapter<*, *>?,
                    view: View?,
                    position: Int
                ) {
                    val tag = adapter?.getItem(position) as Tag?
                    findViewById<EditText>(R.id.edit_search).setText("")

                    // This popup closes before the next one is built, so at most one of the two is
                    // open after a pick.
                    if (viewModel.hasChildren(tag?.id)) { //有下级选项，弹出下级选择窗口
                        teachBookWindow?.dismiss()
                        showSelectCompulsoryWindow(tag?.id)
                    } else {
                        showLoading()
                        editionId = tag?.id
                        viewModel.loadKnowledgeTree(
                            AppSettings.getString("schoolYearId"),
                            gradeId,
                            subjectId,
                            editionId,
                            knowledgeId
                        ) //请求章节数据 回调在onChapterTreeLoaded（）
                        teachBookWindow?.dismiss()
                    }
                }
            })
            teachBookWindow?.setOnDismissListener {
                findViewById<View>(R.id.shadow).visibility = View.GONE
            }
            teachBookWindow?.isOutsideTouchable = false
            teachBookWindow?.isFocusable = false

            teachBookWindow?.showAsDropDown(findViewById(R.id.teach_version))
            findViewById<View>(R.id.shadow).visibility = View.VISIBLE
        }
    }

    /**
     * The id is the integer "value" turned into a string. A missing key gives "0", and a null
     * object gives "null". Only an explicit true "checked" marks the tag as selected.
     */
    internal class CompulsoryTagAdapter(entries: List<JSONObject?>) :
        BaseTagAdapter<JSONObject>(entries) {

        override fun convertToTag(obj: JSONObject?): Tag {
            val tag = Tag()
            tag.id = obj?.optInt("value").toString()
            tag.name = obj?.optString("displayName")
            tag.isChecked = java.lang.Boolean.TRUE == obj?.optBoolean("checked")
            return tag
        }
    }

    /**
     * Same mapping as CompulsoryTagAdapter, applied to the teaching-book list.
     */
    internal class TeachBookTagAdapter(entries: List<JSONObject?>) :
        BaseTagAdapter<JSONObject>(entries) {

        override fun convertToTag(obj: JSONObject?): Tag {
            val tag = Tag()
            tag.id = obj?.optInt("value").toString()
            tag.name = obj?.optString("displayName")
            tag.isChecked = java.lang.Boolean.TRUE == obj?.optBoolean("checked")
            return tag
        }
    }

    /**
     * Height ratio handed to DialogSizeHelper through the SizeProvider interface.
     */
    override fun getHeightRatio(): Float {
        return 0.8f
    }
}
