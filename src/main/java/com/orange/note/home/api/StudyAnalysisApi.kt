/*
 * Declares the study analysis queries; each form-posts a caller-built map, one field per entry,
 * and decodes into a model for knowledge, literacy, hard-count ranking, tag or ability tab views.
 */
package com.orange.note.home.api

import com.orange.note.home.http.model.QueryTabModel
import com.orange.note.home.http.model.StudyAnalysisModel
import com.orange.note.home.http.model.StudyCoreV2Model
import com.orange.note.home.http.model.StudySortModel
import com.orange.note.home.http.model.StudyStudentDetailModel
import com.orange.note.home.http.model.StudyTagV2Model
import com.orange.note.net.response.NetResponse
import rx.Observable
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface StudyAnalysisApi {

    /**
     * The tree and list knowledge analyses both return a list of StudyAnalysisModel, so callers
     * can handle both with one element type.
     */
    @FormUrlEncoded
    @POST("/teacher-app/api/statistics/score/knowledge/tree/analyse")
    suspend fun fetchKnowledgeAnalyse(@FieldMap map: Map<String, String>): NetResponse<List<StudyAnalysisModel>>

    @FormUrlEncoded
    @POST("/teacher-app/api/statistics/score/knowledge/list/analyse")
    suspend fun fetchKnowledgeListAnalyse(@FieldMap map: Map<String, String>): NetResponse<List<StudyAnalysisModel>>

    /**
     * This is the only non-suspend call here, so callers get Observable and not a response directly.
     */
    @FormUrlEncoded
    @POST("/teacher-app/api/statistics/score/core/literacy/analyseV2")
    fun fetchCoreLiteracyAnalyse(@FieldMap map: Map<String, String>): Observable<NetResponse<StudyCoreV2Model>>

    /**
     * Decodes to StudySortModel, while the next call posts to its own path and decodes to
     * StudyStudentDetailModel.
     */
    @FormUrlEncoded
    @POST("/teacher-app/api/statistics/score/hardcount/sort/analyse")
    suspend fun fetchHardCountSort(@FieldMap map: Map<String, String>): NetResponse<StudySortModel>

    @FormUrlEncoded
    @POST("/teacher-app/api/statistics/score/studnet/hardcount/sort/analyse")
    suspend fun fetchStudentHardCountSort(@FieldMap map: Map<String, String>): NetResponse<StudyStudentDetailModel>

    /**
     * Like the literacy call it targets a V2 path, but it is a suspend call that returns its model
     * directly.
     */
    @FormUrlEncoded
    @POST("/teacher-app/api/statistics/score/core/tag/analyseV2")
    suspend fun fetchCoreTagAnalyse(@FieldMap map: Map<String, String>): NetResponse<StudyTagV2Model>

    /**
     * The result is a list of QueryTabModel rather than one wrapper model.
     */
    @FormUrlEncoded
    @POST("/teacher-app/api/statistics/score/ability/tab/query")
    suspend fun fetchAbilityTabs(@FieldMap map: Map<String, String>): NetResponse<List<QueryTabModel>>
}
