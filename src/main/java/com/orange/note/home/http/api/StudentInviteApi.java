/*
 * Four form POSTs to a single gateway path, each carrying the caller's service value.
 * queryTodoPage adds pageNo and pageSize while queryTodo sends only service, and both come back as
 * BindStudentModel. Reject and accept name the invitation by id, and accept also carries the
 * student's name and the chosen class and tag ids. Each wrapper composes a ResponseTransformer
 * that unwraps the NetResponse into its payload.
 */
package com.orange.note.home.http.api;

import com.orange.note.home.http.model.BindStudentModel;
import com.orange.note.net.ServiceFactory;
import com.orange.note.net.response.NetResponse;
import com.orange.note.net.transform.ResponseTransformer;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

/**
 * Parents' requests to bind a student to the teacher, on the old gateway under the caller's
 * service name: the pending list (a page, or with the invite share), reject and accept.
 */
public class StudentInviteApi {

    interface Api {
        @FormUrlEncoded
        @POST("/api/getJsonResult.do")
        Observable<NetResponse<BindStudentModel>> queryTodoPage(@Field("pageNo") int pageNo, @Field("pageSize") int pageSize, @Field("service") String service);

        @FormUrlEncoded
        @POST("/api/getJsonResult.do")
        Observable<NetResponse<BindStudentModel>> queryTodo(@Field("service") String service);

        @FormUrlEncoded
        @POST("/api/getJsonResult.do")
        Observable<NetResponse<Object>> rejectInvitation(@Field("invitationId") int invitationId, @Field("service") String service);

        @FormUrlEncoded
        @POST("/api/getJsonResult.do")
        Observable<NetResponse<Object>> acceptInvitation(@Field("invitationId") int invitationId, @Field("studentName") String studentName,
                                                         @Field("classIds") String classIds, @Field("tagIds") String tagIds, @Field("service") String service);
    }

    private final Api api = ServiceFactory.create(Api.class);

    /**
     * pageNo and pageSize go through unchanged; this code neither checks nor shifts them.
     */
    public Observable<BindStudentModel> queryTodoPage(int pageNo, int pageSize, String service) {
        return api.queryTodoPage(pageNo, pageSize, service).compose(new ResponseTransformer<NetResponse<BindStudentModel>, BindStudentModel>());
    }

    public Observable<BindStudentModel> queryTodo(String service) {
        return api.queryTodo(service).compose(new ResponseTransformer<NetResponse<BindStudentModel>, BindStudentModel>());
    }

    public Observable<Object> rejectInvitation(int invitationId, String service) {
        return api.rejectInvitation(invitationId, service).compose(new ResponseTransformer<NetResponse<Object>, Object>());
    }

    /** The screens pass the student's name, the chosen class ids and tag ids (comma-separated). */
    public Observable<Object> acceptInvitation(int invitationId, String studentName, String classIds, String tagIds, String service) {
        // For invitation 12 with classes 3 and 7, the form carries invitationId=12, studentName,
        // classIds=3,7, tagIds and service. A null tagIds is dropped from the form by Retrofit.
        return api.acceptInvitation(invitationId, studentName, classIds, tagIds, service).compose(new ResponseTransformer<NetResponse<Object>, Object>());
    }
}
