/*
 * Reads and writes one paper's settings through form POSTs to the shared endpoint, each returned
 * as an RxJava stream with the NetResponse wrapper removed by ResponseTransformer.
 * queryPaperSetting yields a ModifyPaperModel, while savePaperInfo sends the id, name and a tags
 * string and yields an untyped Object.
 */
package com.orange.note.problem.http.request;

import com.orange.note.net.ServiceFactory;
import com.orange.note.net.response.NetResponse;
import com.orange.note.net.transform.ResponseTransformer;
import com.orange.note.problem.http.model.ModifyPaperModel;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

/**
 * One paper's settings (teacher.query.paper.setting) and saving its name and content options
 * (teacher.warehouse.save.paperinfo).
 */
public class ModifyPaperRequest {

    interface Api {
        @FormUrlEncoded
        @POST("/api/getJsonResult.do")
        Observable<NetResponse<ModifyPaperModel>> query(@Field("paperId") String paperId, @Field("service") String service);

        @FormUrlEncoded
        @POST("/api/getJsonResult.do")
        Observable<NetResponse<Object>> save(@Field("paperId") String paperId, @Field("paperName") String paperName,
                                             @Field("paperTags") String paperTags, @Field("service") String service);
    }

    private final Api api = ServiceFactory.create(Api.class);

    public Observable<ModifyPaperModel> queryPaperSetting(String paperId, String service) {
        return api.query(paperId, service).compose(new ResponseTransformer<NetResponse<ModifyPaperModel>, ModifyPaperModel>());
    }

    /**
     * paperTags goes out as one string field whose format the caller sets. A null name or tags
     * value is dropped from the form by Retrofit instead of being sent empty.
     */
    public Observable<Object> savePaperInfo(String paperId, String paperName, String paperTags, String service) {
        return api.save(paperId, paperName, paperTags, service).compose(new ResponseTransformer<NetResponse<Object>, Object>());
    }
}
