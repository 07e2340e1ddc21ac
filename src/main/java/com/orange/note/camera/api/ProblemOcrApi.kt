/*
 * Retrofit form POSTs to the shared JSON endpoint, where the service argument selects OCR content
 * recognition, statistics, or a duplicate-problem lookup. Each returns an RxJava 1 Observable of
 * its model.
 */
package com.orange.note.camera.api

import com.orange.note.camera.http.model.DuplicateProblemModel
import com.orange.note.camera.http.model.OCRProblemModel
import com.orange.note.camera.http.model.StatisticsModel
import com.orange.note.net.response.NetResponse

import rx.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * getStatistics sends its imgUrl argument under the form key videoUrl. A null argument is left out
 * of the form.
 */
interface ProblemOcrApi {

    // 内容识别
    @POST("/api/getJsonResult.do")
    @FormUrlEncoded
    fun getOcrProblem(
        @Field("matchId") matchId: String?,
        @Field("service") service: String
    ): Observable<NetResponse<OCRProblemModel>>


    // 统计
    @POST("/api/getJsonResult.do")
    @FormUrlEncoded
    fun getStatistics(
        @Field("videoUrl") imgUrl: String?,
        @Field("service") service: String
    ): Observable<NetResponse<StatisticsModel>>


    // 获取重复题目
    @POST("/api/getJsonResult.do")
    @FormUrlEncoded
    fun getDuplicateProblem(
        @Field("questionId") questionId: String?,
        @Field("service") service: String
    ): Observable<NetResponse<DuplicateProblemModel>>
}
