/*
 * Reads or submits the teacher's function settings with form-encoded POSTs to the shared JSON
 * endpoint. The two request overloads differ only in whether a json field is sent, and both reply
 * with the settings model.
 */
package com.orange.note.mine.http.service;

import com.orange.note.mine.http.model.FunctionSettingModel;
import com.orange.note.net.ServiceFactory;
import com.orange.note.net.response.NetResponse;
import com.orange.note.net.transform.ResponseTransformer;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

/**
 * The teacher's function settings: query, or submit a JSON of settings; both answer the settings.
 */
public class MineService {

    interface Api {
        @FormUrlEncoded
        @POST("/api/getJsonResult.do")
        Observable<NetResponse<FunctionSettingModel>> request(@Field("service") String service);

        /**
         * Same endpoint as the query; the extra json field carries the settings to submit, sent
         * next to service.
         */
        @FormUrlEncoded
        @POST("/api/getJsonResult.do")
        Observable<NetResponse<FunctionSettingModel>> request(@Field("json") String json, @Field("service") String service);
    }

    private final Api api = ServiceFactory.create(Api.class);

    /**
     * Query only: no json field is sent, so the backend just answers the current settings.
     */
    public Observable<FunctionSettingModel> request(String service) {
        return api.request(service).compose(new ResponseTransformer<NetResponse<FunctionSettingModel>, FunctionSettingModel>());
    }

    /**
     * Submits json and receives the settings back, unwrapped from the envelope like the query.
     */
    public Observable<FunctionSettingModel> request(String json, String service) {
        return api.request(json, service).compose(new ResponseTransformer<NetResponse<FunctionSettingModel>, FunctionSettingModel>());
    }
}
