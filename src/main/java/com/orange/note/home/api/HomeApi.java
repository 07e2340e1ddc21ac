/*
 * Retrofit declarations behind the home screen: classes, subjects, coursewares, workbooks, pen
 * names, school year, ads, statistics and a few settings. Form-encoded methods send each @Field as
 * a form parameter and leave out null ones, @Body methods send the caller-built RequestBody as is,
 * and the parameterless POSTs carry no fields. Every result is a NetResponse delivered through an
 * RxJava Observable, so nothing is requested until subscription. Paths begin with a slash, so they
 * resolve from the root of the base URL's host.
 */
package com.orange.note.home.api;

import com.orange.note.home.http.model.ClassSubjectModel;
import com.orange.note.home.http.model.GradleSubjectModel;
import com.orange.note.home.http.model.HomeClassInfoModel;
import com.orange.note.home.http.model.HomeInfoModel;
import com.orange.note.home.http.model.HomePageBooksModel;
import com.orange.note.home.http.model.MainAdsContentModel;
import com.orange.note.home.http.model.OfflineProgressModel;
import com.orange.note.home.http.model.PenNameModel;
import com.orange.note.home.http.model.SchoolYearModel;
import com.orange.note.home.http.model.TeacherOperateModel;
import com.orange.note.home.http.model.TotalClassModel;
import com.orange.note.home.http.model.TotalCoursewareModel;
import com.orange.note.home.http.model.TotalSubjectModel;
import com.orange.note.net.response.NetResponse;

import java.util.List;

import okhttp3.RequestBody;
import rx.Observable;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 主页接口
 */
public interface HomeApi {

    /**
     * 获取班级列表
     */
    @FormUrlEncoded
    @POST("/teacher-app/api/classes/list")
    Observable<NetResponse<TotalClassModel>> getClasses(@Field(value = "schoolYearId") String schoolYearId);


    /**
     * 获取教师科目列表
     */
    @FormUrlEncoded
    @POST("/teacher-app/api/common/subject/list/V2")
    Observable<NetResponse<TotalSubjectModel>> getSubjects(@Field(value = "schoolYearId") String schoolYearId);

    /**
     * 班级分析接口
     */
    @POST("/teacher-app/api/statistics/class/courseware/score/analyse")
    Observable<NetResponse<HomeClassInfoModel>> analyseCourseScore(@Body RequestBody body);

    /**
     * 查询当前批阅信息
     */
    @FormUrlEncoded
    @POST("/teacher-app/api/statistics/current/correct/courseware/info")
    Observable<NetResponse<HomeInfoModel>> getCurrentCorrectInfo(@Field("subjectId") String subjectId
            , @Field("schoolYearId") String schoolYearId, @Field("classId") String classId);

    /**
     * 查询离线进度接口
     */
    @POST("/teacher-app/api/matrix/offline/progress")
    Observable<NetResponse<OfflineProgressModel>> getOfflineProgress();

    /**
     * Takes a prebuilt RequestBody whose content and media type are entirely up to the caller; the
     * payload is a plain list of TeacherOperateModel.
     */
    @POST("/teacher-app/api/statistics/current/week/teacher/operate/query")
    Observable<NetResponse<List<TeacherOperateModel>>> getTeacherOperates(@Body RequestBody body);

    /**
     * The boolean is sent as the text true or false under the key firstRequest; a null adsId is
     * dropped from the form.
     */
    @FormUrlEncoded
    @POST("/teacher-app/api/mainPage/info/query")
    Observable<NetResponse<MainAdsContentModel>> getMainAds(@Field("adsId") String adsId, @Field("firstRequest") boolean fristRequest);

    /**
     * Takes no parameters, unlike most methods here, which require a schoolYearId.
     */
    @POST("/teacher-app/api/current/school/year")
    Observable<NetResponse<SchoolYearModel>> getCurrentSchoolYear();

    /**
     * supper is an Integer, so passing null omits the field entirely rather than sending an empty
     * value.
     */
    @FormUrlEncoded
    @POST("/teacher-app/api/pen/name/query")
    Observable<NetResponse<List<PenNameModel>>> getPenNames(@Field("supper") Integer supper);

    /**
     * classId is a primitive int and is always sent, even as 0; subjectId and schoolYearId are
     * dropped when null.
     */
    @FormUrlEncoded
    @POST("/teacher-app/api/teach/courseware/list")
    Observable<NetResponse<TotalCoursewareModel>> getCoursewareList(@Field(value = "classId") int classId,
                                                                    @Field(value = "subjectId") String subjectId,
                                                                    @Field(value = "schoolYearId") String schoolYearId);

    /**
     * Parameterless; the payload is a bare list of integers with no model around it.
     */
    @POST("/teacher-app/api/login/checkMode")
    Observable<NetResponse<List<Integer>>> getCheckModes();


    /**
     * Same form field and result type as getSubjects, but posted to the path without the V2
     * suffix.
     */
    @FormUrlEncoded
    @POST("/teacher-app/api/common/subject/list")
    Observable<NetResponse<TotalSubjectModel>> getSubjectList(@Field(value = "schoolYearId") String schoolYearId);

    /**
     * Unlike most methods here, schoolYearId is an Integer; Retrofit sends its decimal text, so 7
     * goes out as 7.
     */
    @FormUrlEncoded
    @POST("/teacher-app/api/common/grade/class/tree")
    Observable<NetResponse<List<GradleSubjectModel>>> getGradeClassTree(@Field(value = "schoolYearId") Integer schoolYearId);

    /**
     * The Java parameter page is sent under the key pageNo; both paging ints are always present,
     * even when 0.
     */
    @FormUrlEncoded
    @POST("/teacher-app/api/homepage/workbook/list")
    Observable<NetResponse<HomePageBooksModel>> getHomeWorkbooks(@Field(value = "pageNo") int page, @Field(value = "pageSize") int pageSize, @Field("subjectId") String subjectId, @Field("schoolYearId") String schoolYearId);

    /**
     * Only examId is sent, and a null examId drops it from the form; the answer is a Boolean
     * payload.
     */
    @FormUrlEncoded
    @POST("/teacher-app/api/ai/exam/diagnosis/all/subject/permission")
    Observable<NetResponse<Boolean>> hasAllSubjectPermission(@Field(value = "examId") String examId);

    /**
     * The parameter newStatus is sent under correctSettingValue, and a null value omits the field.
     */
    @FormUrlEncoded
    @POST("/teacher-app/api/teacher/correct/setting/save")
    Observable<NetResponse<Boolean>> saveCorrectSetting(@Field("correctSettingValue") Integer newStatus);


    /**
     * 笔名保存
     */
    @FormUrlEncoded
    @POST("/teacher-app/api/pen/name/save")
    Observable<NetResponse<Boolean>> savePenName(@Field("penName") String penName, @Field("penMac") String penMac, @Field("supper") Integer supper);

    /**
     * 学情科目筛选
     */
    @FormUrlEncoded
    @POST("/teacher-app/api/statistic/class/subject/list")
    Observable<NetResponse<ClassSubjectModel>> getClassSubjects(@Field(value = "schoolYearId") String schoolYearId);

}
