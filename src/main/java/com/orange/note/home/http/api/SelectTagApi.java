/*
 * Wraps seven form-encoded POSTs to a single gateway path, each sending the caller's service value
 * alongside the operation's own fields. Each public method calls the matching Retrofit method and
 * composes a ResponseTransformer, turning the NetResponse stream into a stream of its payload. The
 * query returns StudentTagModel, creating or renaming returns ClassModel or TagModel, and save and
 * unbind return a plain Object. Nothing is shared between calls beyond the Retrofit service built
 * once per instance.
 */
package com.orange.note.home.http.api;

import com.orange.note.home.http.model.ClassModel;
import com.orange.note.home.http.model.StudentTagModel;
import com.orange.note.home.http.model.TagModel;
import com.orange.note.net.ServiceFactory;
import com.orange.note.net.response.NetResponse;
import com.orange.note.net.transform.ResponseTransformer;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

/**
 * A bound student's information, classes and tags, on the old gateway under the caller's service
 * name: read, add or rename a class or tag, save, unbind.
 */
public class SelectTagApi {

    /**
     * Every method posts to the same path, so the requests differ only in their form fields,
     * service among them.
     */
    interface Api {
        @FormUrlEncoded
        @POST("/api/getJsonResult.do")
        Observable<NetResponse<StudentTagModel>> queryStudentInfo(@Field("studentId") int studentId, @Field("service") String service);

        @FormUrlEncoded
        @POST("/api/getJsonResult.do")
        Observable<NetResponse<ClassModel>> addClassTag(@Field("className") String className, @Field("service") String service);

        @FormUrlEncoded
        @POST("/api/getJsonResult.do")
        Observable<NetResponse<TagModel>> addStudentTag(@Field("tagName") String tagName, @Field("service") String service);

        @FormUrlEncoded
        @POST("/api/getJsonResult.do")
        Observable<NetResponse<Object>> saveStudentInfo(@Field("studentId") int studentId, @Field("studentName") String studentName,
                                                        @Field("classIds") String classIds, @Field("tagIds") String tagIds, @Field("service") String service);

        @FormUrlEncoded
        @POST("/api/getJsonResult.do")
        Observable<NetResponse<Object>> unbindStudent(@Field("studentId") Integer studentId, @Field("service") String service);

        /**
         * As with unbindStudent, a null classId is dropped from the form and only className and
         * service are sent.
         */
        @FormUrlEncoded
        @POST("/api/getJsonResult.do")
        Observable<NetResponse<ClassModel>> editClassTag(@Field("classId") Integer classId, @Field("className") String className, @Field("service") String service);

        @FormUrlEncoded
        @POST("/api/getJsonResult.do")
        Observable<NetResponse<TagModel>> editStudentTag(@Field("tagId") Integer tagId, @Field("tagName") String tagName, @Field("service") String service);
    }

    /**
     * ServiceFactory builds the proxy when the instance is made. With Retrofit's Rx adapter a
     * request goes out only when the returned Observable is subscribed, and again on each
     * subscription.
     */
    private final Api api = ServiceFactory.create(Api.class);

    public Observable<StudentTagModel> queryStudentInfo(int studentId, String service) {
        return api.queryStudentInfo(studentId, service).compose(new ResponseTransformer<NetResponse<StudentTagModel>, StudentTagModel>());
    }

    public Observable<ClassModel> addClassTag(String className, String service) {
        return api.addClassTag(className, service).compose(new ResponseTransformer<NetResponse<ClassModel>, ClassModel>());
    }

    public Observable<TagModel> addStudentTag(String tagName, String service) {
        return api.addStudentTag(tagName, service).compose(new ResponseTransformer<NetResponse<TagModel>, TagModel>());
    }

    /** The screens pass the student's name, the chosen class ids and tag ids (comma-separated). */
    public Observable<Object> saveStudentInfo(int studentId, String studentName, String classIds, String tagIds, String service) {
        // Ids travel as one form value each, not as repeated fields: with classes 3 and 7 chosen,
        // the form carries classIds=3,7.
        return api.saveStudentInfo(studentId, studentName, classIds, tagIds, service).compose(new ResponseTransformer<NetResponse<Object>, Object>());
    }

    public Observable<Object> unbindStudent(Integer studentId, String service) {
        return api.unbindStudent(studentId, service).compose(new ResponseTransformer<NetResponse<Object>, Object>());
    }

    public Observable<ClassModel> editClassTag(Integer classId, String className, String service) {
        return api.editClassTag(classId, className, service).compose(new ResponseTransformer<NetResponse<ClassModel>, ClassModel>());
    }

    public Observable<TagModel> editStudentTag(Integer tagId, String tagName, String service) {
        return api.editStudentTag(tagId, tagName, service).compose(new ResponseTransformer<NetResponse<TagModel>, TagModel>());
    }
}
