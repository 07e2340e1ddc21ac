/*
 * Retrofit declarations for tags. It saves a knowledge tag, updates collection tags with a raw
 * body, adds custom tags, and loads the grade and class tree. Most calls post to the shared JSON
 * endpoint and return RxJava 1 Observables. The tree call is a suspend function.
 */
package com.orange.note.camera.api

import com.orange.note.camera.http.model.AddCustomTagModel
import com.orange.note.camera.http.model.GradeStudentTreeModel
import com.orange.note.net.response.NetResponse

import okhttp3.RequestBody

import rx.Observable

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface TagApi {
    /**
     * Every field except service may be null, and a null field is left out of the form.
     */
    @POST("/api/getJsonResult.do")
    @FormUrlEncoded
    fun saveKnowledgeTag(
        @Field("subjectId") subjectId: String?,
        @Field("teachBookId") teachBookId: String?,
        @Field("scene") scene: String?,
        @Field("knowledgeId") knowledgeId: String?,
        @Field("sectionId") sectionId: String?,
        @Field("gradeId") gradeId: String?,
        @Field("service") service: String
    ): Observable<NetResponse<Any>>

    /**
     * The body is sent as given, so the caller picks the encoding.
     */
    @POST("/teacher-app/api/problem/student/collect/tag")
    fun updateCollectTag(@Body body: RequestBody): Observable<NetResponse<Any>>

    /**
     * addCustomTag and addCustomTagV2 are declared the same way. Any difference between them comes
     * from the service value the caller passes.
     */
    @POST("/api/getJsonResult.do")
    @FormUrlEncoded
    fun addCustomTag(
        @Field("value") value: String?,
        @Field("courseType") courseType: String?,
        @Field("service") service: String
    ): Observable<NetResponse<AddCustomTagModel>>

    @POST("/api/getJsonResult.do")
    @FormUrlEncoded
    fun addCustomTagV2(
        @Field("value") value: String?,
        @Field("courseType") courseType: String?,
        @Field("service") service: String
    ): Observable<NetResponse<AddCustomTagModel>>


    /**
     * withStudent is sent as true or false and schoolYearId as a decimal string. The return type
     * is nullable.
     */
    @POST("/teacher-app/api/common/grade/class/tree")
    @FormUrlEncoded
    suspend fun getGradeClassTree(@Field("withStudent") withStudent: Boolean,
                            @Field("schoolYearId") schoolYearId: Int): NetResponse<List<GradeStudentTreeModel>>?
}
