/*
 * Reads and saves score-level settings in two pairs: a teacher pair whose read is keyed by
 * coursewareId, and a common V2 pair whose read takes no parameters. Both reads yield
 * XueQingSettingModel, and both saves post a caller-built body and get an untyped result back.
 */
package com.orange.note.home.api;

import com.orange.note.home.http.model.XueQingSettingModel;
import com.orange.note.net.response.NetResponse;

import okhttp3.RequestBody;
import rx.Observable;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ScoreLevelApi {

    /*
     * 保存老师考试分数学情设置
     */
    @POST("/teacher-app/api/exam/teacher/score/count/level/save")
    Observable<NetResponse<Object>> saveScoreLevel(@Body RequestBody params);

    /**
     * 老师考试分数学情设置
     */
    @FormUrlEncoded
    @POST("/teacher-app/api/exam/teacher/score/count/level")
    Observable<NetResponse<XueQingSettingModel>> getTeacherScoreLevel(@Field("coursewareId") Integer coursewareId);

    /**
     * 获取考试分数学情设置
     */
    @POST("/teacher-app/api/exam/common/score/count/level/V2")
    Observable<NetResponse<XueQingSettingModel>> getScoreLevelV2();

    /*
     * 保存考试分数学情设置
     */
    @POST("/teacher-app/api/exam/common/score/count/level/save/V2")
    Observable<NetResponse<Object>> saveScoreLevelV2(@Body RequestBody params);
}
