/*
 * A Retrofit declaration that posts school year, grade, subject and edition ids as a form. It
 * returns candidate chapter knowledge as an RxJava 1 Observable.
 */
package com.orange.note.camera.api

import com.orange.note.camera.http.model.ChapterKnowledgeModel
import com.orange.note.net.response.NetResponse

import rx.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface KnowledgeApi {

    @POST("/teacher-app/api/problem/student/collect/knowledge/candidate")
    @FormUrlEncoded
    fun getCandidateKnowledge(
        @Field("schoolYearId") schoolYearId: String?,
        @Field("gradeId") gradeId: String?,
        @Field("subjectId") subjectId: String?,
        @Field("editionId") editionId: String?,
    ): Observable<NetResponse<ChapterKnowledgeModel>>
}
