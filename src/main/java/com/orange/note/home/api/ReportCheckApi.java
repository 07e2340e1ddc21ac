/*
 * Fetches the report-check list as a ReportListModel for one class and courseware, filtered by
 * courseware type.
 */
package com.orange.note.home.api;

import com.orange.note.home.http.model.ReportListModel;
import com.orange.note.net.response.NetResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * coursewareType is a boxed Integer, so a null drops it from the form. classId and coursewareId
 * are Strings here, unlike the int ids used in AcademicApi.
 */
public interface ReportCheckApi {

    /**
     * 获取有报告的学生列表
     */
    @POST("/teacher-app/api/statistics/class/courseware/report/check/list")
    @FormUrlEncoded
    rx.Observable<NetResponse<ReportListModel>> queryCoursewareReportList(@Field("coursewareType") Integer coursewareType,
                                                                  @Field("classId") String classId,
                                                                  @Field("coursewareId") String coursewareId
    );

}
