/*
 * Posts one JSON request to ScoreCompareExportApi asking for a score comparison export for a class
 * in a school year across a set of courseware ids.
 */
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
    public rx.Observable<ExportPaperModel> exportPaper(int classId, String schoolYearId, Set<Integer> coursewareId) {
        JSONObject json = new JSONObject();
        try {
            json.put("classId", classId);
            json.put("schoolYearId", schoolYearId);
            JSONArray courseIdJson = new JSONArray();
            // Ids are added as JSON numbers in the set's iteration order. An empty set sends an
            // empty coursewareIdList, and a null set throws here.
            for (Integer courseId : coursewareId) {
                courseIdJson.put(courseId);
            }
            // For example, classId 3, schoolYearId "y" and the set {5, 8} give
            // {"classId":3,"schoolYearId":"y","coursewareIdList":[5,8]}, with the array order
            // depending on the set.
            json.put("coursewareIdList", courseIdJson);
        }catch(JSONException e){
            // The exception is only printed, and the request is still sent with whatever keys were
            // added before it.
            e.printStackTrace();
        }
        return ServiceFactory.create(ScoreCompareExportApi.class)
                .exportScoreCompare(okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json;charset=UTF-8"), json.toString())).compose(new ResponseTransformer<>());
    }
}
