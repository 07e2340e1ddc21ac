/*
 * Backs handwriting-pen binding with Retrofit calls. They list the teacher's units, fetch a unit's
 * grades and subjects for a school year, and list the unit's teachers filtered by grades, subjects
 * and a type. They also bind or unbind a pen by its MAC address. The lookups return ArrayList or
 * wrapper models, while bind and unbind return NetResponse<Object>.
 */
package com.orange.note.home.api;

import com.orange.note.home.http.model.GradeModel;
import com.orange.note.home.http.model.PenTeacherModel;
import com.orange.note.home.http.model.TotalSubjectModel;
import com.orange.note.home.http.model.UnitModel;
import com.orange.note.net.response.NetResponse;

import java.util.ArrayList;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface PenApi {

    /**
     * 查询老师的学校列表
     */
    @POST("/teacher-app/api/teacher/unit/list")
    rx.Observable<NetResponse<ArrayList<UnitModel>>> queryTeacherUnits();

    /**
     * 查询年级
     */
    @POST("/teacher-app/api/common/unit/all/grade")
    @FormUrlEncoded
    rx.Observable<NetResponse<ArrayList<GradeModel>>> queryUnitGrades(@Field("unitId") int unitId,
                                                              @Field("schoolYearId") String schoolYearId);

    /**
     * 查询全部老师
     */
    @POST("/teacher-app/api/pen/teacher/list/query")
    @FormUrlEncoded
    rx.Observable<NetResponse<ArrayList<PenTeacherModel>>> queryPenTeachers(@Field("unitId") int unitId,
                                                                    @Field("gradeIdList") String gradeIdList,
                                                                    @Field("subjectIdList") String subjectIdList,
                                                                    @Field("type") int type
    );

    /**
     * 查询全部学科
     */
    @POST("/teacher-app/api/common/all/subject/list")
    @FormUrlEncoded
    rx.Observable<NetResponse<TotalSubjectModel>> queryAllSubjects(@Field("unitId") int unitId,
                                                           @Field("schoolYearId") String schoolYearId);


    /**
     * 绑定手写笔
     */
    @POST("/teacher-app/api/pen/bind")
    @FormUrlEncoded
    rx.Observable<NetResponse<Object>> bindPen(@Field("unitId") Integer unitId,
                                       @Field("teacherId") Integer teacherId,
                                       @Field("penMac") String penMac,
                                       @Field("supper") int supper
    );

    /**
     * 解绑手写笔
     */
    @POST("/teacher-app/api/pen/unbind")
    @FormUrlEncoded
    rx.Observable<NetResponse<Object>> unbindPen(@Field("penMac") String penMac, @Field("supper") int supper);
}
