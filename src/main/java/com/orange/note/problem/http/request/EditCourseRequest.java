/*
 * Turns five course-type operations into RxJava streams over form POSTs to one shared endpoint
 * path: listing, saving a JSON list, renaming, deleting and adding. Every call, the writes
 * included, is typed to return a CourseTypeModel. Each public method only delegates to its Api
 * method and composes a ResponseTransformer that strips the NetResponse wrapper, and nothing is
 * sent until the returned Observable is subscribed.
 */
package com.orange.note.problem.http.request;

import com.orange.note.net.ServiceFactory;
import com.orange.note.net.response.NetResponse;
import com.orange.note.net.transform.ResponseTransformer;
import com.orange.note.problem.http.model.CourseTypeModel;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

/**
 * The teacher's course types (com.orange.note.coursetype.*): query, save the chosen list, rename,
 * delete and add.
 */
public class EditCourseRequest {

    /**
     * The path is the same for all five declarations, so they are told apart only by the form
     * fields they send, the service string among them.
     */
    interface Api {
        @FormUrlEncoded
        @POST("/api/getJsonResult.do")
        Observable<NetResponse<CourseTypeModel>> query(@Field("service") String service);

        @FormUrlEncoded
        @POST("/api/getJsonResult.do")
        Observable<NetResponse<CourseTypeModel>> saveConfig(@Field("json") String json, @Field("service") String service);

        @FormUrlEncoded
        @POST("/api/getJsonResult.do")
        Observable<NetResponse<CourseTypeModel>> update(@Field("courseTypeId") String courseTypeId,
                                                        @Field("courseTypeName") String courseTypeName,
                                                        @Field("service") String service);

        @FormUrlEncoded
        @POST("/api/getJsonResult.do")
        Observable<NetResponse<CourseTypeModel>> delete(@Field("courseTypeId") String courseTypeId, @Field("service") String service);

        @FormUrlEncoded
        @POST("/api/getJsonResult.do")
        Observable<NetResponse<CourseTypeModel>> add(@Field("courseTypeName") String courseTypeName, @Field("service") String service);
    }

    /**
     * Created once per instance through ServiceFactory and shared by all five wrappers.
     */
    private final Api api = ServiceFactory.create(Api.class);

    public Observable<CourseTypeModel> queryCourseTypes(String service) {
        return api.query(service).compose(new ResponseTransformer<NetResponse<CourseTypeModel>, CourseTypeModel>());
    }

    /**
     * json is posted as one already serialized form field; building it is the caller's job.
     */
    public Observable<CourseTypeModel> saveCourseTypes(String json, String service) {
        return api.saveConfig(json, service).compose(new ResponseTransformer<NetResponse<CourseTypeModel>, CourseTypeModel>());
    }

    public Observable<CourseTypeModel> updateCourseType(String courseTypeId, String courseTypeName, String service) {
        // A null courseTypeName is left out of the form by Retrofit rather than sent as empty
        // text.
        return api.update(courseTypeId, courseTypeName, service).compose(new ResponseTransformer<NetResponse<CourseTypeModel>, CourseTypeModel>());
    }

    /**
     * Deleting and renaming both key on courseTypeId passed as a string, while adding sends only
     * the name.
     */
    public Observable<CourseTypeModel> deleteCourseType(String courseTypeId, String service) {
        return api.delete(courseTypeId, service).compose(new ResponseTransformer<NetResponse<CourseTypeModel>, CourseTypeModel>());
    }

    public Observable<CourseTypeModel> addCourseType(String courseTypeName, String service) {
        return api.add(courseTypeName, service).compose(new ResponseTransformer<NetResponse<CourseTypeModel>, CourseTypeModel>());
    }
}
