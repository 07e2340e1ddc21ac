package com.orange.note.home.ui.activity

import com.alibaba.android.arouter.facade.annotation.Route

/**
 * 知识点考点筛选: the "more" filter's knowledge/exam-point sub-page (ActionDispatcher "knowledge.exam",
 * extra selectValue). The same tree page as the custom tags, over the knowledge-point tree; the
 * tapped point goes back as resultMap {value: label}.
 */
@Route(path = "/wrong/filter_know_exam")
class FilterKnowledgeExamActivity : FilterCustomTagActivity() {

    override fun getTitleText(): String = "知识点/考点"

    override fun loadTree(schoolYearId: String?, subjectId: String?, gradeId: String?) =
        viewModel.loadChapterTree(schoolYearId, subjectId, gradeId)

    override fun treeResult() = viewModel.chapterTreeResult
}
