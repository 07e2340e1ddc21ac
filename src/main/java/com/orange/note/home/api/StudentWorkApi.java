package com.orange.note.home.api;

import com.orange.note.home.http.model.AcademicScreenStudentModel;
import com.orange.note.home.http.model.StudentWorkStudentStatisticsModel;
import com.orange.note.home.http.model.TotalClassStatisticsModel;
import com.orange.note.home.http.model.TotalStudentWorkModel;
import com.orange.note.net.response.NetResponse;

import rx.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 我的学生作品接口
 */
public interface StudentWorkApi {
    /**
     * 我的学生作品查询接口
     */
    @FormUrlEncoded
    @POST("/teacher-app/api/studentwork/query")
    Observable<NetResponse<TotalStudentWorkModel>> queryStudentWork(@Field(value = "classId") int classId,
                                                                    @Field(value = "subjectId") String subjectId,
                                                                    @Field(value = "schoolYearId") String schoolYearId);

    /**
     * 学生作品统计-学生的数据
     */
    @FormUrlEncoded
    @POST("/teacher-app/api/studentwork/statistics/student")
    Observable<NetResponse<StudentWorkStudentStatisticsModel>> getStudentStatistics(@Field(value = "taskId") int taskId
            , @Field(value = "classId") int classId
            , @Field(value = "studentId") int studentId);

    /**
     * 学业筛选-学生的数据
     */
    @FormUrlEncoded
    @POST("/teacher-app/api/studentwork/academic/screen/student")
    Observable<NetResponse<AcademicScreenStudentModel>> getAcademicScreenStudent(@Field(value = "taskId") int taskId
            , @Field(value = "classId") int classId);

    /**
     * 学生作品统计-班级的数据
     */
    @FormUrlEncoded
    @POST("/teacher-app/api/studentwork/statistics/class")
    Observable<NetResponse<TotalClassStatisticsModel>> getClassStatistics(@Field(value = "taskId") int taskId
            , @Field(value = "classId") int classsId);
}
