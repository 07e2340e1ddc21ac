/*
 * Wraps three form POSTs to the shared JSON endpoint as RxJava streams: fetching a problem for
 * correction, sending a correction result as a JSON string, and changing a review state. Each
 * public method calls the matching Api method and composes a ResponseTransformer, so callers
 * receive the bare model or value instead of the NetResponse wrapper. Nothing is sent until a
 * caller subscribes, and the class holds no state beyond its Api instance.
 */
package com.orange.note.problem.http.request;

import com.orange.note.net.ServiceFactory;
import com.orange.note.net.response.NetResponse;
import com.orange.note.net.transform.ResponseTransformer;
import com.orange.note.problem.http.model.ProblemModel;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

/**
 * A wrong-problem book's corrections: its problems to review, the review sent back, and the review
 * plan's state.
 */
public class CorrectRequest {

    /**
     * Retrofit declarations that all post form fields to one path, so the three calls differ only
     * in the fields they send, the caller's service string among them.
     */
    interface Api {
        @FormUrlEncoded
        @POST("/api/getJsonResult.do")
        Observable<NetResponse<ProblemModel>> query(@Field("problemId") String problemId,
                                                    @Field("cuotibenStatus") int cuotibenStatus,
                                                    @Field("service") String service);

        @FormUrlEncoded
        @POST("/api/getJsonResult.do")
        Observable<NetResponse<Object>> submit(@Field("json") String json, @Field("service") String service);

        @FormUrlEncoded
        @POST("/api/getJsonResult.do")
        Observable<NetResponse<Boolean>> updateState(@Field("problemId") long problemId, @Field("reviewType") int reviewType,
                                                     @Field("state") int state, @Field("service") String service);
    }

    /**
     * Each CorrectRequest gets its own Api from ServiceFactory when it is constructed.
     */
    private final Api api = ServiceFactory.create(Api.class);

    public Observable<ProblemModel> queryCorrect(String problemId, int cuotibenStatus, String service) {
        return api.query(problemId, cuotibenStatus, service).compose(new ResponseTransformer<NetResponse<ProblemModel>, ProblemModel>());
    }

    public Observable<Object> submitCorrect(String json, String service) {
        return api.submit(json, service).compose(new ResponseTransformer<NetResponse<Object>, Object>());
    }

    /**
     * The int and long arguments go out as decimal text in the form body; nothing here checks
     * their range.
     */
    public Observable<Boolean> updateReviewState(long problemId, int reviewType, int state, String service) {
        return api.updateState(problemId, reviewType, state, service).compose(new ResponseTransformer<NetResponse<Boolean>, Boolean>());
    }
}
