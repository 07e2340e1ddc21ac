package com.orange.note.home.api;

import com.orange.note.home.http.model.KnowledgeQuestionAnalyseModel;
import com.orange.note.net.response.NetResponse;

import java.util.List;

import okhttp3.RequestBody;
import rx.Observable;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Both queries return the list element type nested in KnowledgeQuestionAnalyseModel.
 */
public interface KnowledgeAnalyseApi2 {

    /* 考试管理知识点筛选
     * */
    @POST("/teacher-app/api/statistics/student/knowledge/list/analyse/query")
    Observable<NetResponse<List<KnowledgeQuestionAnalyseModel.ScoreStatisticsListBean>>> queryStudentKnowledgeAnalyse(
            @Body RequestBody params);


    /**
     * Class-level counterpart of the student query; the body is sent as built.
     */
    @POST("/teacher-app/api/statistics/class/knowledge/list/analyse/query")
    Observable<NetResponse<List<KnowledgeQuestionAnalyseModel.ScoreStatisticsListBean>>> queryClassKnowledgeAnalyse(
            @Body RequestBody params);
}
