/*
 * Loads exam data for a school year, subject and grade through ExamRankRepository and posts each
 * outcome as a Result2 on one of two LiveData fields. loadWorkbookExam links the returned workbook
 * tree's levels as sub-items before posting. It also pairs the tree with the caller's exam id.
 * loadScoreRank posts the rank model as received. Both register their subscriptions with
 * addSubscription from BaseViewModel. Failures are posted as Result2.failure instead of being
 * thrown.
 */
package com.orange.note.home.viewmodel

import android.util.Pair
import androidx.lifecycle.MutableLiveData
import com.orange.note.common.arch.BaseViewModel
import com.orange.note.common.arch.Result2
import com.orange.note.common.util.CollectionUtils
import com.orange.note.home.api2.ExamRankRepository
import com.orange.note.home.http.model.ExamScoreRankModel
import com.orange.note.home.http.model.WorkbookExamModel
import rx.Subscriber

class ExamViewModel : BaseViewModel() {
    val scoreRankResult = MutableLiveData<Result2<ExamScoreRankModel>>()
    /**
     * The Long half echoes the examId passed to loadWorkbookExam, which may be null, so an
     * observer can tell which exam the tree was requested for.
     */
    val workbookExamResult = MutableLiveData<Result2<Pair<Long, WorkbookExamModel>>>()

    fun loadWorkbookExam(schoolYearId: String?, subjectId: String?,
                         grade: String?, examId: Long?) {
        addSubscription(ExamRankRepository().getExamWorkbooks(schoolYearId, subjectId, grade)
                .doOnNext { examWorkbooks ->
                    // Expose each level's children as its expandable sub-items
                    examWorkbooks.setSubItems(examWorkbooks.children)
                    // Only three levels are walked: the root, its children and their children. A
                    // null or empty child list at any level skips the loop below it, and children
                    // of the third level are not visited.
                    if (!CollectionUtils.isCollectionEmpty(examWorkbooks.children)) {
                        for (examTypeBean in examWorkbooks.children) {
                            examTypeBean.setSubItems(examTypeBean.children)
                            if (!CollectionUtils.isCollectionEmpty(examTypeBean.children)) {
                                for (workbookItemBean in examTypeBean.children) {
                                    workbookItemBean.setSubItems(workbookItemBean.children)
                                }
                            }
                        }
                    }
                }.subscribe(object : Subscriber<WorkbookExamModel>() {
                    override fun onNext(examWorkbooks: WorkbookExamModel) {
                        workbookExamResult.postValue(Result2.success(Pair.create(examId, examWorkbooks)))
                    }

                    override fun onError(e: Throwable) {
                        workbookExamResult.postValue(Result2.failure(e))
                    }

                    override fun onCompleted() {

                    }

                }))
    }

    fun loadScoreRank(schoolYearId: String?, subjectId: String?,
                      grade: String?, coursewareIdList: ArrayList<String>) {
        addSubscription(ExamRankRepository().getExamScoreRank(schoolYearId, subjectId, grade, coursewareIdList)
                .subscribe(object : Subscriber<ExamScoreRankModel>() {
                    override fun onNext(scoreRank: ExamScoreRankModel) {
                        scoreRankResult.postValue(Result2.success(scoreRank))
                    }

                    override fun onError(e: Throwable) {
                        scoreRankResult.postValue(Result2.failure(e))
                    }

                    override fun onCompleted() {

                    }

                }))
    }
}
