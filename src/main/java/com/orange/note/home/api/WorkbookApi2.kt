package com.orange.note.home.api

import com.alibaba.fastjson.JSONObject
import com.orange.note.home.http.model.ClassInfoModel
import com.orange.note.home.http.model.MappingContentModel
import com.orange.note.net.response.NetResponse
import rx.Observable
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * All calls are non-suspend and return Observable. The Int? and Boolean? arguments are skipped from the
 * form when null, so the server sees them as absent. The check call sends toBindWorkbookCopyId,
 * unlike workbookCopyId elsewhere. Calls returning Unit carry no payload beyond status.
 */
interface WorkbookApi2 {

    /**
     * 绑定练习册
     */
    @FormUrlEncoded
    @POST("/teacher-app/api/workbook/bind")
    fun bindWorkbook(@Field("unitClassStudentId") unitClassStudentId: Int?,
                     @Field("workbookCopyId") workbookCopyId: Int?
    ): Observable<NetResponse<Unit>>

    /**
     * 绑定练习册检测（是否已经绑定）
     */
    @FormUrlEncoded
    @POST("/teacher-app/api/workbook/bind/check")
    fun checkBindWorkbook(
        @Field("unitClassStudentId") unitClassStudentId: Int?,
        @Field("toBindWorkbookCopyId") toBindWorkbookCopyId: Int?
    ): Observable<NetResponse<JSONObject>>


    /**
     * 解绑练习册
     */
    @FormUrlEncoded
    @POST("/teacher-app/api/workbook/unbind")
    fun unbindWorkbook(@Field("unitClassStudentId") unitClassStudentId: Int?,
                       @Field("workbookCopyId") workbookCopyId: Int?,
                       @Field("forceUnbind") forceUnbind: Boolean?
    ): Observable<NetResponse<Unit>>

    /**
     * 获取映射内容
     */
    @FormUrlEncoded
    @POST("/teacher-app/api/common/mapping/content.htm")
    fun fetchMappingContent(@Field("uuid") uuid: String?): Observable<NetResponse<MappingContentModel>>


    /**
     * 移动学生练习册数据
     */
    @FormUrlEncoded
    @POST("/teacher-app/api/workbook/studentManage/doMoveData")
    fun moveStudentData(@FieldMap map: Map<String, String>): Observable<NetResponse<Unit>>

    /**
     * 获取练习册信息
     */
    @FormUrlEncoded
    @POST("/teacher-app/api/workbook/workbookCopyInfo")
    fun fetchWorkbookCopyInfo(@FieldMap map: Map<String, String>): Observable<NetResponse<JSONObject>>

    /**
     * 获取班级学生列表
     */
    @FormUrlEncoded
    @POST("/teacher-app/api/workbook/listClassStudent")
    fun listClassStudents(@Field("workbookCopyId") workbookCopyId: Int?):
            Observable<NetResponse<List<ClassInfoModel>>>
}
