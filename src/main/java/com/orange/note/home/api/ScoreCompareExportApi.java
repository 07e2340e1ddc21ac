package com.orange.note.home.api;

import com.orange.note.home.http.model.ExportPaperModel;
import com.orange.note.net.response.NetResponse;

import okhttp3.RequestBody;
import rx.Observable;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 考试分数对比导出
 */
public interface ScoreCompareExportApi {

    /*
     * 考试分数对比导出
     */
    @POST("/teacher-app/api/exam/statistic/score/compare/export")
    Observable<NetResponse<ExportPaperModel>> exportScoreCompare(@Body RequestBody params);
}
