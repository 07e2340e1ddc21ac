/*
 * Polls whether a print task has finished through a form POST to the shared endpoint, and
 * downloads a file from a given URL. The poll result is unwrapped by ResponseTransformer; the
 * download returns the raw ResponseBody untouched, so its bytes reach the caller as they arrived.
 */
package com.orange.note.problem.http.request;

import com.orange.note.net.ServiceFactory;
import com.orange.note.net.response.NetResponse;
import com.orange.note.net.transform.ResponseTransformer;
import com.orange.note.problem.http.model.PrintFinishModel;

import okhttp3.ResponseBody;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;
import rx.Observable;

/**
 * A print job of the problem list: whether its Word document is ready, and the document itself.
 */
public class ProblemListRequest {

    interface Api {
        @FormUrlEncoded
        @POST("/api/getJsonResult.do")
        Observable<NetResponse<PrintFinishModel>> queryFinish(@Field("taskId") String taskId, @Field("service") String service);

        @Streaming
        @GET
        Observable<ResponseBody> download(@Url String url);
    }

    private final Api api = ServiceFactory.create(Api.class);

    public Observable<PrintFinishModel> queryPrintFinish(String taskId, String service) {
        return api.queryFinish(taskId, service).compose(new ResponseTransformer<NetResponse<PrintFinishModel>, PrintFinishModel>());
    }

    public Observable<ResponseBody> download(String url) {
        return api.download(url);
    }
}
