/*
 * Fetches the school-year list with a POST that takes no parameters and so carries an empty body.
 */
package com.orange.note.home.api;

import com.orange.note.home.http.model.SchoolYearListModel;
import com.orange.note.net.response.NetResponse;

import retrofit2.http.POST;

public interface SchoolYearApi {

    /**
     * 查询学年
     */
    @POST("/teacher-app/api/school/year/list")
    rx.Observable<NetResponse<SchoolYearListModel>> querySchoolYears();
}
