/*
 * Turns home-screen calls into requests on the HomeApi service interface fetched from
 * ServiceFactory, and sends each resulting stream through ResponseTransformer before returning it.
 * Most methods forward their arguments unchanged. getHomeClassInfo instead packs its arguments
 * into a JSON object and sends it as a request body, and getTeacherOperates sends an empty
 * JSON-typed body. The class has no fields and ServiceFactory.create is called again on every
 * method call, so the class itself needs no particular call order.
 */
package com.orange.note.home.api2;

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
import com.orange.note.net.ServiceFactory;
import com.orange.note.net.transform.ResponseTransformer;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeApi {
    public rx.Observable<List<Integer>> getCheckModes() {
        return ServiceFactory.create(com.orange.note.home.api.HomeApi.class).getCheckModes().compose(new ResponseTransformer<>());
    }

    public rx.Observable<ClassSubjectModel> getClassSubject(String schoolYearId) {
        return ServiceFactory.create(com.orange.note.home.api.HomeApi.class).getClassSubjects(schoolYearId).compose(new ResponseTransformer<>());
    }

    public rx.Observable<SchoolYearModel> getSchoolYears() {
        return ServiceFactory.create(com.orange.note.home.api.HomeApi.class).getCurrentSchoolYear().compose(new ResponseTransformer<>());
    }

    public rx.Observable<MainAdsContentModel> getMainAds(String adsIds, boolean firstRequest) {
        return ServiceFactory.create(com.orange.note.home.api.HomeApi.class).getMainAds(adsIds, firstRequest).compose(new ResponseTransformer<>());
    }

    public rx.Observable<TotalClassModel> getTotalClass(String schoolYearId) {
        return ServiceFactory.create(com.orange.note.home.api.HomeApi.class).getClasses(schoolYearId).compose(new ResponseTransformer<>());
    }

    public rx.Observable<TotalCoursewareModel> getTotalCourseware(int classId, String subjectId, String schoolYearId) {
        return ServiceFactory.create(com.orange.note.home.api.HomeApi.class).getCoursewareList(classId, subjectId, schoolYearId).compose(new ResponseTransformer<>());
    }

    public rx.Observable<List<GradleSubjectModel>> getGradeSubjects(Integer schoolYearId) {
        return ServiceFactory.create(com.orange.note.home.api.HomeApi.class).getGradeClassTree(schoolYearId).compose(new ResponseTransformer<>());
    }

    /**
     * Builds a body such as
     * {"classId":"12","coursewareId":"7","coursewareType":"1","typeList":[1,2]} and posts it to
     * analyseCourseScore. typeList must not be null: the loop iterates it directly and the
     * NullPointerException escapes, because only JSONException is caught. An empty list yields
     * "typeList":[].
     */
    public rx.Observable<HomeClassInfoModel> getHomeClassInfo(String classId, String coursewareId,
                                                      String coursewareType, List<Integer> typeList) {
        JSONObject paramsJsonObject = new JSONObject();
        try {
            paramsJsonObject.put("classId", classId);
            paramsJsonObject.put("coursewareId", coursewareId);
            paramsJsonObject.put("coursewareType", coursewareType);
            JSONArray typeArray = new JSONArray();
            // Types are appended in list order, so the array keeps the caller's order and any
            // duplicates.
            for (Integer type : typeList) {
                typeArray.put(type);

            }
            paramsJsonObject.put("typeList", typeArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON text is wrapped by OkHttp's RequestBody.create with content type
        // application/json and a UTF-8 charset.
        return ServiceFactory.create(com.orange.note.home.api.HomeApi.class).analyseCourseScore(
                RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), paramsJsonObject.toString()))
                .compose(new ResponseTransformer<>());
    }

    public rx.Observable<HomeInfoModel> getHomeInfo(String subjectId, String schoolYearId, String classId) {
        return ServiceFactory.create(com.orange.note.home.api.HomeApi.class).getCurrentCorrectInfo(subjectId, schoolYearId, classId)
                .compose(new ResponseTransformer<>());
    }

    public rx.Observable<OfflineProgressModel> getOfflineProgress() {
        return ServiceFactory.create(com.orange.note.home.api.HomeApi.class).getOfflineProgress().compose(new ResponseTransformer<>());
    }

    /**
     * supper is forwarded unchanged to getPenNames, as it is to savePenName in uploadPenContent.
     */
    public rx.Observable<List<PenNameModel>> getPenNames(Integer supper) {
        return ServiceFactory.create(com.orange.note.home.api.HomeApi.class).getPenNames(supper).compose(new ResponseTransformer<>());
    }

    /**
     * The Boolean comes from the hasAllSubjectPermission endpoint for the given exam id.
     */
    public rx.Observable<Boolean> checkExam(String examId) {
        return ServiceFactory.create(com.orange.note.home.api.HomeApi.class).hasAllSubjectPermission(examId).compose(new ResponseTransformer<>());
    }

    public rx.Observable<TotalSubjectModel> getTotalSubjectList(String schoolYearId) {
        return ServiceFactory.create(com.orange.note.home.api.HomeApi.class).getSubjectList(schoolYearId).compose(new ResponseTransformer<>());
    }

    /**
     * getTotalSubjectList and getTotalSubjectSummary both return TotalSubjectModel but call
     * different endpoints, getSubjectList and getSubjects. Choose by the endpoint, not by the
     * return type.
     */
    public rx.Observable<TotalSubjectModel> getTotalSubjectSummary(String schoolYearId) {
        return ServiceFactory.create(com.orange.note.home.api.HomeApi.class).getSubjects(schoolYearId).compose(new ResponseTransformer<>());
    }

    public rx.Observable<List<TeacherOperateModel>> getTeacherOperates() {
        // The empty string still becomes a zero-length body typed as JSON, so the request carries
        // a body with no content rather than no body at all.
        return ServiceFactory.create(com.orange.note.home.api.HomeApi.class).getTeacherOperates(RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), "")).compose(new ResponseTransformer<>());
    }

    public rx.Observable<HomePageBooksModel> getHomePageBooks(int pageNo, int pageSize, String subjectId, String schoolYearId) {
        return ServiceFactory.create(com.orange.note.home.api.HomeApi.class).getHomeWorkbooks(pageNo, pageSize, subjectId, schoolYearId).compose(new ResponseTransformer<>());
    }

    /**
     * correctSettingValue goes to saveCorrectSetting unchanged, and the Boolean comes from that
     * endpoint.
     */
    public rx.Observable<Boolean> updateCorrectSetting(Integer correctSettingValue) {
        return ServiceFactory.create(com.orange.note.home.api.HomeApi.class).saveCorrectSetting(correctSettingValue).compose(new ResponseTransformer<>());
    }

    /**
     * Saves through savePenName with content, penMac and supper in that order.
     */
    public rx.Observable<Boolean> uploadPenContent(String content, String penMac, Integer supper) {
        return ServiceFactory.create(com.orange.note.home.api.HomeApi.class).savePenName(content, penMac, supper).compose(new ResponseTransformer<>());
    }
}
