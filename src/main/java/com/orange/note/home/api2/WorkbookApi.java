/*
 * Gathers workbook statistics, exports and textbook lookups from three service interfaces obtained
 * through ServiceFactory: WorkbookStatisticsApi, ScoreCompareExportApi and WorkbookApi. The two
 * export methods build JSON request bodies from a class id and an id list, and the rest forward
 * their arguments unchanged. Every result passes through ResponseTransformer before it is
 * returned.
 */
package com.orange.note.home.api2;

import com.orange.note.home.http.model.ClassCompareDetailVOListModel;
import com.orange.note.home.http.model.CompareDimensionModel;
import com.orange.note.home.http.model.ExamClassAcademicModel;
import com.orange.note.home.http.model.ExportPaperModel;
import com.orange.note.home.http.model.TextBookModel;
import com.orange.note.home.http.model.UrlModel;
import com.orange.note.home.http.model.WorkbookTreeModel;
import com.orange.note.net.ServiceFactory;
import com.orange.note.net.transform.ResponseTransformer;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkbookApi {
    /**
     * Uses WorkbookStatisticsApi.exportClassStatistics, passing classId and then chapterId.
     */
    public rx.Observable<UrlModel> getChapterUrl(int classId, int chapterId) {
        return ServiceFactory.create(com.orange.note.home.api.WorkbookStatisticsApi.class).exportClassStatistics(classId, chapterId).compose(new ResponseTransformer<>());
    }

    /**
     * Posts {"classId":n,"schoolYearId":"...","coursewareIdList":[...]} to exportScoreCompare. The
     * ids keep the list's order, and duplicates are sent as they are. An empty list sends []. A
     * null list throws NullPointerException, which the JSONException handler does not catch.
     */
    public rx.Observable<ExportPaperModel> exportPapers(int classId, String schoolYearId, List<Integer> idSet) {
        JSONObject paramsJsonObject = new JSONObject();
        try {
            paramsJsonObject.put("classId", classId);
            paramsJsonObject.put("schoolYearId", schoolYearId);
            JSONArray jsonArray = new JSONArray();
            for (Integer id : idSet) {
                jsonArray.put(id);

            }
            paramsJsonObject.put("coursewareIdList", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServiceFactory.create(com.orange.note.home.api.ScoreCompareExportApi.class).exportScoreCompare(
                RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), paramsJsonObject.toString()))
                .compose(new ResponseTransformer<>());
    }

    /**
     * Works like exportPapers but without a school year, sending the ids as chapterIdList to
     * WorkbookStatisticsApi.exportChapterListCompare. The same null and empty-list behaviour
     * applies.
     */
    public rx.Observable<ExportPaperModel> exportChapterPapers(int classId, List<Integer> idSet) {
        JSONObject paramsJsonObject = new JSONObject();
        try {
            paramsJsonObject.put("classId", classId);
            JSONArray jsonArray = new JSONArray();
            for (Integer id : idSet) {
                jsonArray.put(id);

            }
            paramsJsonObject.put("chapterIdList", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServiceFactory.create(com.orange.note.home.api.WorkbookStatisticsApi.class).exportChapterListCompare(
                RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), paramsJsonObject.toString()))
                .compose(new ResponseTransformer<>());
    }

    /**
     * classId is an int here, so it cannot be null, while coursewareId and chapterId are strings
     * passed as they are.
     */
    public rx.Observable<ExamClassAcademicModel> getExamClassAcademic(int classId, String coursewareId, String chapterId) {
        return ServiceFactory.create(com.orange.note.home.api.WorkbookApi.class).getClassAcademic(classId, coursewareId, chapterId).compose(new ResponseTransformer<>());
    }

    public rx.Observable<List<TextBookModel>> getTextBooks(Integer schoolYearId, Integer grade, Integer subjectId) {
        return ServiceFactory.create(com.orange.note.home.api.WorkbookApi.class).getTextbooks(schoolYearId, grade, subjectId).compose(new ResponseTransformer<>());
    }

    /**
     * Unlike getTextBooks, this also passes classId and searchKey, and it calls searchTextbooks
     * instead of getTextbooks.
     */
    public rx.Observable<List<TextBookModel>> getTextBooksByFilter(Integer schoolYearId, Integer grade, Integer classId, Integer subjectId, String searchKey) {
        return ServiceFactory.create(com.orange.note.home.api.WorkbookApi.class).searchTextbooks(schoolYearId, grade, classId, subjectId, searchKey).compose(new ResponseTransformer<>());
    }

    public rx.Observable<ClassCompareDetailVOListModel> getClassCompareDetail(String dimension, String chapterId) {
        return ServiceFactory.create(com.orange.note.home.api.WorkbookApi.class).getClassCompare(dimension, chapterId).compose(new ResponseTransformer<>());
    }

    /**
     * Uses the same WorkbookApi interface and chapterId argument as getClassCompareDetail above.
     */
    public rx.Observable<List<CompareDimensionModel>> getCompareDimensions(String chapterId) {
        return ServiceFactory.create(com.orange.note.home.api.WorkbookApi.class).getCompareDimensions(chapterId).compose(new ResponseTransformer<>());
    }

    /**
     * All six filters go to getWorkbookChapterTree in the order received. type is the only Integer
     * among them; the rest are strings.
     */
    public rx.Observable<WorkbookTreeModel> getWorkbookTree(String workbookId, Integer type, String schoolYearId, String grade, String classId, String subjectId) {
        return ServiceFactory.create(com.orange.note.home.api.WorkbookApi.class).getWorkbookChapterTree(workbookId, type, schoolYearId, grade, classId, subjectId).compose(new ResponseTransformer<>());
    }
}
