/*
 * Serves the workbook-chapter side of academic data. It covers class and student statistics,
 * student screening, students per question or per knowledge point, and correction state and level
 * edits. It also covers revise status and time-cost levels, the workbook tree and detail, class
 * comparison, and two exports. Most calls are keyed by chapterId with classId. The revise and
 * time-cost calls use coursewareId instead, and the tree, detail and class-list calls take
 * workbookId. Every method POSTs and returns an RxJava 1 Observable of NetResponse. All but
 * exportChapterListCompare send @FormUrlEncoded fields; that one posts a caller-built RequestBody.
 */
package com.orange.note.home.api;

import com.orange.note.home.http.model.BookDetailModel;
import com.orange.note.home.http.model.ClassCompareDetailVOListModel;
import com.orange.note.home.http.model.CompareDimensionModel;
import com.orange.note.home.http.model.ExportPaperModel;
import com.orange.note.home.http.model.ProblemStudentListModel;
import com.orange.note.home.http.model.PublicWorkBookListModel;
import com.orange.note.home.http.model.PublicWorkBookStudentStatisticsModel;
import com.orange.note.home.http.model.StudentProblemListModel;
import com.orange.note.home.http.model.TotalClassModel;
import com.orange.note.home.http.model.TotalClassStatisticsModel;
import com.orange.note.home.http.model.TotalStudentModel;
import com.orange.note.home.http.model.UrlModel;
import com.orange.note.home.http.model.WorkBookLevelListModel;
import com.orange.note.home.http.model.WorkBookReviseListModel;
import com.orange.note.home.http.model.WorkBookTimeCostListModel;
import com.orange.note.net.response.NetResponse;

import java.util.List;

import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * chapterId is a String in most methods but an int in queryScreenStudents, changeCorrectState and
 * exportClassStatistics, so callers must convert before calling. studentId is an int throughout,
 * unlike the String used by AcademicApi. changeCorrectLevel here also sends a correctLevel value,
 * which the courseware version does not. queryClassCompare sends dimension as an int along with
 * type and dimensionType, whereas AcademicApi sends dimension as a String. queryWorkbookDetail
 * boxes workbookId, so a null is dropped from the form.
 */
public interface WorkbookStatisticsApi {

    /**
     * 查询班级总体数据
     */
    @POST("/teacher-app/api/workbook/statistics/class")
    @FormUrlEncoded
    rx.Observable<NetResponse<TotalClassStatisticsModel>> queryClassStatistics(
            @Field("chapterId") String chapterId,
            @Field("classId") int classId
    );

    /**
     * 查询单个学生学情分析
     */
    @POST("/teacher-app/api/workbook/statistics/student/score/category")
    @FormUrlEncoded
    rx.Observable<NetResponse<PublicWorkBookStudentStatisticsModel>> queryStudentScoreCategory(
            @Field("chapterId") String chapterId,
            @Field("classId") int classId,
            @Field("studentId") int studentId
    );

    /**
     * 查询单个学生统计
     */
    @POST("/teacher-app/api/workbook/statistics/student/V3")
    @FormUrlEncoded
    rx.Observable<NetResponse<PublicWorkBookStudentStatisticsModel>> queryStudentStatistics(
            @Field("chapterId") String chapterId,
            @Field("classId") int classId,
            @Field("studentId") int studentId
    );

    /**
     * 学情分析筛选学生
     */
    @POST("/teacher-app/api/workbook/academic/screen/student")
    @FormUrlEncoded
    rx.Observable<NetResponse<TotalStudentModel>> queryScreenStudents(
            @Field("chapterId") int chapterId,
            @Field("classId") int classId
    );

    /**
     * 查询单个学生做题详情
     */
    @POST("/teacher-app/api/workbook/class/student/problem")
    @FormUrlEncoded
    rx.Observable<NetResponse<StudentProblemListModel>> queryStudentProblems(
            @Field("classId") int classId,
            @Field("studentId") int studentId,
            @Field("chapterId") String chapterId);

    /**
     * 修改批改详情状态
     */
    @POST("/teacher-app/api/workbook/courseware/change/correct/state/V2")
    @FormUrlEncoded
    rx.Observable<NetResponse<Object>> changeCorrectState(
            @Field("classId") int classId,
            @Field("studentId") int studentId,
            @Field("chapterId") int chapterId,
            @Field("questionNo") int questionNo,
            @Field("subNo") int subNo,
            @Field("state") int state,
            @Field("scoreUnitNo") int scoreUnitNo
    );

    /**
     * 修改批改等级
     */
    @POST("/teacher-app/api/workbook/courseware/change/correct/level")
    @FormUrlEncoded
    rx.Observable<NetResponse<Object>> changeCorrectLevel(
            @Field("classId") int classId,
            @Field("studentId") int studentId,
            @Field("chapterId") String chapterId,
            @Field("correctLevel") int correctLevel
    );

