/*
 * Loads the print configuration and saves an edited one as a JSON string, each through a form POST
 * to the shared endpoint wrapped as an RxJava stream. The load yields a PrintConfigModel with the
 * NetResponse envelope removed by ResponseTransformer; the save yields an untyped Object.
 */
package com.orange.note.problem.http.request;

import com.orange.note.net.ServiceFactory;
import com.orange.note.net.response.NetResponse;
import com.orange.note.net.transform.ResponseTransformer;
import com.orange.note.problem.http.model.PrintConfigModel;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

/**
 * The teacher's print settings per student (teacher.query/save.print.student.config).
 */
public class PrintSettingsRequest {

    interface Api {
        @FormUrlEncoded
        @POST("/api/getJsonResult.do")
        Observable<NetResponse<PrintConfigModel>> query(@Field("service") String service);

        @FormUrlEncoded
        @POST("/api/getJsonResult.do")
        Observable<NetResponse<Object>> save(@Field("json") String json, @Field("service") String service);
    }

    private final Api api = ServiceFactory.create(Api.class);

    public Observable<PrintConfigModel> queryPrintConfig(String service) {
        return api.query(service).compose(new ResponseTransformer<NetResponse<PrintConfigModel>, PrintConfigModel>());
    }

    /**
     * json is posted unchanged as one form field, so the caller serializes the settings first.
     */
    public Observable<Object> savePrintConfig(String json, String service) {
        return api.save(json, service).compose(new ResponseTransformer<NetResponse<Object>, Object>());
    }
}
