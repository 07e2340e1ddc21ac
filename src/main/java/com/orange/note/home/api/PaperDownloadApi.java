package com.orange.note.home.api;

import com.orange.note.net.response.NetResponse;

import okhttp3.RequestBody;
import q.g_2;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 试卷下载api
 */
public interface PaperDownloadApi {
    /**
     * 试卷下载
     */
    @POST("/teacher-app/api/teach/paper/download")
    g_2<NetResponse<String>> downloadPaper(@Body RequestBody params);
}
