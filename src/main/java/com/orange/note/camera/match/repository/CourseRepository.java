package com.orange.note.camera.match.repository;

import com.orange.note.camera.api.CourseApi;
import com.orange.note.camera.http.model.CourseTypeModel;
import com.orange.note.camera.http.model.SelectCourseModel;
import com.orange.note.net.ServiceFactory;
import com.orange.note.net.transform.ResponseTransformer;

import q.g_2;

/**
 * Each method builds a fresh CourseApi via ServiceFactory. ResponseTransformer reduces the
 * NetResponse to its model type. Arguments are passed through unchanged, so the same rules on the
 * service value apply here.
 */
public class CourseRepository {

    public g_2<CourseTypeModel> getCourseType(String courseType, String courseTypeChinese, String service) {
        return ServiceFactory.create(CourseApi.class)
                .fetchCourseType(courseType,courseTypeChinese,service)
                .r0(new ResponseTransformer<CourseTypeModel>());
    }

    public g_2<CourseTypeModel> getCourseByParam(String param, String service) {
        return ServiceFactory.create(CourseApi.class)
                .fetchCourseByParam(param,service)
                .r0(new ResponseTransformer<CourseTypeModel>());
    }

    public g_2<CourseTypeModel> getCourseTypes(String service) {
        return ServiceFactory.create(CourseApi.class)
                .fetchCourseTypes(service)
                .r0(new ResponseTransformer<CourseTypeModel>());
    }

    /**
     * Returns Object because the matching API declares no model.
     */
    public g_2<Object> getCourseInfo(String courseType,String service) {
        return ServiceFactory.create(CourseApi.class)
                .fetchCourseInfo(courseType,service)
                .r0(new ResponseTransformer<>());
    }

    public g_2<CourseTypeModel> getCourseTypeByChinese(String courseTypeChinese,String service) {
        return ServiceFactory.create(CourseApi.class)
                .fetchCourseTypeByChinese(courseTypeChinese,service)
                .r0(new ResponseTransformer<>());
    }

    public g_2<SelectCourseModel> getSelectCourse(String courseTypeChinese,String service) {
        return ServiceFactory.create(CourseApi.class)
                .fetchSelectCourse(courseTypeChinese,service)
                .r0(new ResponseTransformer<>());
    }

}
