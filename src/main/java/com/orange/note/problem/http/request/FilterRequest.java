/*
 * Exposes two tag queries as RxJava streams over form POSTs to the shared endpoint: one scoped to
 * a student id and one with no id at all. Each composes a ResponseTransformer, so subscribers
 * receive TagModel or AllTeacherTagModel directly instead of the NetResponse wrapper.
 */
package com.orange.note.problem.http.request;

import com.orange.note.net.ServiceFactory;
import com.orange.note.net.response.NetResponse;
import com.orange.note.net.transform.ResponseTransformer;
import com.orange.note.problem.http.model.AllTeacherTagModel;
import com.orange.note.problem.http.model.TagModel;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

/**
 * The filter tags of one student's problems (teacher.query.student.problemtags) and of all the
 * teacher's problems (teacher.query.all.problemtags).
 */
public class FilterRequest {

    interface Api {
        @FormUrlEncoded
        @POST("/api/getJsonResult.do")
        Observable<NetResponse<TagModel>> studentTags(@Field("studentId") Integer studentId, @Field("service") String service);

        @FormUrlEncoded
        @POST("/api/getJsonResult.do")
        Observable<NetResponse<AllTeacherTagModel>> allTags(@Field("service") String service);
    }

    private final Api api = ServiceFactory.create(Api.class);

    /**
     * studentId is boxed; when it is null Retrofit leaves the studentId field out of the form, so
     * the request then carries only the service field.
     */
    public Observable<TagModel> queryStudentTags(Integer studentId, String service) {
        return api.studentTags(studentId, service).compose(new ResponseTransformer<NetResponse<TagModel>, TagModel>());
    }

    public Observable<AllTeacherTagModel> queryAllTeacherTags(String service) {
        return api.allTags(service).compose(new ResponseTransformer<NetResponse<AllTeacherTagModel>, AllTeacherTagModel>());
    }
}
