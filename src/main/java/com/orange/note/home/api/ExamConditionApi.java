/*
 * Fetches exam statistics through two Retrofit POSTs: a form call that lists exams for a school
 * year, class and subject, and a call that fetches a class's exam score ranking.
 */
package com.orange.note.home.api;

import com.orange.note.home.http.model.ExamScoreRankModel;
import com.orange.note.home.http.model.WorkbookExamModel;
import com.orange.note.net.response.NetResponse;

import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ExamConditionApi {

    /**
     * 查询考试列表
     */
    @POST("/teacher-app/api/statistics/exam/condition/query")
    @FormUrlEncoded
    rx.Observable<NetResponse<WorkbookExamModel>> queryExamConditionByIds(
            @Field("schoolYearId") String schoolYearId,
            @Field("classId") String classId,
            @Field("subjectId") String subjectId);

    /**
     * 查询班级考试成绩排名
     */
    @POST("/teacher-app/api/statistics/class/exam/score/Rank/query")
    rx.Observable<NetResponse<ExamScoreRankModel>> queryExamScoreRank(@Body RequestBody requestBody);
}
