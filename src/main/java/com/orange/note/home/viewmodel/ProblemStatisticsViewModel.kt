/*
 * Fetches problem statistics for a school year, class and subject, then returns the rank list
 * filtered by group and sorted as the caller asks. On the first call, loadProblemRanks calls the
 * service, posts the whole model and caches its lists through updateList. Later calls reuse the
 * cache whatever ids they pass. Call clear before requesting a different year, class or subject.
 */
package com.orange.note.home.viewmodel

import androidx.lifecycle.MutableLiveData
import com.orange.note.common.arch.BaseViewModel
import com.orange.note.common.arch.Result2
import com.orange.note.home.api2.ProblemStatisticsService
import com.orange.note.home.http.model.ProblemStatisticsModel
import rx.Observable

class ProblemStatisticsViewModel : BaseViewModel() {
    /**
     * Receives a value only when statistics come from the service, not when ranks are served from
     * the cache.
     */
    val statisticsLiveData = MutableLiveData<Result2<ProblemStatisticsModel>>()

    var groupList: List<ProblemStatisticsModel.GroupListItemModel>? = null
    /**
     * When this is non-null, loadProblemRanks skips the network call.
     */
    private var problemRankList: List<ProblemStatisticsModel.ProblemRankItemModel>? = null


    private fun postStatistics(result: ProblemStatisticsModel) {
        statisticsLiveData.postValue(Result2.success(result))
    }

    private fun updateList(result: ProblemStatisticsModel): List<ProblemStatisticsModel.ProblemRankItemModel>? {
        groupList = result.groupList
        problemRankList = result.problemRankVOS
        return problemRankList
    }

    // A negative groupId keeps every item
    private fun filterResultList(
        groupId: Int,
        result: List<ProblemStatisticsModel.ProblemRankItemModel>?,
    ): List<ProblemStatisticsModel.ProblemRankItemModel>? {
        if (result == null) {
            return null
        }
        // groupId 0 counts as a real group, so only negative values skip filtering. For example,
        // groupId 3 keeps just the items whose groupId is 3.
        if (groupId >= 0) {
            return result.filter {
                it.groupId == groupId
            }
        }
        return result.toMutableList()
    }

    // null: by question and sub-question number; true: error score descending; false: error score ascending
    private fun sortProblemRanks(
        isSortByScoreDesc: Boolean?,
        result: List<ProblemStatisticsModel.ProblemRankItemModel>?,
    ): List<ProblemStatisticsModel.ProblemRankItemModel>? {
        if (result == null) {
            return null
        }
        return when (isSortByScoreDesc) {
            null -> {
                // Sorts by questionNo, then by subNo, both as Int. For example, (2,1), (1,3),
                // (1,2) become (1,2), (1,3), (2,1).
                result.sortedWith { a, b ->
                    val aQuestionNo = a.questionNo.toInt()
                    val bQuestionNo = b.questionNo.toInt()
                    if (aQuestionNo < bQuestionNo) {
                        -1
                    } else if (aQuestionNo > bQuestionNo) {
                        1
                    } else {
                        val aSubQuestionNo = a.subNo.toInt()
                        val bSubQuestionNo = b.subNo.toInt()
                        if (aSubQuestionNo < bSubQuestionNo) {
                            -1
                        } else if (aSubQuestionNo <= bSubQuestionNo) {
                            0
                        } else {
                            1
                        }
                    }
                }
            }
            // The swapped return values put the highest error score first. Equal scores keep their
            // incoming order, because sortedWith is stable.
            true -> {
                result.sortedWith { a, b ->
                    val aErrorScore = a.classErrorScore.replace("%", "").toFloat()
                    val bErrorScore = b.classErrorScore.replace("%", "").toFloat()
                    if (aErrorScore < bErrorScore) {
                        1
                    } else if (aErrorScore > bErrorScore) {
                        -1
                    } else {
                        0
                    }
                }
            }
            else -> {
                result.sortedWith { a, b ->
                    val aErrorScore = a.classErrorScore.replace("%", "").toFloat()
                    val bErrorScore = b.classErrorScore.replace("%", "").toFloat()
                    if (aErrorScore < bErrorScore) {
                        -1
                    } else if (aErrorScore > bErrorScore) {
                        1
                    } else {
                        0
                    }
                }
            }
        }
    }

    /**
     * Drops both caches so the next loadProblemRanks goes back to the service.
     */
    fun clear() {
        groupList = null
        problemRankList = null
    }

    // Reuses the cached rank list when present, otherwise loads and caches it
    fun loadProblemRanks(schoolYearId: Int, classId: Int, subjectId: Int, groupId: Int, isSortByScoreDesc: Boolean?): Observable<List<ProblemStatisticsModel.ProblemRankItemModel>?> {
        // Filtering and sorting run again on every call, so a new groupId or sort order needs no
        // new request.
        return (problemRankList?.let { Observable.just<List<ProblemStatisticsModel.ProblemRankItemModel>?>(it) } ?: ProblemStatisticsService().getProblemStatistics(schoolYearId, classId, subjectId).doOnNext {
            postStatistics(it)
        }.map {
            updateList(it)
        }).map {
            filterResultList(groupId, it)
        }.map {
            sortProblemRanks(isSortByScoreDesc, it)
        }
    }
}
