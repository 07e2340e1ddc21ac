/*
 * Loads score ranks for one exam, class and subject, either ranked within the class or across the
 * grade, and publishes each result paired with the caller's pid on its own LiveData.
 */
package com.orange.note.home.viewmodel

import androidx.lifecycle.MutableLiveData
import com.orange.note.common.arch.BaseViewModel
import com.orange.note.common.arch.Result2
import com.orange.note.common.arch.subscribeToLiveData
import com.orange.note.home.api2.ScoreRankRepository
import com.orange.note.home.http.model.ExamClassAcademicModel

class ExamRankViewModel : BaseViewModel() {
    var missRankResult = MutableLiveData<Result2<Pair<ExamClassAcademicModel.TabVOSBean.ScoreRankVOListBean, Int>>>()
    var workRankResult = MutableLiveData<Result2<Pair<ExamClassAcademicModel.TabVOSBean.ScoreRankVOListBean, Int>>>()

    fun fetchMissRank(examId: Int, classId: Int, subjectId: Int, all: Boolean, pid: Int) {
        subscribeToLiveData(missRankResult) {
            ScoreRankRepository().getScoreRankByClass(examId, classId, subjectId, all)
                .map { bean -> wrapWithPosition(pid, bean) }
        }
    }

    fun fetchWorkRank(examId: Int, classId: Int, subjectId: Int, all: Boolean, pid: Int) {
        subscribeToLiveData(workRankResult) {
            ScoreRankRepository().getScoreRankByGrade(examId, classId, subjectId, all)
                .map { bean -> wrapWithPosition(pid, bean) }
        }
    }

    /**
     * The pid is never sent to the repository; it only travels with the result, so
     * fetchMissRank(..., pid = 3) posts (bean, 3) and an observer of the shared LiveData can tell
     * which item the rank belongs to.
     */
    private fun wrapWithPosition(pid: Int, bean: ExamClassAcademicModel.TabVOSBean.ScoreRankVOListBean) = (bean to pid)
}
