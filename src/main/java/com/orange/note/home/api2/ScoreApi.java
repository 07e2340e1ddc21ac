/*
 * Reads and saves score-level settings through the ScoreLevelApi interface from ServiceFactory,
 * either for one courseware id or as defaults, and passes each stream through ResponseTransformer.
 * The per-courseware pair uses getTeacherScoreLevel and saveScoreLevel, while the default pair
 * uses the V2 endpoints. Both save methods wrap the caller's arrays in a JSON body.
 */
package com.orange.note.home.api2;

import com.orange.note.home.http.model.XueQingSettingModel;
import com.orange.note.net.ServiceFactory;
import com.orange.note.net.transform.ResponseTransformer;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScoreApi {
    public rx.Observable<XueQingSettingModel> getScoreSetting(Integer coursewareId) {
        return ServiceFactory.create(com.orange.note.home.api.ScoreLevelApi.class).getTeacherScoreLevel(coursewareId).compose(new ResponseTransformer<>());
    }

    public rx.Observable<XueQingSettingModel> getDefaultScoreSetting() {
        return ServiceFactory.create(com.orange.note.home.api.ScoreLevelApi.class).getScoreLevelV2().compose(new ResponseTransformer<>());
    }

    /**
     * The body has the shape {"coursewareId":n,"score":[...],"gradeRank":[...]}. The arrays are
     * put as given, so the caller decides their element layout.
     */
    public rx.Observable<Object> saveScoreSetting(Integer coursewareId, JSONArray scoreArray, JSONArray gradeRankArray) {
        JSONObject paramsJsonObject = new JSONObject();
        try {
            paramsJsonObject.put("coursewareId", coursewareId);
            paramsJsonObject.put("score", scoreArray);
            paramsJsonObject.put("gradeRank", gradeRankArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServiceFactory.create(com.orange.note.home.api.ScoreLevelApi.class).saveScoreLevel(RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), paramsJsonObject.toString()))
                .compose(new ResponseTransformer<>());
    }

    /**
     * Sends the same body without coursewareId to saveScoreLevelV2.
     */
    public rx.Observable<Object> saveDefaultScoreSetting(JSONArray scoreArray, JSONArray gradeRankArray) {
        JSONObject paramsJsonObject = new JSONObject();
        try {
            paramsJsonObject.put("score", scoreArray);
            paramsJsonObject.put("gradeRank", gradeRankArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServiceFactory.create(com.orange.note.home.api.ScoreLevelApi.class).saveScoreLevelV2(RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), paramsJsonObject.toString()))
                .compose(new ResponseTransformer<>());
    }
}
