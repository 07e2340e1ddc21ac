/*
 * Holds the state of a paper-browsing screen: LiveData for a paper query, a question tree and a
 * chapter tree, plus page, item and loading values that the screen posts and observes. Each loader
 * builds a string map from school year, subject and grade, turning null into an empty string. It
 * then hands a ResourceRepository call to requestToLiveData with the target LiveData. queryPapers
 * instead returns the Observable, so the caller drives paging itself.
 */
package com.orange.note.home.viewmodel

import androidx.lifecycle.MutableLiveData
import com.orange.note.common.arch.BaseViewModel
import com.orange.note.common.arch.Result2
import com.orange.note.common.arch.requestToLiveData
import com.orange.note.home.api2.ResourceRepository
import com.orange.note.home.http.model.PaperQueryModel
import com.orange.note.home.http.model.QuesTreeModel

class PaperViewModel2 :BaseViewModel(){
    var paperResult = MutableLiveData<Result2<PaperQueryModel>>()
    var chapterTreeResult = MutableLiveData<Result2<QuesTreeModel>>()
    var quesTreeResult = MutableLiveData<Result2<QuesTreeModel>>()
    var pagePair = MutableLiveData<kotlin.Pair<Int, Boolean>>()
    var itemPair = MutableLiveData<kotlin.Pair<Int, Boolean>>()
    var loading = MutableLiveData<Boolean>()

    fun updatePagePair(pagePair: kotlin.Pair<Int, Boolean>) {
        this.pagePair.postValue(pagePair)
    }

    fun updateItemPair(position: Int, showResult: Boolean) {
        itemPair.postValue(Pair(position, showResult))
    }

    fun toggleLoading() {
        val l = loading.value
        // A loading value that was never set counts as false, so the first call posts true.
        loading.postValue(!(l?:false))
    }

    fun loadQuesTree(schoolYearId: String?, subjectId: String?, grade: String?) {
        requestToLiveData(quesTreeResult) {
            ResourceRepository().fetchQuesTree(mutableMapOf("schoolYearId" to (schoolYearId ?: ""),
                    "subjectId" to (subjectId?:""), "grade" to (grade ?:"")))
        }
    }

    fun loadPapers( schoolYearId: String?, subjectId: String?, grade: String?, filterMap: Map<String, String> = mutableMapOf()) {
        requestToLiveData(paperResult) {
            val map: MutableMap<String, String> = mutableMapOf("schoolYearId" to (schoolYearId ?: ""),
                    "subjectId" to (subjectId?:""), "grade" to (grade?:""),
                    "authType" to "0"
            )
            // Filter entries are added last, so any key they share with the base map wins; a
            // filterMap holding authType "1" replaces the default "0".
            map.putAll(filterMap)
            ResourceRepository().fetchPaperQuery(map)
        }
    }

    fun queryPapers(pageNo: Int, pageSize: Int, schoolYearId: String?,subjectId: String?, grade: String?, filterMap: Map<String, String> = mutableMapOf()): rx.Observable<PaperQueryModel> {
        val map = mutableMapOf("pageNo" to pageNo.toString(), "pageSize" to pageSize.toString(),
            "schoolYearId" to (schoolYearId ?: ""),"subjectId" to (subjectId?:""), "grade" to (grade?:""), "authType" to "0"
        )
        // The override order matches loadPapers, so a filter carrying pageNo or pageSize would
        // also replace the paging values built above.
        map.putAll(filterMap)
        return ResourceRepository().getPaperQuery(map)
    }

    fun loadChapterTree(schoolYearId: String?, subjectId: String?, grade: String?) {
        requestToLiveData(chapterTreeResult) {
            ResourceRepository().fetchQuesTreeByMap(mutableMapOf("schoolYearId" to (schoolYearId ?: ""),
                    "subjectId" to (subjectId?:""), "grade" to (grade ?:"")))
        }
    }
}
