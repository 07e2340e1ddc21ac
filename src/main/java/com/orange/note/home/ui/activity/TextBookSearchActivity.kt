/*
 * Lets the user search textbooks and papers by keyword, keeps a search history, and hands the
 * chosen entry back to the caller. initViews wires the search field, buttons and two lists.
 * onCreate subscribes to the four SearchHistoryViewModel streams and then requests the stored
 * history. A search, from the button, the keyboard or a history tap, saves the keyword and asks
 * for textbooks filtered by school year, grade, class and subject read from AppSettings. Results
 * are flattened into paperAdapter's mixed list. Tapping a row either returns workbook extras
 * through setResult, or stores a paper in AppSettings, posts PaperSelectedEvent and finishes.
 */
package com.orange.note.home.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.orange.note.common.AppSettings
import com.orange.note.common.arch.Result2
import com.orange.note.common.base.BaseActivity
import com.orange.note.common.db.entity.SearchHistory
import com.orange.note.common.event.PaperSelectedEvent
import com.orange.note.common.util.ToastUtils
import com.orange.note.common.widget.CommonDialog
import com.orange.note.common.widget.EmptyView
import com.orange.note.common.widget.MyFlexboxLayoutManager
import com.orange.note.home.R
import com.orange.note.home.http.model.TextBookModel
import com.orange.note.home.http.model.WorkbookTreeModel
import com.orange.note.home.ui.adapter.HistoryAdapter
import com.orange.note.home.viewmodel.SearchHistoryViewModel
import com.orange.note.singleclick.SingleClickManager
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.reflect.Factory
import org.greenrobot.eventbus.EventBus

/**
 * 类描述：课本搜索
 */
