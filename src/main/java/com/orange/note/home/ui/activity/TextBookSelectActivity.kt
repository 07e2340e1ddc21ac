/*
 * Lists the books that SearchHistoryViewModel loads for the ids stored in AppSettings and returns
 * the tapped one to the caller through setResult. The observer hides loading and shows either the
 * error or the books. Each row colours its tag by type and shows the tick when its id matches the
 * workbookId passed in. The menu button starts the search screen for a result, and
 * onActivityResult forwards that answer as this screen's own result.
 */
package com.orange.note.home.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.TextView
import androidx.activity.viewModels
import androidx.cardview.widget.CardView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.orange.note.common.AppSettings
import com.orange.note.common.base.BaseTitleActivity
import com.orange.note.common.util.ToastUtils
import com.orange.note.common.widget.EmptyView
import com.orange.note.home.R
import com.orange.note.home.http.model.TextBookModel
import com.orange.note.home.viewmodel.SearchHistoryViewModel

/**
 * Picking the textbook or paper set to work in (/home/text_book_select, opened for a result by the
 * workbook picker with the current workbookId): the books of the teacher's grade, subject and
 * class, the current one ticked. A pick returns workbookId, workbookName and type; 搜索 opens the
 * textbook search, whose answer is handed back as it came, marked fromSearch.
 */
@Route(path = "/home/text_book_select")
class TextBookSelectActivity : BaseTitleActivity() {

    /**
     * The current book's id as a string; each row compares the string form of its own id against
     * it.
     */
    @Autowired
    @JvmField
    var workbookId: String? = null

    private val viewModel: SearchHistoryViewModel by viewModels()

    private val bookAdapter = object : BaseQuickAdapter<TextBookModel, BaseViewHolder>(R.layout.home_item_text_book_select) {
        override fun convert(helper: BaseViewHolder, item: TextBookModel?) {
            item ?: return
            helper.setText(R.id.tv_title, item.workbookName)
                .setText(R.id.tv_tag, item.typeName)
            val tag = helper.getView<TextView>(R.id.tv_tag)
            val card = helper.getView<CardView>(R.id.cv_tag)
            // Type 1 gets the orange tag, and any other type, null included, gets the red one.
            // Each card uses its tag's text colour at alpha 0x29.
            if (item.type == 1) {
                card.setCardBackgroundColor(Color.parseColor("#29FF9838"))
                tag.setTextColor(Color.parseColor("#FF9838"))
            } else {
                card.setCardBackgroundColor(Color.parseColor("#29FF7B75"))
                tag.setTextColor(Color.parseColor("#FF7B75"))
            }
            // setGone shows the tick only when the two ids match as strings, for example row id 42
            // against "42". A row with no id also matches when workbookId is null.
            helper.setGone(R.id.iv_check, item.workbookId?.toString() == workbookId)
        }
    }

    override fun getTitleText(): String = "选择教材"

    override fun getMenuTitle(): String = "搜索"

    override fun getLayoutId2(): Int = R.layout.home_activity_text_book_select

    override fun initViews(savedInstanceState: Bundle?) {
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = bookAdapter
        bookAdapter.emptyView = EmptyView(this)
        bookAdapter.setOnItemClickListener { _, _, position ->
            val item = bookAdapter.getItem(position) ?: return@setOnItemClickListener
            val intent = Intent()
            // The id goes back as a string or null, and a book with no type reports type 0.
            intent.putExtra("workbookId", item.workbookId?.toString())
            intent.putExtra("workbookName", item.workbookName)
            intent.putExtra("type", item.type ?: 0)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        viewModel.textbookLiveData.observe(this, Observer { result ->
            hideLoading()
            val error = result.error
            if (error != null) {
                ToastUtils.showMessage(this, error.message)
                return@Observer
            }
            bookAdapter.setNewData(result.data)
        })
        showLoading()
        // Any id missing from the settings is sent as 0.
        viewModel.loadTextbooks(
            AppSettings.getIntOrDefault("schoolYearId", 0),
            AppSettings.getIntOrDefault("grade_id", 0),
            AppSettings.getIntOrDefault("class_id", 0),
            AppSettings.getIntOrDefault("subject_id", 0),
            ""
        )
    }

    override fun onMenuClick() {
        ARouter.getInstance().build("/home/text_book_search").navigation(this, SEARCH_REQUEST_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled search, or one that returns no data, leaves this screen open on its list.
        if (requestCode == SEARCH_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            // The search screen's intent goes back as it came, plus this flag, so the caller
            // receives every extra the search set.
            data.putExtra("fromSearch", true)
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }

    companion object {
        /**
         * Only tells the search result apart from other results that reach this screen.
         */
        private const val SEARCH_REQUEST_CODE = 1101
    }
}
