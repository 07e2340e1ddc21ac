/*
 * Retrofit declarations for workbooks: textbook listing and keyword search, chapter trees,
 * per-class question statistics, student score screening, and class comparison by dimension. All
 * are form-encoded POSTs returning an RxJava Observable of NetResponse. Null Integer or String
 * fields are left out of the form, while the primitive int classId parameters are always sent,
 * even as 0. The chapter-tree call passes grade, classId and subjectId as Strings, whereas the
 * textbook calls pass them as Integers, so callers convert to the type each method declares.
 */
package com.orange.note.home.api;

import com.orange.note.home.http.model.ClassCompareDetailVOListModel;
import com.orange.note.home.http.model.CompareDimensionModel;
import com.orange.note.home.http.model.ExamClassAcademicModel;
import com.orange.note.home.http.model.TextBookModel;
import com.orange.note.home.http.model.TotalStudentModel;
import com.orange.note.home.http.model.WorkbookTreeModel;
import com.orange.note.net.response.NetResponse;

import java.util.List;

import rx.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * getClassCompare and getCompareDimensions are both keyed by the same chapterId field, and the
 * chosen dimension is sent as plain text. searchTextbooks takes getTextbooks' filters and adds
 * classId and searchWords, and getClassAcademic takes coursewareId and chapterId as Strings
 * alongside an int classId.
 */
public interface WorkbookApi {
    /**
     * 作业本教材列表接口
     */
    @FormUrlEncoded
    @POST("/teacher-app/api/workbook/textbookList")
    Observable<NetResponse<List<TextBookModel>>> getTextbooks(@Field("schoolYearId") Integer schoolYearId,
                                                             @Field("grade")  Integer grade,
                                                             @Field("subjectId") Integer subjectId);

    /**
     * 作业本教材搜索接口
     * @param searchWords 搜索关键词
     */
    @FormUrlEncoded
    @POST("/teacher-app/api/workbook/textbookList/search")
    Observable<NetResponse<List<TextBookModel>>> searchTextbooks(@Field("schoolYearId") Integer schoolYearId
            , @Field("grade")  Integer grade, @Field("classId")  Integer classId
            , @Field("subjectId") Integer subjectId,@Field("searchWords")String searchWords);

    /**
     * 作业本班级题目统计信息
     */
    @FormUrlEncoded
    @POST("/teacher-app/api/workbook/statistics/class")
    Observable<NetResponse<ExamClassAcademicModel>> getClassAcademic(@Field("classId") int classId
            , @Field("coursewareId") String coursewareId, @Field("chapterId") String chapterId);

    /**
     * 成绩筛选接口,查询班级学生的信息
     *
     * @param classId 班级Id
     */
    @FormUrlEncoded
    @POST("/teacher-app/api/academic/screen/student")
    Observable<NetResponse<TotalStudentModel>> getStudentAcademicScreen(@Field("classId") int classId);

    /**
     * 查询章节
     */
    @FormUrlEncoded
    @POST("/teacher-app/api/workbook/chapter/tree")
    Observable<NetResponse<WorkbookTreeModel>> getWorkbookChapterTree(@Field("workbookId") String workbookId, @Field("type") Integer type, @Field("schoolYearId") String schoolYearId, @Field("grade") String grade, @Field("classId") String classId, @Field("subjectId") String subjectId);

    /**
     * 班级分析数据接口
     */
    @FormUrlEncoded
    @POST("/teacher-app/api/workbook/statistic/class/compare")
    Observable<NetResponse<ClassCompareDetailVOListModel>> getClassCompare(@Field("dimension")  String dimension ,  @Field("chapterId")String chapterId);


    /**
     * 查询维度
     */
    @FormUrlEncoded
    @POST("/teacher-app/api/workbook/statistic/class/compare/dimension")
    Observable<NetResponse<List<CompareDimensionModel>>> getCompareDimensions(@Field("chapterId") String chapterId);
}
