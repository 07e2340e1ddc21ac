/*
 * A Retrofit declaration for fetching the subject list. It is a form POST to the shared JSON
 * endpoint, where the service field picks the operation, and it returns an RxJava 1 Observable of
 * course models.
 */
package com.orange.note.camera.api

import com.orange.note.camera.http.model.SelectCourseModel
import com.orange.note.net.response.NetResponse

import rx.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface CourseApi2 {


    /**
     * 题目分类-科目-获取
     */
    @POST("/api/getJsonResult.do")
    @FormUrlEncoded
    fun getCourseList(
        @Field("service") service: String
    ): Observable<NetResponse<List<SelectCourseModel>>>
}
