package com.orange.note.home.api;

import com.orange.note.home.http.model.ProblemStatisticsModel;
import com.orange.note.net.response.NetResponse;

public interface ProblemStatisticsApi {

    /**
     * The Java parameter autoId is sent under the field name classId, while coursewareId and type
     * keep their own names.
     */
    @p.b0.e_2
    @p.b0.o_2("/teacher-app/api/workbook/class/problem/statistics")
    q.g_2<NetResponse<ProblemStatisticsModel>> fetchProblemStatistics(@p.b0.c_2("classId") int autoId,
                                                                      @p.b0.c_2("coursewareId") int coursewareId,
                                                                      @p.b0.c_2("type") int type);
}
