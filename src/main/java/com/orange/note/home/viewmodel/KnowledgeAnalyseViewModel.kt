package com.orange.note.home.viewmodel

import androidx.lifecycle.MutableLiveData
import com.orange.note.common.arch.BaseViewModel
import com.orange.note.common.arch.Result2
import com.orange.note.home.api2.KnowledgeAnalysisRepository
import com.orange.note.home.http.model.KnowledgeQuestionAnalyseModel
import rx.Observable

class KnowledgeAnalyseViewModel : BaseViewModel() {

    val scoreStatisticsLiveData =
        MutableLiveData<Result2<List<KnowledgeQuestionAnalyseModel.ScoreStatisticsListBean>>>()
    val subjectScoreLiveData =
        MutableLiveData<Result2<List<KnowledgeQuestionAnalyseModel.ScoreStatisticsListBean>>>()

    /**
     * Returns the stream unsubscribed; the caller subscribes and owns its lifetime. A new
     * repository is built on each call.
     */
    fun fetchScoreStatistics(
        classId: String?,
        subjectId: String?,
        examId: String?,
        ids: ArrayList<String>?
    ): Observable<List<KnowledgeQuestionAnalyseModel.ScoreStatisticsListBean>> =
        KnowledgeAnalysisRepository().getScoreStatisticsByCourse(classId, subjectId, examId, ids)

    /**
     * Like fetchScoreStatistics, but narrowed by stageId through the by-student query.
     */
    fun fetchScoreStatisticsByStage(
        classId: String?,
        subjectId: String?,
        examId: String?,
        stageId: String?,
        ids: ArrayList<String>?
    ): Observable<List<KnowledgeQuestionAnalyseModel.ScoreStatisticsListBean>> =
        KnowledgeAnalysisRepository().getScoreStatisticsByStudent(
            classId,
            subjectId,
            examId,
            stageId,
            ids
        )
}
