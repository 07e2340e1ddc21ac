/*
 * Retrofit interface with one form-encoded POST that fetches problem statistics for a class and
 * courseware and returns the answer wrapped in a NetResponse.
 */
package com.orange.note.home.api;

import com.orange.note.home.http.model.ProblemStatisticsModel;
import com.orange.note.net.response.NetResponse;

public interface ProblemStatisticsApi {

    /**
     * The autoId argument is sent under the form field name classId. It goes with coursewareId and
     * type.
     */
    @retrofit2.http.FormUrlEncoded
    @retrofit2.http.POST("/teacher-app/api/workbook/class/problem/statistics")
    rx.Observable<NetResponse<ProblemStatisticsModel>> fetchProblemStatistics(@retrofit2.http.Field("classId") int autoId,
                                                                      @retrofit2.http.Field("coursewareId") int coursewareId,
                                                                      @retrofit2.http.Field("type") int type);
}
