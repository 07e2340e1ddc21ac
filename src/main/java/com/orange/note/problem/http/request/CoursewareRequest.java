/*
 * Wraps two form POSTs to the shared endpoint: loading a courseware by id, and sending chosen ids
 * back as one string. Both compose a ResponseTransformer, so subscribers get the model or a plain
 * Object rather than the NetResponse envelope, and no request goes out until subscription.
 */
package com.orange.note.problem.http.request;

import com.orange.note.net.ServiceFactory;
import com.orange.note.net.response.NetResponse;
import com.orange.note.net.transform.ResponseTransformer;
import com.orange.note.problem.http.model.CoursewareModel;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

/**
 * A scanned courseware's questions, and the questions picked from it.
 */
public class CoursewareRequest {

    interface Api {
        @FormUrlEncoded
        @POST("/api/getJsonResult.do")
        Observable<NetResponse<CoursewareModel>> scan(@Field("id") String id, @Field("service") String service);

        @FormUrlEncoded
        @POST("/api/getJsonResult.do")
        Observable<NetResponse<Object>> submit(@Field("ids") String ids, @Field("service") String service);
    }

    private final Api api = ServiceFactory.create(Api.class);

    public Observable<CoursewareModel> scanCourseware(String id, String service) {
        return api.scan(id, service).compose(new ResponseTransformer<NetResponse<CoursewareModel>, CoursewareModel>());
    }

    /**
     * ids travels as a single form field; joining several ids into it is left to the caller.
     */
    public Observable<Object> submitProblemIds(String ids, String service) {
        return api.submit(ids, service).compose(new ResponseTransformer<NetResponse<Object>, Object>());
    }
}
