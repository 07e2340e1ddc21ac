package com.orange.note.home.api2;

import com.orange.note.home.http.model.ExportPaperModel;
import com.orange.note.home.api.ScoreCompareExportApi;
import com.orange.note.net.ServiceFactory;
import com.orange.note.net.transform.ResponseTransformer;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExportPaperService {
    /**
     * This follows the same hand-built JSON pattern as ChapterWorkBookService.exportChapterPaper,
     * adding schoolYearId and naming the ids coursewareIdList.
     */
    public q.g_2<ExportPaperModel> exportPaper(int classId, String schoolYearId, Set<Integer> coursewareId) {
        JSONObject json = new JSONObject();
        try {
            json.put("classId", classId);
            json.put("schoolYearId", schoolYearId);
            JSONArray courseIdJson = new JSONArray();
            // A null set throws NullPointerException, which the JSONException handler does not
            // catch. An empty set sends an empty array.
            for (Integer courseId : coursewareId) {
                courseIdJson.put(courseId);
            }
            json.put("coursewareIdList", courseIdJson);
        }catch(JSONException e1){
            // On a JSONException the error is only printed, and the partly built body is still
            // sent.
            e1.printStackTrace();
        }
        return ServiceFactory.create(ScoreCompareExportApi.class)
                .exportScoreCompare(m.j0.create(m.d0.d("application/json;charset=UTF-8"), json.toString())).r0(new ResponseTransformer<>());
    }
}
