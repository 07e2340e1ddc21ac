/*
 * Fronts PaperStatisticsApi for question trees, paper queries and paper JSON, mostly as suspend
 * calls that return the raw NetResponse. Each method forwards its map unchanged as the request
 * parameters. Only getPaperQuery goes through Rx and ResponseTransformer.
 */
package com.orange.note.home.api2

import com.alibaba.fastjson.JSONObject
import com.orange.note.home.api.PaperStatisticsApi
import com.orange.note.home.http.model.PaperQueryModel
import com.orange.note.home.http.model.QuesTreeModel
import com.orange.note.net.ServiceFactory
import com.orange.note.net.response.NetResponse
import com.orange.note.net.transform.ResponseTransformer
import rx.Observable

class ResourceRepository {

    suspend fun fetchQuesTree(map: Map<String, String>): NetResponse<QuesTreeModel> {
        return ServiceFactory.create(PaperStatisticsApi::class.java).fetchCustomTagTree(map)
    }

    suspend fun fetchPaperQuery(map: Map<String, String>): NetResponse<PaperQueryModel> {
        return ServiceFactory.create(PaperStatisticsApi::class.java).queryPaper(map)
    }

    /**
     * Calls queryPaperV2, not the queryPaper used by fetchPaperQuery, and returns a transformed
     * Observable instead of a NetResponse.
     */
    fun getPaperQuery(map: Map<String, String>): Observable<PaperQueryModel> {
        return ServiceFactory.create(PaperStatisticsApi::class.java)
            .queryPaperV2(map)
            .compose(ResponseTransformer())
    }

    suspend fun fetchPaperJson(map: Map<String, String>): NetResponse<JSONObject> {
        return ServiceFactory.create(PaperStatisticsApi::class.java).fetchFeaturedPaper(map)
    }

    suspend fun fetchPaperDetail(map: Map<String, String>): NetResponse<JSONObject> {
        return ServiceFactory.create(PaperStatisticsApi::class.java).fetchQuestionBank(map)
    }

    /**
     * Returns the same QuesTreeModel type as fetchQuesTree, but calls fetchKnowledgeTree instead
     * of fetchCustomTagTree.
     */
    suspend fun fetchQuesTreeByMap(map: Map<String, String>): NetResponse<QuesTreeModel> {
        return ServiceFactory.create(PaperStatisticsApi::class.java).fetchKnowledgeTree(map)
    }
}
