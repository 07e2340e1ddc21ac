/*
 * Loads knowledge-analysis lists and workbook exam trees from QuestionTypeRepository and posts
 * them to LiveData as Result2 values. Both knowledge queries write to the same knowledgeLiveData,
 * so an observer receives whichever answer arrives without knowing which call produced it. Exam
 * results are paired with a caller-supplied key so observers can match a response to its request.
 * No scheduler is composed here, and postValue lets the values reach main-thread observers from
 * any thread.
 */
package com.orange.note.home.viewmodel

import android.util.Pair
import androidx.lifecycle.MutableLiveData
import com.orange.note.common.arch.BaseViewModel
import com.orange.note.common.arch.Result2
import com.orange.note.common.util.CollectionUtils
import com.orange.note.home.api2.QuestionTypeRepository
import com.orange.note.home.http.model.KnowledgeQuestionAnalyseModel
import com.orange.note.home.http.model.WorkbookExamModel
import rx.Subscriber

class WorkbookExamViewModel : BaseViewModel() {

    val knowledgeLiveData = MutableLiveData<Result2<List<KnowledgeQuestionAnalyseModel>>>()
    var examLiveData = MutableLiveData<Result2<Pair<Long, List<WorkbookExamModel>>>>()

    /**
     * 将子对象数据放入subItems中
     */
    private fun expandSubItems(list: List<WorkbookExamModel>) {
        // Copies children into subItems on three levels so each node exposes its child list under
        // subItems. An empty list at a level stops descent there, and the third level's children
        // are copied without being walked.
        if (!CollectionUtils.isCollectionEmpty(list)) {
            for (subject in list) {
                subject.subItems = subject.children
                if (!CollectionUtils.isCollectionEmpty(subject.children)) {
                    for (type in subject.children) {
                        type.subItems = type.children
                        if (!CollectionUtils.isCollectionEmpty(type.children)) {
                            for (paper in type.children) {
                                paper.subItems = paper.children
                            }
                        }
                    }
                }
            }
        }
    }

    fun fetchKnowledgeAnalysis(
        classId: String?,
        subjectId: String?,
        examId: String?,
        ids: ArrayList<String>?
    ) {
        addSubscription(QuestionTypeRepository().getQuestionTypeAnalysis(
            classId, subjectId, examId, ids
        ).subscribe(object : Subscriber<List<KnowledgeQuestionAnalyseModel>>() {
            override fun onCompleted() {}

            override fun onNext(t: List<KnowledgeQuestionAnalyseModel>) {
                knowledgeLiveData.postValue(Result2.success(t))
            }

            override fun onError(e: Throwable) {
                knowledgeLiveData.postValue(Result2.failure(e))
            }
        }))
    }

    fun fetchKnowledgeAnalysisByStage(
        classId: String?,
        subjectId: String?,
        examId: String?,
        stageId: String?,
        ids: ArrayList<String>?
    ) {
        // Differs from fetchKnowledgeAnalysis only by the extra stageId passed to the repository.
        addSubscription(QuestionTypeRepository().getQuestionTypeAnalysisByStudent(
            classId, subjectId, examId, stageId, ids
        ).subscribe(object : Subscriber<List<KnowledgeQuestionAnalyseModel>>() {
            override fun onCompleted() {}

            override fun onNext(t: List<KnowledgeQuestionAnalyseModel>) {
                knowledgeLiveData.postValue(Result2.success(t))
            }

            override fun onError(e: Throwable) {
                knowledgeLiveData.postValue(Result2.failure(e))
            }

        }))
    }


    /**
     * pairKey defaults to null and is echoed unchanged in the success Pair, so
     * loadWorkbookExams(c, s, e, 7L) posts Pair(7, list).
     */
    fun loadWorkbookExams(
        classId: String?,
        subjectId: String?,
        examId: String?,
        pairKey: Long? = null
    ) {
        addSubscription(QuestionTypeRepository().getWorkbookExams(classId, subjectId, examId)
            .doOnNext {
                // doOnNext runs before the subscriber's onNext, so the posted list already has its
                // subItems filled.
                expandSubItems(it)
            }
            .subscribe(object : Subscriber<List<WorkbookExamModel>>() {
                override fun onCompleted() {}

                override fun onNext(t: List<WorkbookExamModel>) {
                    examLiveData.postValue(Result2.success(Pair.create(pairKey, t)))
                }

                override fun onError(e: Throwable) {
                    // A failure carries no pairKey, so observers cannot tell which request failed.
                    examLiveData.postValue(Result2.failure(e))
                }
            })
        )
    }

}
