/*
 * Requests a share link or an offline resource for content of one class.
 */
package com.orange.note.home.api;

import com.orange.note.home.http.model.ExportHtmlOnlineModel;
import com.orange.note.net.response.NetResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Both calls post the same four fields (type, coursewareId, chapterId, classId) to different
 * paths. getShareUrl returns an ExportHtmlOnlineModel, and getOfflineResource returns an untyped
 * NetResponse<Object>. coursewareId and chapterId are Strings, so a null one is omitted from the
 * body.
 */
public interface ShareExportApi {

    /**
     * 获取分享链接
     */
    @POST("/teacher-app/api/export/share/getUrl")
    @FormUrlEncoded
    rx.Observable<NetResponse<ExportHtmlOnlineModel>> getShareUrl(@Field("type") int type,
                                                          @Field("coursewareId") String coursewareId,
                                                          @Field("chapterId") String chapterId,
                                                          @Field("classId") int classId);

    /**
     * 获取离线资源
     */
    @POST("/teacher-app/api/export/share/getOfflineResource")
    @FormUrlEncoded
    rx.Observable<NetResponse<Object>> getOfflineResource(@Field("type") int type,
                                                  @Field("coursewareId") String coursewareId,
                                                  @Field("chapterId") String chapterId,
                                                  @Field("classId") int classId);
}
