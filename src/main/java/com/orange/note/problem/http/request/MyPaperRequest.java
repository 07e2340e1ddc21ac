/*
 * Lists the teacher's papers page by page and deletes one, each as an RxJava stream over a form
 * POST to the shared endpoint, with ResponseTransformer removing the NetResponse wrapper.
 */
package com.orange.note.problem.http.request;

import com.orange.note.net.ServiceFactory;
import com.orange.note.net.response.NetResponse;
import com.orange.note.net.transform.ResponseTransformer;
import com.orange.note.problem.http.model.MyPaperModel;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

/**
 * The teacher's papers in the warehouse: one page of them, and deleting one.
 */
public class MyPaperRequest {

    interface Api {
        @FormUrlEncoded
        @POST("/api/getJsonResult.do")
        Observable<NetResponse<MyPaperModel>> query(@Field("pageNum") int pageNum, @Field("pageSize") int pageSize,
                                                    @Field("service") String service);

        @FormUrlEncoded
        @POST("/api/getJsonResult.do")
        Observable<NetResponse<Object>> delete(@Field("paperId") Integer paperId, @Field("service") String service);
    }

    private final Api api = ServiceFactory.create(Api.class);

    /**
     * pageNum and pageSize are sent as decimal text; nothing here checks their range or whether
     * pages count from 0 or 1.
     */
    public Observable<MyPaperModel> queryPapers(int pageNum, int pageSize, String service) {
        return api.query(pageNum, pageSize, service).compose(new ResponseTransformer<NetResponse<MyPaperModel>, MyPaperModel>());
    }

    /**
     * paperId is boxed, so a null id leaves the paperId field out of the form entirely.
     */
    public Observable<Object> deletePaper(Integer paperId, String service) {
        return api.delete(paperId, service).compose(new ResponseTransformer<NetResponse<Object>, Object>());
    }
}
