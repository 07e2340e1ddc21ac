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

/**
 * Wrapper over the home service interface. Every method builds the interface through
 * ServiceFactory and passes the call through ResponseTransformer, so callers receive the payload
 * type rather than the raw response.
 */
public class HomeApi {
    /**
     * The id list comes from the service's getCheckModes call.
     */
    public q.g_2<List<Integer>> getClassIds() {
        return ServiceFactory.create(com.orange.note.home.data.api.HomeApi.class).getCheckModes().r0(new ResponseTransformer<>());
    }

    public q.g_2<ClassSubjectModel> getClassSubject(String schoolYearId) {
        return ServiceFactory.create(com.orange.note.home.data.api.HomeApi.class).getClassSubjects(schoolYearId).r0(new ResponseTransformer<>());
    }

    public q.g_2<SchoolYearModel> getSchoolYears() {
        return ServiceFactory.create(com.orange.note.home.data.api.HomeApi.class).getCurrentSchoolYear().r0(new ResponseTransformer<>());
    }

    public q.g_2<MainAdsContentModel> getMainAds(String adsIds, boolean firstRequest) {
        return ServiceFactory.create(com.orange.note.home.data.api.HomeApi.class).getMainAds(adsIds, firstRequest).r0(new ResponseTransformer<>());
    }

    public q.g_2<TotalClassModel> getTotalClass(String schoolYearId) {
        return ServiceFactory.create(com.orange.note.home.data.api.HomeApi.class).getClasses(schoolYearId).r0(new ResponseTransformer<>());
    }

    public q.g_2<TotalCoursewareModel> getTotalCourseware(int classId, String subjectId, String schoolYearId) {
        return ServiceFactory.create(com.orange.note.home.data.api.HomeApi.class).getCoursewareList(classId, subjectId, schoolYearId).r0(new ResponseTransformer<>());
    }

    /**
     * Unlike the other school-year methods, this one takes the id as an Integer.
     */
    public q.g_2<List<GradleSubjectModel>> getGradeSubjects(Integer schoolYearId) {
        return ServiceFactory.create(com.orange.note.home.data.api.HomeApi.class).getGradeClassTree(schoolYearId).r0(new ResponseTransformer<>());
    }

    /**
     * Null classId, coursewareId or coursewareType values leave that key out of the body, because
     * org.json drops keys put with null. A null typeList throws NullPointerException from the
     * loop, which the JSONException handler does not catch.
     */
    public q.g_2<HomeClassInfoModel> getHomeClassInfo(String classId, String coursewareId,
                                                      String coursewareType, List<Integer> typeList) {
        JSONObject paramsJsonObject = new JSONObject();
        try {
            paramsJsonObject.put("classId", classId);
            paramsJsonObject.put("coursewareId", coursewareId);
            paramsJsonObject.put("coursewareType", coursewareType);
            JSONArray typeArray = new JSONArray();
            // The list is sent in its given order, with duplicates kept. A null element is
            // appended as JSON null, and an empty list sends "typeList": [].
            for (Integer type : typeList) {
                typeArray.put(type);

            }
            paramsJsonObject.put("typeList", typeArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // OkHttp encodes the string with the charset named in the media type, which is UTF-8 here.
        return ServiceFactory.create(com.orange.note.home.data.api.HomeApi.class).analyseCourseScore(
                RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), paramsJsonObject.toString()))
                .r0(new ResponseTransformer<>());
    }

    public q.g_2<HomeInfoModel> getHomeInfo(String subjectId, String schoolYearId, String classId) {
        return ServiceFactory.create(com.orange.note.home.data.api.HomeApi.class).getCurrentCorrectInfo(subjectId, schoolYearId, classId)
                .r0(new ResponseTransformer<>());
    }

    public q.g_2<OfflineProgressModel> getOfflineProgress() {
        return ServiceFactory.create(com.orange.note.home.data.api.HomeApi.class).getOfflineProgress().r0(new ResponseTransformer<>());
    }

    public q.g_2<List<PenNameModel>> getPenNames(Integer supper) {
        return ServiceFactory.create(com.orange.note.home.data.api.HomeApi.class).getPenNames(supper).r0(new ResponseTransformer<>());
    }

    public q.g_2<Boolean> checkExam(String examId) {
        return ServiceFactory.create(com.orange.note.home.data.api.HomeApi.class).hasAllSubjectPermission(examId).r0(new ResponseTransformer<>());
    }

    public q.g_2<TotalSubjectModel> getTotalSubjectList(String schoolYearId) {
        return ServiceFactory.create(com.orange.note.home.data.api.HomeApi.class).getSubjectList(schoolYearId).r0(new ResponseTransformer<>());
    }

    public q.g_2<TotalSubjectModel> getTotalSubjectSummary(String schoolYearId) {
        return ServiceFactory.create(com.orange.note.home.data.api.HomeApi.class).getSubjects(schoolYearId).r0(new ResponseTransformer<>());
    }

    /**
     * The body has no content; only its JSON media type is set.
     */
    public q.g_2<List<TeacherOperateModel>> getTeacherOperates() {
        return ServiceFactory.create(com.orange.note.home.data.api.HomeApi.class).getTeacherOperates(RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), "")).r0(new ResponseTransformer<>());
    }

    public q.g_2<HomePageBooksModel> getHomePageBooks(int pageNo, int pageSize, String subjectId, String schoolYearId) {
        return ServiceFactory.create(com.orange.note.home.data.api.HomeApi.class).getHomeWorkbooks(pageNo, pageSize, subjectId, schoolYearId).r0(new ResponseTransformer<>());
    }

    public q.g_2<Boolean> updateCorrectSetting(Integer correctSettingValue) {
        return ServiceFactory.create(com.orange.note.home.data.api.HomeApi.class).saveCorrectSetting(correctSettingValue).r0(new ResponseTransformer<>());
    }

    /**
     * Goes to savePenName, with supper passed on as given, the same as in getPenNames.
     */
    public q.g_2<Boolean> uploadPenContent(String content, String penMac, Integer supper) {
        return ServiceFactory.create(com.orange.note.home.data.api.HomeApi.class).savePenName(content, penMac, supper).r0(new ResponseTransformer<>());
    }
}
