package com.orange.note.home.api;

import com.orange.note.home.http.model.CoursewareStatisticQueryModel;
import com.orange.note.home.http.model.StudentWorkStatisticQueryModel;
import com.orange.note.home.http.model.WorkBookStatisticQueryModel;
import com.orange.note.net.response.NetResponse;

import rx.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 作业统计筛选条件查询接口
 */
public interface StatisticQueryApi {
    /**
     * 班级我的学生作品条件查询
     */
    @FormUrlEncoded
    @POST("/teacher-app/api/statistics/class/studentWork/statistic/query")
    Observable<NetResponse<StudentWorkStatisticQueryModel>> queryClassStudentWork(@Field(value = "schoolYearId") String schoolYearId
            ,@Field(value = "subjectId")String subjectId
            ,@Field(value = "classId")String classId);

    /**
     * 学生服务器作业条件查询
     */
    @FormUrlEncoded
    @POST("/teacher-app/api/statistics/student/coursewares/statistic/query")
    Observable<NetResponse<CoursewareStatisticQueryModel>> queryStudentCourseware(@Field(value = "schoolYearId") String schoolYearId
            ,@Field(value = "subjectId")String subjectId
            ,@Field(value = "classId")String classId
            ,@Field(value = "studentId")String studentId);

    /**
     * 学生作业本作业条件查询
     */
    @FormUrlEncoded
    @POST("/teacher-app/api/statistics/student/workbook/statistic/query")
    Observable<NetResponse<WorkBookStatisticQueryModel>> queryStudentWorkbook(@Field(value = "schoolYearId") String schoolYearId
            ,@Field(value = "subjectId")String subjectId
            ,@Field(value = "classId")String classId
            ,@Field(value = "studentId")String studentId);
    /**
     * 班级作业本作业条件查询
     */
    @FormUrlEncoded
    @POST("/teacher-app/api/statistics/class/workbook/statistic/query")
    Observable<NetResponse<WorkBookStatisticQueryModel>> queryClassWorkbook(@Field(value = "schoolYearId") String schoolYearId
            ,@Field(value = "subjectId")String subjectId
            ,@Field(value = "classId")String classId);

    /**
     * 班级服务器作业条件查询
     */
    @FormUrlEncoded
    @POST("/teacher-app/api/statistics/class/coursewares/statistic/query")
    Observable<NetResponse<CoursewareStatisticQueryModel>> queryClassCourseware(@Field(value = "schoolYearId") String schoolYearId
            ,@Field(value = "subjectId")String subjectId
            ,@Field(value = "classId")String classId);

    /**
     * 学生我的学生作品条件查询
     */
    @FormUrlEncoded
    @POST("/teacher-app/api/statistics/student/studentWork/statistic/query")
    Observable<NetResponse<StudentWorkStatisticQueryModel>> queryStudentStudentWork(@Field(value = "schoolYearId") String schoolYearId
            ,@Field(value = "subjectId")String subjectId
            ,@Field(value = "classId")String classId
            ,@Field(value = "studentId")String studentId);
}
