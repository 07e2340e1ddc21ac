/*
 * Shows one knowledge group's analysis in a list, reusing StudyAnalysisFragment's adapter and
 * layout. initViews wires up the list and an observer on StudyViewModel.knowledgeAnalysis. It then
 * shows loading and requests the data with ids read from AppSettings. The observer hides loading
 * and shows either the error message or the returned rows.
 */
package com.orange.note.home.ui.activity

import android.os.Bundle
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.orange.note.common.AppSettings as GlobalSettings
import com.orange.note.common.base.BaseTitleActivity
import com.orange.note.common.util.ToastUtils
import com.orange.note.common.widget.EmptyView
import com.orange.note.home.R
import com.orange.note.home.ui.fragment.StudyAnalysisFragment
import com.orange.note.home.viewmodel.StudyViewModel

/**
 * 考点分析 of one group of the study analysis page (its knowledgeId), for the class, grade,
 * subject and school year in the settings.
 */
@Route(path = "/study/study_analysis_more")
class StudyAnalysisMoreActivity : BaseTitleActivity() {

    /**
     * Filled from the route's knowledgeId extra; a null value is passed on to the request as it
     * is.
     */
    @Autowired
    @JvmField
    var knowledgeId: String? = null

    private val studyVM by viewModels<StudyViewModel>()
    private val mAdapter by lazy { StudyAnalysisFragment.StudyAnalysisAdapter() }

    override fun getLayoutId2() = R.layout.home_fragment_study_analysis

    override fun getTitleText() = "考点分析"

    override fun initViews(savedInstanceState: Bundle?) {
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = mAdapter
        // The adapter shows this view in place of rows when the list it is given is empty.
        mAdapter.emptyView = EmptyView(this)
        studyVM.knowledgeAnalysis.observe(this) { result ->
            dismissLoading()
            // apply returns the error itself, so a non-null error skips the elvis branch. Only a
            // null error reaches setNewData.
            result.error?.apply {
                ToastUtils.showMessage(this@StudyAnalysisMoreActivity, message)
            } ?: mAdapter.setNewData(result.data)
        }
        showLoading()
        studyVM.loadKnowledgeAnalysis(
            GlobalSettings.getString("schoolYearId"),
            GlobalSettings.getString("class_id"),
            GlobalSettings.getString("grade_id"),
            GlobalSettings.getString("subject_id"),
            knowledgeId
        )
    }
}
