/*
 * Wraps CourseApi calls so that each one returns an Observable emitting only the unwrapped
 * payload. Every method gets a fresh service proxy from ServiceFactory.create and issues exactly
 * one request. It then passes the NetResponse through ResponseTransformer, which converts the
 * wrapper into its model type. Nothing is cached or shared between calls, so each call is
 * independent of the others and may be made in any order.
 */
package com.orange.note.camera.match.repository;

import com.orange.note.net.response.NetResponse;
import com.orange.note.camera.api.CourseApi;
import com.orange.note.camera.http.model.CourseTypeModel;
import com.orange.note.camera.http.model.SelectCourseModel;
import com.orange.note.net.ServiceFactory;
import com.orange.note.net.transform.ResponseTransformer;

import rx.Observable;

public class CourseRepository {

    /**
     * Forwards both the type code and the Chinese name unchanged; the service value decides how
     * the server uses them.
     */
    public Observable<CourseTypeModel> getCourseType(String courseType, String courseTypeChinese, String service) {
        return ServiceFactory.create(CourseApi.class)
                .fetchCourseType(courseType,courseTypeChinese,service)
                .compose(new ResponseTransformer<NetResponse<CourseTypeModel>, CourseTypeModel>());
    }

    public Observable<CourseTypeModel> getCourseByParam(String param, String service) {
        return ServiceFactory.create(CourseApi.class)
                .fetchCourseByParam(param,service)
                .compose(new ResponseTransformer<NetResponse<CourseTypeModel>, CourseTypeModel>());
    }

    public Observable<CourseTypeModel> getCourseTypes(String service) {
        return ServiceFactory.create(CourseApi.class)
                .fetchCourseTypes(service)
                .compose(new ResponseTransformer<NetResponse<CourseTypeModel>, CourseTypeModel>());
    }

    /**
     * The payload stays an untyped Object, so callers must cast it or inspect it themselves.
     */
    public Observable<Object> getCourseInfo(String courseType,String service) {
        return ServiceFactory.create(CourseApi.class)
                .fetchCourseInfo(courseType,service)
                .compose(new ResponseTransformer<>());
    }

    /**
     * The ResponseTransformer type arguments are inferred from the declared return type here. This
     * has the same effect as the explicit form used above.
     */
    public Observable<CourseTypeModel> getCourseTypeByChinese(String courseTypeChinese,String service) {
        return ServiceFactory.create(CourseApi.class)
                .fetchCourseTypeByChinese(courseTypeChinese,service)
                .compose(new ResponseTransformer<>());
    }

    public Observable<SelectCourseModel> getSelectCourse(String courseTypeChinese,String service) {
        return ServiceFactory.create(CourseApi.class)
                .fetchSelectCourse(courseTypeChinese,service)
                .compose(new ResponseTransformer<>());
    }

}
