/*
 * Declares Retrofit form-encoded POST calls that all go to one shared endpoint, where the
 * "service" field tells the server which operation to run. Each call returns an RxJava Observable
 * of a NetResponse wrapper, which CourseRepository unwraps. The remaining fields carry a course
 * type code, its Chinese name or a free-form parameter, depending on the call.
 */
package com.orange.note.camera.api;

import com.orange.note.camera.http.model.CourseTypeModel;
import com.orange.note.camera.http.model.SelectCourseModel;
import com.orange.note.net.response.NetResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface CourseApi {

    /**
     * Uses the same path and fields as fetchCourseTypeByChinese; only the service value sent and
     * the model the reply is parsed into differ.
     */
    @FormUrlEncoded
    @POST("/api/getJsonResult.do")
    Observable<NetResponse<SelectCourseModel>> fetchSelectCourse(
            @Field("courseTypeChinese") String courseTypeChinese,
            @Field("service") String service
    );

    @FormUrlEncoded
    @POST("/api/getJsonResult.do")
    Observable<NetResponse<CourseTypeModel>> fetchCourseTypeByChinese(
            @Field("courseTypeChinese") String courseTypeChinese,
            @Field("service") String service
    );

    /**
     * The payload is typed as Object, so callers get whatever the converter builds, with no fixed
     * model.
     */
    @FormUrlEncoded
    @POST("/api/getJsonResult.do")
    Observable<NetResponse<Object>> fetchCourseInfo(
            @Field("courseType") String courseType,
            @Field("service") String service
    );

    @FormUrlEncoded
    @POST("/api/getJsonResult.do")
    Observable<NetResponse<CourseTypeModel>> fetchCourseTypes(
            @Field("service") String service
    );

    @FormUrlEncoded
    @POST("/api/getJsonResult.do")
    Observable<NetResponse<CourseTypeModel>> fetchCourseByParam(
            @Field("param") String param,
            @Field("service") String service
    );

    /**
     * Sends both the type code and its Chinese name, so the server can use either one to identify
     * the course.
     */
    @FormUrlEncoded
    @POST("/api/getJsonResult.do")
    Observable<NetResponse<CourseTypeModel>> fetchCourseType(
            @Field("courseType") String courseType,
            @Field("courseTypeChinese") String courseTypeChinese,
            @Field("service") String service
    );
}
