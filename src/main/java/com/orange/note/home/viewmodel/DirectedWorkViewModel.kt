/*
 * Serves the directed-work screen with two queries to DirectedWorkApi: queryPaperList returns a
 * paged Observable of item lists for the caller to subscribe to, while loadFilterList pushes the
 * filter list into dataResult through subscribeToLiveData. Each call builds a new DirectedWorkApi.
 */
package com.orange.note.home.viewmodel

import androidx.lifecycle.MutableLiveData
import com.alibaba.fastjson.JSONArray
import com.orange.note.common.arch.BaseViewModel
import com.orange.note.common.arch.Result2
import com.orange.note.common.arch.subscribeToLiveData
import com.orange.note.home.api2.DirectedWorkApi
import com.orange.note.home.http.model.DirectedWorkModel
import rx.Observable

class DirectedWorkViewModel : BaseViewModel() {

    companion object {

        private fun extractDataList(model: DirectedWorkModel): MutableList<DirectedWorkModel.DirectedWorkItemModel> =
                model.dataList
    }

    var dataResult = MutableLiveData<Result2<JSONArray>>()

    /**
     * 根据过滤条件查询作业列表
     */
    fun queryPaperList(
            offset: Int, pageSize: Int,
            filterMap: Map<String, String>
    ): Observable<MutableList<DirectedWorkModel.DirectedWorkItemModel>> {
        // Nothing is subscribed or registered with addSubscription here, so the caller subscribes
        // and must manage that subscription.
        return DirectedWorkApi()
                .getDirectedWorks(offset, pageSize, filterMap)
                .map {
                    extractDataList(it)
                }
    }

    /**
     * 加载筛选条件列表
     */
    fun loadFilterList(map: Map<String, String>) {
        subscribeToLiveData(dataResult) {
            DirectedWorkApi().getDirectedWorkList(map)
        }
    }
}
