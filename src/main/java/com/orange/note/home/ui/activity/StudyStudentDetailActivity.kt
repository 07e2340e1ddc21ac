/*
 * Shows one student's effort summary and the student's per-exam rows. initViews sets up the exam
 * list and observes StudyViewModel.studentDetail. It then starts loadStudentDetail with ids from
 * AppSettings and the routed studentId. The observer hides loading, then either shows the error
 * message or writes the name, effort and rank into the header and hands detailList to
 * StudentExamAdapter.
 */
package com.orange.note.home.ui.activity

import android.os.Bundle
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.orange.note.common.AppSettings as GlobalSettings
import com.orange.note.common.base.BaseTitleActivity
import com.orange.note.common.util.ToastUtils
import com.orange.note.common.widget.EmptyView
import com.orange.note.home.R
import com.orange.note.home.http.model.StudyStudentDetailModel
import com.orange.note.home.viewmodel.StudyViewModel

/**
 * One student of the effort ranking (its studentId): effort value and rank, then each exam's
 * score, rank and effort value, for the class, grade, subject and school year in the settings.
 */
@Route(path = "/study/study_student_detail")
class StudyStudentDetailActivity : BaseTitleActivity() {

    /**
     * Filled from the route's studentId extra. It stays null when the extra is missing and is sent
     * as null.
     */
    @Autowired
    @JvmField
    var studentId: String? = null

    private val studyVM by viewModels<StudyViewModel>()
    private val mAdapter by lazy { StudentExamAdapter() }

    override fun getLayoutId2() = R.layout.home_activity_study_student_detail

    override fun getTitleText() = "学生详情"

    override fun initViews(savedInstanceState: Bundle?) {
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = mAdapter
        mAdapter.emptyView = EmptyView(this)
        studyVM.studentDetail.observe(this) { result ->
            dismissLoading()
            // When the result has neither an error nor data, neither branch runs and the header
            // and list stay as they were.
            result.error?.apply {
                ToastUtils.showMessage(this@StudyStudentDetailActivity, message)
            } ?: result.data?.apply {
                findViewById<TextView>(R.id.tv_name).text = studentName
                // A missing label leaves only the prefix: hardLabel null shows "努力值 ", and
                // hardLabel "92" shows "努力值 92".
                findViewById<TextView>(R.id.tv_hard).text = "努力值 ${hardLabel ?: ""}"
                findViewById<TextView>(R.id.tv_sort).text = "排名 ${sortLabel ?: ""}"
                mAdapter.setNewData(detailList)
            }
        }
        showLoading()
        // Here the subject id goes before the grade id, the reverse of the order
        // StudyAnalysisMoreActivity passes them to loadKnowledgeAnalysis.
        studyVM.loadStudentDetail(
            GlobalSettings.getString("schoolYearId"),
            GlobalSettings.getString("class_id"),
            GlobalSettings.getString("subject_id"),
            GlobalSettings.getString("grade_id"),
            studentId
        )
    }

    private class StudentExamAdapter :
        BaseQuickAdapter<StudyStudentDetailModel.Exam, BaseViewHolder>(R.layout.home_item_study_student_exam) {
        /**
         * Null rows are skipped. Each bound row sets the exam name, score, rank and effort texts.
         */
        override fun convert(helper: BaseViewHolder, item: StudyStudentDetailModel.Exam?) {
            item ?: return
            helper.setText(R.id.tv_name, item.examName)
                .setText(R.id.tv_score, item.score)
                .setText(R.id.tv_sort, item.sortLabel)
                .setText(R.id.tv_hard, item.hardLabel)
        }
    }
}