    /**
     * 修改订正状态
     */
    @POST("/teacher-app/api/correct/change/revise/status")
    @FormUrlEncoded
    rx.Observable<NetResponse<Object>> changeReviseStatus(
            @Field("classId") int classId,
            @Field("studentId") int studentId,
            @Field("coursewareId") int coursewareId,
            @Field("reviseStatus") int reviseStatus);

    /**
     * 修改做题时效等级
     */
    @POST("/teacher-app/api/correct/change/cost/level")
    @FormUrlEncoded
    rx.Observable<NetResponse<Object>> changeCostLevel(
            @Field("classId") int classId,
            @Field("studentId") int studentId,
            @Field("coursewareId") int coursewareId,
            @Field("timeCostLevel") int timeCostLevel);

    /**
     * 查询订正状态
     */
    @POST("/teacher-app/api/correct/revise/status/query")
    @FormUrlEncoded
    rx.Observable<NetResponse<WorkBookReviseListModel>> queryReviseStatus(
            @Field("coursewareId") int coursewareId);

    /**
     * 查询时效等级
     */
    @POST("/teacher-app/api/correct/time/cost/level/query")
    @FormUrlEncoded
    rx.Observable<NetResponse<WorkBookTimeCostListModel>> queryTimeCostLevel(
            @Field("coursewareId") int coursewareId);

    /**
     * 根据知识点查询做题学生
     */
    @POST("/teacher-app/api/workbook/class/student/problem/knowledge")
    @FormUrlEncoded
    rx.Observable<NetResponse<ProblemStudentListModel>> queryProblemStudentsByKnowledge(
            @Field("classId") int classId,
            @Field("chapterId") String chapterId,
            @Field("knowledgeId") String knowledgeId);

    /**
     * 查询班级做题详情
     */
    @POST("/teacher-app/api/workbook/class/problem/student")
    @FormUrlEncoded
    rx.Observable<NetResponse<ProblemStudentListModel>> queryClassProblemStudents(
            @Field("classId") int classId,
            @Field("chapterId") String chapterId,
            @Field("questionNo") int questionNo,
            @Field("subNo") int subNo,
            @Field("scoreUnitNo") int scoreUnitNo
    );

    /**
     * 查询批改等级列表
     */
    @POST("/teacher-app/api/workbook/correct/level/list")
    @FormUrlEncoded
    rx.Observable<NetResponse<WorkBookLevelListModel>> queryCorrectLevelList(
            @Field("classId") int classId,
            @Field("chapterId") String chapterId
    );

    /**
     * 查询书籍树
     */
    @POST("/teacher-app/api/workbook/tree")
    @FormUrlEncoded
    rx.Observable<NetResponse<PublicWorkBookListModel>> queryWorkbookTree(
            @Field("classId") int classId,
            @Field("subjectId") String subjectId,
            @Field("workbookId") int workbookId
    );

    /**
     * 查询书籍详情
     */
    @POST("/teacher-app/api/homepage/workbook/detail")
    @FormUrlEncoded
    rx.Observable<NetResponse<BookDetailModel>> queryWorkbookDetail(@Field("workbookId") Integer workbookId);

    /**
     * 查询对比班级
     */
    @POST("/teacher-app/api/workbook/classes/list")
    @FormUrlEncoded
    rx.Observable<NetResponse<TotalClassModel>> queryClassesList(@Field("workbookId") int workbookId);

    /**
     * 查询对比维度
     */
    @POST("/teacher-app/api/workbook/statistic/class/compare/dimension")
    @FormUrlEncoded
    rx.Observable<NetResponse<List<CompareDimensionModel>>> queryClassCompareDimensions(
            @Field("chapterId") String chapterId);

    /**
     * 查询班级对比
     */
    @POST("/teacher-app/api/workbook/statistic/class/compare")
    @FormUrlEncoded
    rx.Observable<NetResponse<ClassCompareDetailVOListModel>> queryClassCompare(
            @Field("dimension") int dimension,
            @Field("type") int type,
            @Field("chapterId") String chapterId,
            @Field("dimensionType") int dimensionType);

    /**
     * 导出章节对比分析
     */
    @POST("/teacher-app/api/workbook/statistic/chapterList/compare/export")
    rx.Observable<NetResponse<ExportPaperModel>> exportChapterListCompare(@Body RequestBody requestBody);

    /**
     * 导出学情
     */
    @POST("/teacher-app/api/workbook/statistics/class/export")
    @FormUrlEncoded
    rx.Observable<NetResponse<UrlModel>> exportClassStatistics(@Field("classId") int classId, @Field("chapterId") int chapterId);
}
