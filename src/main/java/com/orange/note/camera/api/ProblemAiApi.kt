/*
 * Retrofit form POSTs that send school year, grade, subject, question id and image URL. One
 * returns a list of screen options and the other a single AI knowledge model.
 */
package com.orange.note.camera.api

import com.orange.note.camera.http.model.AiKnowledgeModel
import com.orange.note.layout.model.ScreenOptionModel
import com.orange.note.net.response.NetResponse

import rx.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

// 调用预测知识点接口
interface ProblemAiApi {

    /**
     * The imageUrl argument is sent under the key imgUrl, the same key getAiKnowledge uses. Null
     * arguments are left out of the form.
     */
    @POST("/teacher-app/api/problem/student/collect/ai/knowledge")
    @FormUrlEncoded
    fun getAiKnowledgeOptions(
        @Field("schoolYearId")
        schoolYearId: String?,
        @Field("gradeId")
        gradeId: String?,
        @Field("subjectId")
        subjectId: String?,
        @Field("questionId")
        questionId: String?,
        @Field("imgUrl")
        imageUrl: String?,
    ): Observable<NetResponse<List<ScreenOptionModel>>>

    /**
     * It takes the same fields as getAiKnowledgeOptions but returns one AiKnowledgeModel instead
     * of a list of options.
     */
    @POST("/teacher-app/api/problem/student/collect/ai")
    @FormUrlEncoded
    fun getAiKnowledge(
        @Field("schoolYearId")
        schoolYearId: String?,
        @Field("gradeId")
        gradeId: String?,
        @Field("subjectId")
        subjectId: String?,
        @Field("questionId")
        questionId: String?,
        @Field("imgUrl")
        imgUrl: String?
    ): Observable<NetResponse<AiKnowledgeModel>>

}
