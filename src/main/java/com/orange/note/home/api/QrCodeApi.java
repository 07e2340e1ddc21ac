/*
 * Handles what a scanned code leads to. It detects what a content string refers to and looks up a
 * student or a workbook copy by code. It also binds or unbinds a student and a workbook copy, and
 * those two calls return a String payload.
 */
package com.orange.note.home.api;

import com.orange.note.home.http.model.CommonCodeDetectModel;
import com.orange.note.home.http.model.QRCodeStudentModel;
import com.orange.note.home.http.model.QRCodeWorkBookModel;
import com.orange.note.net.response.NetResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface QrCodeApi {

    /**
     * 识别条形码
     */
    @POST("/teacher-app/api/common/code/detect.htm")
    @FormUrlEncoded
    rx.Observable<NetResponse<CommonCodeDetectModel>> detectCode(@Field("content") String content);

    /**
     * 查询学生
     */
    @POST("/teacher-app/api/common/student/query")
    @FormUrlEncoded
    rx.Observable<NetResponse<QRCodeStudentModel>> queryStudentByCode(@Field("unitClassStudentId") String studentId);

    /**
     * 绑定学生和书籍
     */
    @POST("/teacher-app/api/workbook/bind")
    @FormUrlEncoded
    rx.Observable<NetResponse<String>> bindWorkbook(@Field("unitClassStudentId") String studentId, @Field("workbookCopyId") String workbookCopyId);


    /**
     * 查询书籍
     */
    @POST("/teacher-app/api/common/workbook/query")
    @FormUrlEncoded
    rx.Observable<NetResponse<QRCodeWorkBookModel>> queryWorkbookByCode(@Field("workbookCopyId") String workbookCode);

    /**
     * 根据学生编号和条形码解绑
     */
    @POST("/teacher-app/api/workbook/unbind")
    @FormUrlEncoded
    rx.Observable<NetResponse<String>> unbindWorkbook(@Field("unitClassStudentId") String studentId, @Field("workbookCopyId") String workbookCopyId);
}
