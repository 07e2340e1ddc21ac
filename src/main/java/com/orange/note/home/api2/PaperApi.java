/*
 * Wraps paper calls on the PaperApi service interface from ServiceFactory and returns each stream
 * after ResponseTransformer. updatePaperAuth is the only method that builds a JSON request body;
 * the others forward their arguments. Several wrapper names differ from the endpoint they call.
 */
package com.orange.note.home.api2;

import com.orange.note.home.http.model.PaperQueryModel;
import com.orange.note.net.ServiceFactory;
import com.orange.note.net.transform.ResponseTransformer;

import java.util.Map;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaperApi {
    /**
     * Sends {"coursewareIdList":[...],"authType":n} to the deletePaper endpoint. The ids follow
     * the Set's iteration order, which the caller's Set type decides. A null idSet throws
     * NullPointerException from the loop, and the JSONException handler does not catch it.
     */
    public rx.Observable<Object> updatePaperAuth(Set<Integer> idSet, Integer authType) {
        JSONObject paramsJsonObject = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            for (Integer id : idSet) {
                jsonArray.put(id);
            }
            paramsJsonObject.put("coursewareIdList", jsonArray);
            paramsJsonObject.put("authType", authType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ServiceFactory.create(com.orange.note.home.api.PaperApi.class).deletePaper(
                RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), paramsJsonObject.toString())
        ).compose(new ResponseTransformer<>());
    }

    public rx.Observable<PaperQueryModel> queryPapers(String schoolYearId, Integer subjectId, Integer authType, Integer grade,
                                              String paperName, Integer pageNo, Integer pageSize,
                                              Map<String, String> filterMap) {
        // pageSize is passed before pageNo, the reverse of this method's own parameter order. Any
        // change to either signature must keep this mapping in mind.
        return ServiceFactory.create(com.orange.note.home.api.PaperApi.class)
                .queryPapers(schoolYearId, subjectId, authType, grade, paperName, pageSize, pageNo, filterMap)
                .compose(new ResponseTransformer<>());
    }

    /**
     * createPaper goes to the updatePaper endpoint with its four arguments unchanged.
     */
    public rx.Observable<Object> createPaper(Integer coursewareId, String name, String paperTypeId, Integer authType) {
        return ServiceFactory.create(com.orange.note.home.api.PaperApi.class).updatePaper(coursewareId, name, paperTypeId, authType)
                .compose(new ResponseTransformer<>());
    }

    public rx.Observable<Object> updatePaperInfo(Map<String, String> map) {
        return ServiceFactory.create(com.orange.note.home.api.PaperApi.class).preciseLabelPaper(map).compose(new ResponseTransformer<>());
    }

    public rx.Observable<Object> getPaperTypes(Integer grade) {
        return ServiceFactory.create(com.orange.note.home.api.PaperApi.class).getPaperTypes(grade).compose(new ResponseTransformer<>());
    }
}
