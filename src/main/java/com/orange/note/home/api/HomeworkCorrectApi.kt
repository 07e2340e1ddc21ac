/*
 * Declares two form-encoded Retrofit calls, a detail fetch and a score submission, both keyed by
 * taskRecordId; each returns a cold RxJava 1 Observable that sends only when subscribed.
 */
package com.orange.note.home.api

import com.orange.note.home.http.model.CorrectHomeworkModel
import com.orange.note.net.response.NetResponse
import rx.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface HomeworkCorrectApi {
    @FormUrlEncoded
    @POST("/teacher-app/api/studentwork/homework/detail")
    fun fetchHomeworkDetail(@Field("taskRecordId") taskRecordId: Int?):Observable<NetResponse<CorrectHomeworkModel>>

    /**
     * A null taskRecordId or correctScore is left out of the form entirely rather than sent empty.
     */
    @FormUrlEncoded
    @POST("/teacher-app/api/studentwork/homework/correct")
    fun correctHomework(
        @Field("taskRecordId") taskRecordId: Int?,
        @Field("scoreValue") correctScore: Int?
    ):Observable<NetResponse<Any>>

}
