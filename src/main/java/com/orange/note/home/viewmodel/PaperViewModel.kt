/*
 * Runs paper operations for the UI. Most methods send a PaperApi call through subscribeToLiveData,
 * and the outcome goes to one of the LiveData fields, so observers read results there rather than
 * from a return value. queryPapers is the exception: it returns an Observable of one page's items
 * for the caller to subscribe to.
 */
package com.orange.note.home.viewmodel

import android.util.Pair
import androidx.lifecycle.MutableLiveData
import com.alibaba.fastjson.JSON
import com.orange.note.common.arch.BaseViewModel
import com.orange.note.common.arch.Result2
import com.orange.note.common.arch.subscribeToLiveData
import com.orange.note.home.api2.PaperApi
import com.orange.note.home.http.model.PaperQueryModel
import rx.Observable

// ViewModel for paper management in the Home module.
// Provides LiveData for item updates, deletion, types and filter options, and methods to query, update, or delete papers.
class PaperViewModel : BaseViewModel() {

    /**
     * 查询情况
     */
    val filterResult = MutableLiveData<Result2<Any>>()

    /**
     * 客体
     */
    val itemResult = MutableLiveData<Result2<PaperQueryModel.PaperQueryItemModel>>()

    /**
     * Filled by deletePapers with the response of updatePaperAuth.
     */
    val deleteResult = MutableLiveData<Result2<Any>>()
    val typeList = MutableLiveData<Result2<List<Pair<String, String>>>>()

    private fun extractDataList(result: PaperQueryModel): List<PaperQueryModel.PaperQueryItemModel> {
        return result.dataList
    }

    /**
     * 请求跟新
     */
    fun updatePaper(id: Int, name: String, paperTypeId: String, type: Int) {
        // The item posted to itemResult is built from the arguments, not from the server response;
        // a paperTypeId that is not numeric, such as "abc", makes toInt throw
        // NumberFormatException inside the map.
        subscribeToLiveData(itemResult) {
            PaperApi().createPaper(id, name, paperTypeId, type).map {
                val item = PaperQueryModel.PaperQueryItemModel()
                item.id = id
                item.name = name
                item.paperTypeId = paperTypeId.toInt()
                item
            }
        }
    }

    /**
     * The ids and authType are passed unchanged to updatePaperAuth.
     */
    fun deletePapers(editSet: MutableSet<Int>, authType: Int) {
        subscribeToLiveData(deleteResult) {
            PaperApi().updatePaperAuth(editSet, authType)
        }
    }


    fun queryPapers(
        name: String?,
        userId: Int?,
        orderBy: Int,
        sortType: Int,
        query: String?,
        page: Int,
        pageSize: Int,
        filters: MutableMap<String, String>
    ): Observable<List<PaperQueryModel.PaperQueryItemModel>> {
        return PaperApi().queryPapers(
            name,
            userId,
            orderBy,
            sortType,
            query,
            page,
            pageSize,
            filters
        ).map {
            // Keeps only dataList and drops the rest of the page model.
            return@map extractDataList(it)
        }

    }

    fun queryPaperFilter(map: Map<String, String>) {
        subscribeToLiveData(filterResult) {
            // The response of updatePaperInfo is posted to filterResult.
            PaperApi().updatePaperInfo(map)
        }
    }

    fun queryTypes(type: Int) {
        subscribeToLiveData(typeList) {
            PaperApi().getPaperTypes(type).map { res ->
                val data = mutableListOf<Pair<String, String>>()
                // Serializing res and parsing it back means res must serialize to a JSON array of
                // objects; each object gives a Pair of its "value" and its "label", e.g.
                // {"value":"3","label":"Exam"} becomes Pair("3", "Exam").
                val element = JSON.parseArray(JSON.toJSONString(res))
                for (i in 0 until element.size) {
                    val obj = element.getJSONObject(i)
                    val key = obj.getString("value")
                    val value = obj.getString("label")
                    data.add(Pair(key, value))
                }
                data
            }
        }
    }
}
