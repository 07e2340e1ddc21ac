package com.orange.note.home.api;

import com.orange.note.net.response.NetResponse;

import okhttp3.RequestBody;
import rx.Observable;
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
    Observable<NetResponse<String>> downloadPaper(@Body RequestBody params);
}
