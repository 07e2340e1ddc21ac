/*
 * Shows one student's homework pages and sends a whole-number score for the task record to the
 * server. onCreate registers both view-model observers and then loads the pages for taskRecordId.
 * The page result fills the list. The submit result shows a toast, posts a refresh intent on RxBus
 * and closes the page. The load and each submit show loading, and both observers hide it. An error
 * in either result only shows its message.
 */
package com.orange.note.home.ui.activity

import android.os.Bundle
import android.text.TextUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.orange.note.common.RxBus
import com.orange.note.common.base.BaseTitleActivity
import com.orange.note.common.util.ImageLoader
import com.orange.note.common.util.ToastUtils
import com.orange.note.home.R
import com.orange.note.home.http.model.CorrectHomeworkModel
import com.orange.note.home.viewmodel.CorrectHomeworkViewModel

/**
 * 批改作业: the pages of one student's homework (a server-driven "correct.homework" action opens it
 * with the student's name and the task record), and a score for it sent back to the server.
 */
@Route(path = "/home/correct_homework")
class CorrectHomeworkActivity : BaseTitleActivity() {

    /**
     * Taken from the route's extras. It stays 0 when the route sends none, and that 0 is still
     * used for both the load and the submit.
     */
    @JvmField
    @Autowired(name = "taskRecordId")
    var taskRecordId: Int = 0

    /**
     * Returned as the page title.
     */
    @JvmField
    @Autowired(name = "studentName")
    var studentName: String? = null

    /** The score given before, shown for editing. */
    @JvmField
    @Autowired(name = "scoreValue")
    var scoreValue: String? = null

    private val viewModel by viewModels<CorrectHomeworkViewModel>()

    /**
     * Each row labels its page with the page's sort number, so sort 2 shows 第2页, and loads imgUrl
     * into the row's image.
     */
    private val pageAdapter = object : BaseQuickAdapter<CorrectHomeworkModel.StudentWorkHomeworkVO, BaseViewHolder>(R.layout.home_item_correct_homework_page) {
        override fun convert(helper: BaseViewHolder, item: CorrectHomeworkModel.StudentWorkHomeworkVO) {
            helper.getView<TextView>(R.id.tv_page).text = "第${item.sort}页"
            ImageLoader.load(this@CorrectHomeworkActivity, item.imgUrl, helper.getView<ImageView>(R.id.iv_page))
        }
    }

    override fun getTitleText(): String? = studentName

    override fun getLayoutId2(): Int = R.layout.home_activity_correct_homework

    override fun initViews(bundle: Bundle?) {
        val pages = findViewById<RecyclerView>(R.id.recyclerView)
        pages.layoutManager = LinearLayoutManager(this)
        pages.adapter = pageAdapter
        val scoreInput = findViewById<EditText>(R.id.et_score)
        // A null or empty earlier score leaves the input blank.
        if (!TextUtils.isEmpty(scoreValue)) {
            scoreInput.setText(scoreValue)
        }
        findViewById<TextView>(R.id.tv_submit).setOnClickListener {
            // The score is a whole number; an empty or non-numeric entry is refused here.
            val score = scoreInput.text.toString().trim().toIntOrNull()
            if (score == null) {
                ToastUtils.showMessage(this, "请输入分数")
                return@setOnClickListener
            }
            // The resultLiveData observer hides this on both success and error.
            showLoading()
            viewModel.submitResult(taskRecordId, score)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered before the load at the end of onCreate, so that load's result has an
        // observer. When data or its page list is absent, null goes to setNewData.
        viewModel.correctHomeworkLiveData.observe(this) {
            hideLoading()
            if (it.error != null) {
                ToastUtils.showMessage(this, it.error.message)
                return@observe
            }
            pageAdapter.setNewData(it.data?.studentWorkHomeworkVOList)
        }
        viewModel.resultLiveData.observe(this) {
            hideLoading()
            if (it.error != null) {
                ToastUtils.showMessage(this, it.error.message)
                return@observe
            }
            ToastUtils.showMessage(this, "批改成功")
            // Lists showing this homework reload when they come back to the front.
            RxBus.getInstance().post(android.content.Intent("REFRESH_CONTENT"))
            // Only success closes the page. After an error the page stays open with the entered
            // score, so it can be sent again.
            finish()
        }
        showLoading()
        viewModel.loadCorrectHomework(taskRecordId)
    }
}
