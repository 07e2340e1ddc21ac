/*
 * Retrofit declarations for device boxes, each a form-encoded POST whose result comes back wrapped
 * in NetResponse through an RxJava Observable. Class lookup, bind info, binding and unbinding are
 * keyed by the box's mac field. The student and teacher lists are keyed by classId and share one
 * model type. With Retrofit's RxJava adapter the request is made on subscription, so every
 * subscriber triggers its own call.
 */
package com.orange.note.home.api;

import com.orange.note.home.http.model.BoxBindInfoModel;
import com.orange.note.home.http.model.BoxClassesModel;
import com.orange.note.home.http.model.BoxStudentOrTeacherModel;
import com.orange.note.net.response.NetResponse;

import java.util.List;

import rx.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * bindBox takes primitive ints, so boxType, userId and userType are always sent, even as 0,
 * whereas a null String such as mac is left out of the form.
 */
public interface BoxApi {
    /*
     * 获取盒子的班级
     */
    @FormUrlEncoded
    @POST("/teacher-app/api/box/classes")
    Observable<NetResponse<List<BoxClassesModel>>> getBoxClasses(@Field("mac") String macStr);


    /*
     * 获取班级所有学生
     */
    @FormUrlEncoded
    @POST("/teacher-app/api/box/students")
    Observable<NetResponse<List<BoxStudentOrTeacherModel>>> getBoxStudents(@Field("classId") String classId);


    /*
     * 绑定盒子
     */
    @FormUrlEncoded
    @POST("/teacher-app/api/box/bind")
    Observable<NetResponse<Object>> bindBox(@Field("mac") String macStr, @Field("boxType") int boxType, @Field("userId") int userId, @Field("userType") int userType);


    /*
     * 获取班级所有老师
     */
    @FormUrlEncoded
    @POST("/teacher-app/api/box/teachers")
    Observable<NetResponse<List<BoxStudentOrTeacherModel>>> getBoxTeachers(@Field("classId") String classId);


    /*
     * 解绑盒子
     */
    @FormUrlEncoded
    @POST("/teacher-app/api/box/unbind")
    Observable<NetResponse<Object>> unbindBox(@Field("mac") String macStr);

    /*
     * 查询盒子绑定信息
     */
    @FormUrlEncoded
    @POST("/teacher-app/api/box/bindInfo")
    Observable<NetResponse<BoxBindInfoModel>> getBoxBindInfo(@Field("mac") String macStr);
}
