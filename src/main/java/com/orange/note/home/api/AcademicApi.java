/*
 * Reads and edits a teacher's academic data for one courseware through Retrofit. The data covers
 * single-student results and score categories, class totals and exam statistics, and the students
 * per question or the questions per student. It also covers class comparison by dimension,
 * screening of students, edits to correction scores, states and levels, closing a correction, and
 * a class export. Each method returns an RxJava 1 Observable of NetResponse wrapping the model,
 * and the request is sent when that Observable is subscribed. The two comparison calls take
 * coursewareId without classId, and the screening call takes classId with a needAll flag. Every
 * other call carries both classId and coursewareId.
 */
package com.orange.note.home.api;

import com.orange.note.home.http.model.ClassAcademicModel;
import com.orange.note.home.http.model.ClassCompareDetailVOListModel;
import com.orange.note.home.http.model.CompareDimensionModel;
import com.orange.note.home.http.model.ExamClassAcademicModel;
import com.orange.note.home.http.model.ProblemStudentListModel;
import com.orange.note.home.http.model.StudentAcademicModel;
import com.orange.note.home.http.model.StudentCorrectAcademicModel;
import com.orange.note.home.http.model.StudentProblemListModel;
import com.orange.note.home.http.model.TotalStudentModel;
import com.orange.note.home.http.model.UrlModel;
import com.orange.note.net.response.NetResponse;

import java.math.BigDecimal;
import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface AcademicApi {

    /**
     * 查询单个学生学情
     */
    @POST("/teacher-app/api/academic/student/V4")
    @FormUrlEncoded
    rx.Observable<NetResponse<StudentAcademicModel>> queryStudentAcademic(
            @Field("classId") int classId,
            @Field("coursewareId") int coursewareId,
            @Field("studentId") String studentId
    );

    /**
     * 查询单个学生分数分类
     */
    @POST("/teacher-app/api/academic/student/score/category")
    @FormUrlEncoded
    rx.Observable<NetResponse<StudentAcademicModel>> queryStudentScoreCategory(
            @Field("classId") int classId,
            @Field("coursewareId") int coursewareId,
            @Field("studentId") String studentId
    );

    /**
     * 查询班级总体学情
     */
    @POST("/teacher-app/api/academic/class")
    @FormUrlEncoded
    rx.Observable<NetResponse<ClassAcademicModel>> queryClassAcademic(
            @Field("classId") int classId,
            @Field("coursewareId") int coursewareId
    );

    /**
     * 查询班级做题详情
     */
    @POST("/teacher-app/api/academic/class/problem/student")
    @FormUrlEncoded
    rx.Observable<NetResponse<ProblemStudentListModel>> queryClassProblemStudents(
            @Field("classId") int classId,
            @Field("coursewareId") int coursewareId,
            @Field("questionNo") int questionNo,
            @Field("subNo") int subNo,
            @Field("scoreUnitNo") int scoreUnitNo
    );

    /**
     * 查询学生做题详情
     */
    @POST("/teacher-app/api/academic/class/student/problem")
    @FormUrlEncoded
    rx.Observable<NetResponse<StudentProblemListModel>> queryStudentProblemList(
            @Field("classId") int classId,
            @Field("studentId") int studentId,
            @Field("coursewareId") int coursewareId
    );


    /**
     * 查询班级对比详情
     */
    @POST("/teacher-app/api/exam/statistic/class/compare")
    @FormUrlEncoded
    rx.Observable<NetResponse<ClassCompareDetailVOListModel>> queryCompareByDimension(
            @Field("dimension") String dimension,
            @Field("coursewareId") int coursewareId
    );

    /**
     * 查询班级对比维度
     */
    @POST("/teacher-app/api/exam/statistic/class/compare/dimension")
    @FormUrlEncoded
    rx.Observable<NetResponse<List<CompareDimensionModel>>> queryCompareDimensions(
            @Field("coursewareId") int coursewareId);

    /**
     * 查询学生批改等级详情
     */
    @POST("/teacher-app/api/academic/correct/student/V2")
    @FormUrlEncoded
    rx.Observable<NetResponse<StudentCorrectAcademicModel>> queryStudentCorrectAcademic(
            @Field("classId") int classId,
            @Field("coursewareId") int coursewareId,
            @Field("studentId") String studentId
    );

    /**
     * 查询考试班级统计
     */
    @POST("/teacher-app/api/exam/statistic/class")
    @FormUrlEncoded
    rx.Observable<NetResponse<ExamClassAcademicModel>> queryExamClassStatistics(
            @Field("classId") int classId,
            @Field("coursewareId") int coursewareId
    );

    /**
     * 学情分析筛选班级和学生
     */
    @POST("/teacher-app/api/academic/screen/student")
    @FormUrlEncoded
    rx.Observable<NetResponse<TotalStudentModel>> queryScreenStudentsByNeedAll(
            @Field("classId") int classId,
            @Field("needAll") boolean needAll);

    /**
     * 修改批改分数
     */
    @POST("/teacher-app/api/teach/courseware/change/correct/score")
    @FormUrlEncoded
    rx.Observable<NetResponse<Object>> changeCorrectScore(
            @Field("classId") int classId,
            @Field("studentId") String studentId,
            @Field("coursewareId") int coursewareId,
            @Field("questionNo") int questionNo,
            @Field("subNo") int subNo,
            @Field("score") BigDecimal score,
            @Field("scoreUnitNo") int scoreUnitNo
    );

    /**
     * 修改批改详情状态
     */
    @POST("/teacher-app/api/teach/courseware/change/correct/state/V2")
    @FormUrlEncoded
    rx.Observable<NetResponse<Object>> changeCorrectStateV2(
            @Field("classId") int classId,
            @Field("coursewareId") int coursewareId,
            @Field("studentId") String studentId,
            @Field("questionNo") int questionNo,
            @Field("state") int state,
            @Field("subNo") int subNo,
            @Field("scoreUnitNo") int scoreUnitNo);

    /**
     * 修改批改详情状态
     */
    @POST("/teacher-app/api/teach/courseware/change/correct/state")
    @FormUrlEncoded
    rx.Observable<NetResponse<Object>> changeCorrectState(
            @Field("classId") int classId,
            @Field("coursewareId") int coursewareId,
            @Field("studentId") String studentId,
            @Field("questionNo") int questionNo,
            @Field("state") int state,
            @Field("subNo") int subNo);

    /**
     * 修改总体批改等级
     */
    @POST("/teacher-app/api/teach/courseware/change/correct/level")
    @FormUrlEncoded
    rx.Observable<NetResponse<Object>> changeCorrectLevel(
            @Field("classId") int classId,
            @Field("studentId") String studentId,
            @Field("coursewareId") int coursewareId);

    /**
     * 关闭批改
     */
    @POST("/teacher-app/api/teach/courseware/correct/close")
    @FormUrlEncoded
    rx.Observable<NetResponse<Object>> closeCorrect(
            @Field("classId") int classId,
            @Field("coursewareId") int coursewareId,
            @Field("studentId") String studentId
    );

    /**
     * 导出班级
     */
    @POST("/teacher-app/api/academic/class/export")
    @FormUrlEncoded
    rx.Observable<NetResponse<UrlModel>> exportClassAcademic(@Field("classId") int classId, @Field("coursewareId") int coursewareId);
}
