/*
 * Fetches knowledge-point statistics. One form POST lists workbook exams for a school year, class
 * and subject. Four POSTs send a caller-built RequestBody and get back question analyses or
 * knowledge-list statistics, either for a single student or for a whole class.
 */
package com.orange.note.home.api;

import com.orange.note.home.http.model.KnowledgeQuestionAnalyseModel;
import com.orange.note.home.http.model.WorkbookExamModel;
import com.orange.note.net.response.NetResponse;

import java.util.List;

import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

/**
 * Observable and rx.Observable name the same type here through the import. Each student call has a
 * class call with the same result type, and the path alone decides the scope, so one result
 * handler can serve both.
 */
public interface KnowledgeAnalyseApi {

    /**
     * 查询考试试卷
     */
    @POST("/teacher-app/api/statistics/workbook/exam/condition/query")
    @FormUrlEncoded
    rx.Observable<NetResponse<List<WorkbookExamModel>>> queryExamConditions(
            @Field("schoolYearId") String schoolYearId,
            @Field("classId") String classId,
            @Field("subjectId") String subjectId);

    /**
     * 查询知识单个学生分析
     */
    @POST("/teacher-app/api/statistics/student/knowledge/question/analyse/query")
    rx.Observable<NetResponse<List<KnowledgeQuestionAnalyseModel>>> queryKnowledgeStudentAnalyse(@Body RequestBody requestBody);

    /**
     * 查询知识班级分析
     */
    @POST("/teacher-app/api/statistics/class/knowledge/question/analyse/query")
    rx.Observable<NetResponse<List<KnowledgeQuestionAnalyseModel>>> queryKnowledgeClassAnalyse(@Body RequestBody requestBody);

    /* 考试管理知识点筛选
     * */
    @POST("/teacher-app/api/statistics/student/knowledge/list/analyse/query")
    Observable<NetResponse<List<KnowledgeQuestionAnalyseModel.ScoreStatisticsListBean>>> queryStudentKnowledgeAnalyse(
            @Body RequestBody params);


    /**
     * Class-level partner of queryStudentKnowledgeAnalyse. It takes a caller-built body and
     * returns the same ScoreStatisticsListBean list, posted to the class path.
     */
    @POST("/teacher-app/api/statistics/class/knowledge/list/analyse/query")
    Observable<NetResponse<List<KnowledgeQuestionAnalyseModel.ScoreStatisticsListBean>>> queryClassKnowledgeAnalyse(
            @Body RequestBody params);
}