@Route(path = "/home/text_book_search")
class TextBookSearchActivity : BaseActivity(), View.OnClickListener,
    BaseQuickAdapter.OnItemClickListener {
    /**
     * Supplies the history, clear, saved-entry and textbook streams that onCreate observes;
     * viewModels() keeps it across configuration changes.
     */
    private val viewModel: SearchHistoryViewModel by viewModels()
    /**
     * Assigned in initViews; onHistoryLoaded, onHistoryCleared, onHistoryAdded and onItemClick all
     * read it, so touching it before initViews throws UninitializedPropertyAccessException.
     */
    private lateinit var historyAdapter: HistoryAdapter

    /**
     * Holds one mixed list built by onPaperListLoaded: TextBookModel rows and individual paper
     * rows, each rendered by the layout registered for its item type; null starts it with no data.
     */
    private val paperAdapter =
        object :
            BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(null) {
            init {
                // convert only handles these two view types, so entities must report 101 or 102 as
                // their item type to be drawn.
                addItemType(101, R.layout.home_item_text_book_select)
                addItemType(102, R.layout.home_item_workbook_select_paper)
            }

            // Resolved from the activity's resources on first bind and reused for every later
            // bind.
            private val horizontalMargin: Float by lazy {
                resources.getDimension(R.dimen.dp_16)
            }

            private val verticalMargin: Float by lazy {
                resources.getDimension(R.dimen.dp_8)
            }

            // Dispatches on view type and casts the item without checking; click listeners are set
            // again on every bind so a recycled view captures the item it currently shows.
            override fun convert(helper: BaseViewHolder, item: MultiItemEntity?) {
                when (helper.itemViewType) {
                    101 -> {
                        item as TextBookModel
                        helper.setText(R.id.tv_title, item.workbookName)
                            .setText(R.id.tv_tag, item.typeName)
                        val tvTag = helper.getView<TextView>(R.id.tv_tag)
                        val cvTag = helper.getView<CardView>(R.id.cv_tag)
                        // Type 1 gets one colour pair and every other type gets the second; card
                        // and text colours are always set together so recycled rows never keep the
                        // previous row's colours.
                        when (item.type) {
                            1 -> {
                                cvTag.setCardBackgroundColor(Color.parseColor("#29FF9838"))
                                tvTag.setTextColor(Color.parseColor("#FF9838"))
                            }
                            else -> {
                                cvTag.setCardBackgroundColor(Color.parseColor("#29FF7B75"))
                                tvTag.setTextColor(Color.parseColor("#FF7B75"))
                            }
                        }

                        // With false, setGone hides the check icon.
                        helper.setGone(R.id.iv_check, false)
                        // A null subjectId gets the paper icon, and any id not listed falls
                        // through to the else drawable.
                        helper.setImageResource(
                            R.id.iv_cover, when (item.subjectId) {
                                null -> R.drawable.home_icon_subject_paper

                                1 -> R.drawable.home_icon_subject_chinese

                                2 -> R.drawable.home_icon_subject_math

                                3 -> R.drawable.home_icon_subject_english

                                4 -> R.drawable.home_icon_subject_history

                                5 -> R.drawable.home_icon_subject_geography

                                6 -> R.drawable.home_icon_subject_politics

                                7 -> R.drawable.home_icon_subject_organism

                                8 -> R.drawable.home_icon_subject_physics

                                9 -> R.drawable.home_icon_subject_chemistry

                                10 -> R.drawable.home_icon_subject_science

                                11 -> R.drawable.home_icon_subject_society

                                else -> R.drawable.home_icon_subject_ohter
                            }
                        )

                        // Returns the workbook id as a String (null when workbookId is null), its
                        // name and type, with finish set to false, unlike paper rows, which send
                        // true and no workbook extras.
                        helper.itemView.setOnClickListener {
                            val intent = Intent()
                            intent.putExtra("finish", false)
                            //关闭搜索页面
                            intent.putExtra("workbookId", item.workbookId?.toString())
                            intent.putExtra("workbookName", item.workbookName)
                            intent.putExtra("type", item.type)
                            this@TextBookSearchActivity.setResult(Activity.RESULT_OK, intent)
                            this@TextBookSearchActivity.finish()
                        }
                    }
                    102 -> {
                        // Nullable cast: a null item shows null text and hides both counters
                        // because coursewareCorrectVo is then treated as null.
                        item as WorkbookTreeModel.Paper?
                        helper.getView<TextView>(R.id.tv_paper).text = item?.name

                        helper.setTextColor(R.id.tv_paper, Color.parseColor("#333333"))


                        //显示批改
                        if (item?.coursewareCorrectVo == null) {
                            // Both counters must be hidden explicitly here, since a recycled view
                            // may still show them from an earlier row.
                            helper.getView<View>(R.id.tv_pigai).visibility = View.GONE
                            helper.getView<View>(R.id.tv_dingzheng).visibility = View.GONE
                        } else {
                            // Missing counts print as 0; for example correct 3 with a null
                            // totalCorrect shows "批改：3/0".
                            helper.setVisible(R.id.tv_pigai, true)
                            helper.setText(
                                R.id.tv_pigai,
                                "批改：${item?.coursewareCorrectVo?.correct ?: 0}/${item?.coursewareCorrectVo?.totalCorrect
                                    ?: 0}"
                            )
                            //显示订正
                            if (item?.coursewareCorrectVo?.funcBoxStatus != null && item?.coursewareCorrectVo?.funcBoxStatus == 1) {
                                // The revise counter appears only when funcBoxStatus equals 1,
                                // formatted the same way as the correction counter.
                                helper.setVisible(R.id.tv_dingzheng, true)
                                helper.setText(
                                    R.id.tv_dingzheng,
                                    "订正：${item?.coursewareCorrectVo?.revise ?: 0}/${item?.coursewareCorrectVo?.totalRevise
                                        ?: 0}"
                                )
                            } else {
                                // Hidden again explicitly so a recycled row does not keep a
                                // previous paper's revise counter.
                                helper.getView<View>(R.id.tv_dingzheng).visibility = View.GONE
                            }
                        }
                        //设置间距
                        val rootView = helper.getView<ViewGroup>(R.id.cl_container)
                        // Built fresh on each bind, replacing whatever params cl_container had:
                        // dp_16 on both sides, dp_8 on top, nothing below.
                        val layoutParams =
                            ViewGroup.MarginLayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                        layoutParams.setMargins(
                            horizontalMargin.toInt(),
                            verticalMargin.toInt(),
                            horizontalMargin.toInt(),
                            0
                        )
                        rootView.layoutParams = layoutParams
                        //点击事件
                        helper.itemView.setOnClickListener {
                            //保存选中的试卷并通知加载
                            AppSettings.putInt("courseware_id", item?.coursewareId)
                            // The selection is written to AppSettings before the event is posted,
                            // so anything reacting to PaperSelectedEvent can already read the new
                            // courseware, with chapter_id cleared, workbook_type 2 and workbook_id
                            // "-1".
                            AppSettings.putString("courseware_name", item?.name)
                            AppSettings.putString("chapter_id", "")
                            AppSettings.putInt("workbook_type", 2)
                            AppSettings.putString("workbook_id", "-1")


                            // Posted before finish, while the activity is still alive.
                            EventBus.getDefault().post(PaperSelectedEvent())
                            //关闭搜索页面
                            val intent = Intent()
                            // Only the finish flag is returned; the paper itself travels through
                            // AppSettings and the event.
                            intent.putExtra("finish", true)
                            this@TextBookSearchActivity.setResult(Activity.RESULT_OK, intent)
                            this@TextBookSearchActivity.finish()
                        }

                    }
                }
            }
        }

    override fun getLayoutId(): Int {
        return R.layout.home_activity_textbook_search
    }

    /**
     * Registers the activity as click listener for the buttons and the search field, so those
     * clicks all pass through onClick.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.close_button).setOnClickListener(this)
        findViewById<ImageView>(R.id.clear_history_button).setOnClickListener(this)
        findViewById<TextView>(R.id.search_button).setOnClickListener(this)
        findViewById<ImageView>(R.id.clear_history_button).setOnClickListener(this)
        findViewById<EditText>(R.id.edit_search).setOnClickListener(this)

        // Gaining focus only reveals the history panel; losing focus leaves visibility unchanged.
        findViewById<EditText>(R.id.edit_search).setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                findViewById<EmptyView>(R.id.empty_layout).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.search_page_layout).visibility = View.VISIBLE
            }
        }

        // The keyboard's search action reuses the search button's click path, including the
        // repeated-click guard in onClick, and returns true to consume the action; other actions
        // are left to the default handling.
        findViewById<EditText>(R.id.edit_search).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                findViewById<TextView>(R.id.search_button).callOnClick()
                return@setOnEditorActionListener true
            } else {
                return@setOnEditorActionListener false
            }
        }

        // rv_chapter shows search results; the EmptyView appears whenever paperAdapter has no
        // data.
        findViewById<RecyclerView>(R.id.rv_chapter).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_chapter).adapter = paperAdapter
        paperAdapter.setEmptyView(EmptyView(this@TextBookSearchActivity))

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            MyFlexboxLayoutManager(this)
        // History taps are handled by onItemClick below.
        historyAdapter = HistoryAdapter()
        findViewById<RecyclerView>(R.id.recyclerView).adapter = historyAdapter
        historyAdapter.onItemClickListener = this
    }

    companion object {
        /**
         * Describes the onClick(View) method; built once when the companion is initialised and
         * reused for every click.
         */
        private val onClickSignature: JoinPoint.StaticPart

        init {
            val factory = Factory("TextBookSearchActivity.kt", TextBookSearchActivity::class.java)
            onClickSignature = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig(
                    "1",
                    "onClick",
                    "com.orange.note.home.ui.activity.TextBookSearchActivity",
                    "android.view.View",
                    "v",
                    "",
                    "void"
                ),
                251
            )
        }

        @JvmStatic
        fun handleClick(self: TextBookSearchActivity, view: View?, jp: JoinPoint) {
            val id = view?.id
            when {
                R.id.close_button == id -> {
                    self.finish()
                }
                // Tapping the field hides both the results and the empty view and shows the
                // history panel.
                R.id.edit_search == id -> {
                    self.findViewById<EmptyView>(R.id.empty_layout).visibility = View.GONE
                    self.findViewById<RecyclerView>(R.id.rv_chapter).visibility = View.GONE
                    self.findViewById<ConstraintLayout>(R.id.search_page_layout).visibility =
                        View.VISIBLE
                }
                R.id.search_button == id -> {
                    // Loading is shown even for an empty keyword. Only a non-empty keyword is
                    // saved to history, but the textbook request runs either way, with the empty
                    // string as keyword.
                    val searchText =
                        self.findViewById<EditText>(R.id.edit_search).text.toString().trim()
                    self.showLoading()
                    if (!TextUtils.isEmpty(searchText)) {
                        self.viewModel.saveSearch(searchText)
                    }
                    // Each missing setting falls back to 0. Note that loadTextbooks takes classId
                    // before subjectId.
                    val schoolYearId = AppSettings.getIntOrDefault("schoolYearId", 0)
                    val gradeId = AppSettings.getIntOrDefault("grade_id", 0)
                    val subjectId = AppSettings.getIntOrDefault("subject_id", 0)
                    val classId = AppSettings.getIntOrDefault("class_id", 0)
                    self.viewModel.loadTextbooks(schoolYearId, gradeId, classId, subjectId, searchText)
                }
                R.id.clear_history_button == id -> {
                    // History is cleared only on confirm; the outcome arrives through
                    // clearResultLiveData in onHistoryCleared.
                    val dialog = CommonDialog(self, "删除", "确定清除历史搜索？", "取消", "确定")
                    dialog.setListener(object : CommonDialog.ConfirmCallback {
                        override fun onConfirm() {
                            self.viewModel.clearHistory()
                        }

                        override fun onCancel() {}
                    })
                    dialog.show()
                }
            }
        }

        /**
         * On error the message is toasted and the list is left unchanged; otherwise the whole
         * history is replaced by the delivered list.
         */
        private fun onHistoryLoaded(self: TextBookSearchActivity, result: Result2<*>) {
            if (null != result.error) {
                ToastUtils.showMessage(self, result.error?.message)
                return
            }

            self.historyAdapter.setNewData(result.data as List<SearchHistory>)
        }

        /**
         * After a successful clear the list is emptied locally rather than reloaded.
         */
        private fun onHistoryCleared(self: TextBookSearchActivity, result: Result2<*>) {
            if (null != result.error) {
                ToastUtils.showMessage(self, result.error?.message)
                return
            }

            self.historyAdapter.setNewData(ArrayList())
        }

        /**
         * Loading is hidden here as well as in onPaperListLoaded, since either stream may report
         * first after a search.
         */
        private fun onHistoryAdded(self: TextBookSearchActivity, result: Result2<*>) {
            self.hideLoading()
            if (null != result.error) {
                ToastUtils.showMessage(self, result.error?.message)
                return
            }

            // The new entry goes to the top with no check for an equal entry already in the list.
            // The history panel is then hidden so the results list beneath is visible.
            self.historyAdapter.addData(0, result.data as SearchHistory)
            self.findViewById<ConstraintLayout>(R.id.search_page_layout).visibility = View.GONE
        }

        /**
         * Flattens the results: type 1 models are added as rows, type 2 models contribute their
         * papers (none when paperList is null), and other types are dropped. For example, a type 1
         * book, a type 2 set with two papers and a type 3 model give three rows.
         */
        private fun onPaperListLoaded(self: TextBookSearchActivity, result: Result2<*>) {
            self.hideLoading()
            if (result.error != null) {
                ToastUtils.showMessage(self, result.error?.message)
                return
            }
            self.findViewById<RecyclerView>(R.id.rv_chapter).visibility = View.VISIBLE
            val list = mutableListOf<MultiItemEntity>()
            (result.data as List<TextBookModel>).forEach {
                when (it.type) {
                    //课本直接添加
                    1 -> {
                        list.add(it)
                    }
                    //试卷添加子项
                    2 -> {
                        it.paperList?.forEach { item ->
                            list.add(item)
                        }
                    }
                }
            }
            self.paperAdapter.setNewData(list)
        }

    }

    /**
     * The click is not handled here directly: the activity, the view and a join point built from
     * onClickSignature are wrapped and passed to SingleClickManager's aroundClick.
     */
    override fun onClick(v: View?) {
        //防连点
        val pjp = Factory.makeJP(onClickSignature, this, this, v)
        SingleClickManager.aspectOf().aroundClick(
            TextBookSearchClickHandler(arrayOf<Any?>(this, v, pjp)).linkClosureAndJoinPoint(69648)
        )
    }

    /**
     * Observers are bound to this activity's lifecycle and registered before loadHistory is
     * called; each one forwards its Result2 to the matching companion handler.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel.searchHistoryLiveData.observe(this) { onHistoryLoaded(this, it) }
        viewModel.clearResultLiveData.observe(this) { onHistoryCleared(this, it) }
        viewModel.savedHistoryLiveData.observe(this) { onHistoryAdded(this, it) }
        //查询课本
        viewModel.textbookLiveData.observe(this) { onPaperListLoaded(this, it) }

        viewModel.loadHistory()
    }

    /**
     * Repeats the search button's flow for a history entry. The field is filled and the cursor
     * moved to the end, and the keyword is saved and queried with the same AppSettings filters. It
     * runs without trimming, without the empty check and without the repeated-click guard. A
     * position with no item is ignored.
     */
    override fun onItemClick(baseQuickAdapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        val item = historyAdapter.getItem(position)
        if (null == item) {
            return
        }
        findViewById<EditText>(R.id.edit_search).setText(item.content)
        findViewById<EditText>(R.id.edit_search).setSelection(findViewById<EditText>(R.id.edit_search).text.length)
        showLoading()
        viewModel.saveSearch(item.content)

        val schoolYearId = AppSettings.getIntOrDefault("schoolYearId", 0)
        val gradeId = AppSettings.getIntOrDefault("grade_id", 0)
        val subjectId = AppSettings.getIntOrDefault("subject_id", 0)
        val classId = AppSettings.getIntOrDefault("class_id", 0)
        viewModel.loadTextbooks(schoolYearId, gradeId, classId, subjectId, item.content)
    }
}
