/*
 * Two edits share one endpoint and differ only in the field posted: editName sends teacherName,
 * editField sends subjectId, each with the caller's service string. Both return the payload
 * unwrapped by ResponseTransformer. Nothing is sent until subscription, and the caller picks the
 * threads.
 */
package com.orange.note.mine.http.request;

import com.orange.note.net.ServiceFactory;
import com.orange.note.net.response.NetResponse;
import com.orange.note.net.transform.ResponseTransformer;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

/**
 * Edits the teacher's name or subject (service com.orange.note.teacher.edit.info).
 */
public class UserInfoEditRequest {

    interface Api {
        @FormUrlEncoded
        @POST("/api/getJsonResult.do")
        Observable<NetResponse<Object>> editName(@Field("teacherName") String name, @Field("service") String service);

        @FormUrlEncoded
        @POST("/api/getJsonResult.do")
        Observable<NetResponse<Object>> editSubject(@Field("subjectId") String subjectId, @Field("service") String service);
    }

    /**
     * Created along with the request object; both methods use this one instance.
     */
    private final Api api = ServiceFactory.create(Api.class);

    public Observable<Object> editName(String name, String service) {
        return api.editName(name, service).compose(new ResponseTransformer<NetResponse<Object>, Object>());
    }

    /** The one field the screens edit besides the name: the subject. */
    public Observable<Object> editField(String subjectId, String service) {
        return api.editSubject(subjectId, service).compose(new ResponseTransformer<NetResponse<Object>, Object>());
    }
}
