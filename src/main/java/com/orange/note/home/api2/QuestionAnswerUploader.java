/*
 * Sends a list of question ids plus extra result fields as one JSON body and returns the response
 * as an Observable. The ids go into questionIdList in list order, and each map entry becomes a
 * top-level string field. The request goes through PaperDownloadApi.downloadPaper and is composed
 * with ResponseTransformer to give a String.
 */
package com.orange.note.home.api2;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.orange.note.home.api.PaperDownloadApi;
import com.orange.note.net.ServiceFactory;
import com.orange.note.net.transform.ResponseTransformer;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import rx.Observable;

public class QuestionAnswerUploader {

    public Observable<String> submitQuestionResults(List<Integer> questionIdList, Map<String, String> resultMap) {
        JSONObject json = new JSONObject();

        try {
            JSONArray arr = new JSONArray();
            for (Integer id : questionIdList) {
                arr.put(id);
            }
            json.put("questionIdList", arr);
            // Entries are written after the ids, so a key named questionIdList replaces the id
            // array.
            for(Map.Entry<String, String> entry : resultMap.entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ServiceFactory.create(PaperDownloadApi.class).downloadPaper(
                RequestBody.create(MediaType.parse("application/json;charset=UTF-8"),json.toString())).compose(new ResponseTransformer<>());
    }
}
