/*
 * Declares two form-encoded Retrofit calls that post to the same path. The second differs from the
 * first only by an extra sectionId field. The service field is non-null, so it is always sent,
 * while every other field is nullable.
 */
package com.orange.note.camera.api

import com.orange.note.net.response.NetResponse
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import rx.Observable

interface SelectKnowledgeService {

    @FormUrlEncoded
    @POST("/api/getJsonResult.do")
    fun queryKnowledge(@Field("problemId") problemId: String?, @Field("subjectId") subjectId: String?,
                       @Field("teachBookId") teachBookId: String?,
                       @Field("scene") sceneId: String?, @Field("knowledgeId") knowledgeId: String?,
                       @Field("gradeId") gradeId:String?,
                       @Field("service") service: String
    ):
            Observable<NetResponse<Any>>

    /**
     * Same request as queryKnowledge plus sectionId. KnowledgeRepository uses it both with a null
     * problemId and with a real one.
     */
    @FormUrlEncoded
    @POST("/api/getJsonResult.do")
    fun querySectionKnowledge(@Field("problemId") problemId: String?, @Field("subjectId") subjectId: String?,
                       @Field("teachBookId") teachBookId: String?,
                       @Field("scene") sceneId: String?, @Field("knowledgeId") knowledgeId: String?,@Field("sectionId") sectionId: String?,
                              @Field("gradeId") gradeId:String?,
                       @Field("service") service: String
                     ):
            Observable<NetResponse<Any>>
}
