/*
 * Fetches a problem's tag groups and adds tags to it, both as form POSTs to the shared endpoint
 * returned as RxJava streams. Both calls are typed to yield AllTagModel, with ResponseTransformer
 * stripping the NetResponse wrapper.
 */
package com.orange.note.problem.http.request;

import com.orange.note.net.ServiceFactory;
import com.orange.note.net.response.NetResponse;
import com.orange.note.net.transform.ResponseTransformer;
import com.orange.note.problem.http.model.AllTagModel;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

/**
 * A wrong problem's tag groups, and tags added to it (or to the teacher's classes).
 */
public class ProblemTagRequest {

    interface Api {
        @FormUrlEncoded
        @POST("/api/getJsonResult.do")
        Observable<NetResponse<AllTagModel>> query(@Field("problemId") String problemId, @Field("service") String service);

        @FormUrlEncoded
        @POST("/api/getJsonResult.do")
        Observable<NetResponse<AllTagModel>> add(@Field("problemId") String problemId, @Field("tags") String tags,
                                                 @Field("service") String service);
    }

    private final Api api = ServiceFactory.create(Api.class);

    public Observable<AllTagModel> queryProblemTags(String problemId, String service) {
        return api.query(problemId, service).compose(new ResponseTransformer<NetResponse<AllTagModel>, AllTagModel>());
    }

    /**
     * tags is sent as a single form field whatever its contents, and the reply is an AllTagModel
     * of the same type as queryProblemTags returns.
     */
    public Observable<AllTagModel> addProblemTags(String problemId, String tags, String service) {
        return api.add(problemId, tags, service).compose(new ResponseTransformer<NetResponse<AllTagModel>, AllTagModel>());
    }
}
