package com.orange.note.camera.api;

import com.orange.note.camera.http.model.CourseTypeModel;
import com.orange.note.camera.http.model.SelectCourseModel;
import com.orange.note.net.response.NetResponse;

import p.b0.c_2;
import p.b0.e_2;
import p.b0.o_2;

import q.g_2;

/**
 * Every method posts to the same path; only the form fields differ, including service. Each
 * caller's service value must therefore produce the response shape that method's model type
 * expects.
 */
public interface CourseApi {

    @e_2
    @o_2("/api/getJsonResult.do")
    g_2<NetResponse<SelectCourseModel>> fetchSelectCourse(
            @c_2("courseTypeChinese") String courseTypeChinese,
            @c_2("service") String service
    );

    @e_2
    @o_2("/api/getJsonResult.do")
    g_2<NetResponse<CourseTypeModel>> fetchCourseTypeByChinese(
            @c_2("courseTypeChinese") String courseTypeChinese,
            @c_2("service") String service
    );

    /**
     * The payload is untyped, so callers must handle the Object themselves.
     */
    @e_2
    @o_2("/api/getJsonResult.do")
    g_2<NetResponse<Object>> fetchCourseInfo(
            @c_2("courseType") String courseType,
            @c_2("service") String service
    );

    @e_2
    @o_2("/api/getJsonResult.do")
    g_2<NetResponse<CourseTypeModel>> fetchCourseTypes(
            @c_2("service") String service
    );

    @e_2
    @o_2("/api/getJsonResult.do")
    g_2<NetResponse<CourseTypeModel>> fetchCourseByParam(
            @c_2("param") String param,
            @c_2("service") String service
    );

    @e_2
    @o_2("/api/getJsonResult.do")
    g_2<NetResponse<CourseTypeModel>> fetchCourseType(
            @c_2("courseType") String courseType,
            @c_2("courseTypeChinese") String courseTypeChinese,
            @c_2("service") String service
    );
}
