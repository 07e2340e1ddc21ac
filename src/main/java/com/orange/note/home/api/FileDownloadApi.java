/*
 * Streams a file by GET from a URL given per call. @Streaming leaves the body unbuffered, so the
 * caller must read and close the ResponseBody.
 */
package com.orange.note.home.api;

import okhttp3.ResponseBody;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface FileDownloadApi {

    /**
     * 下载文件
     */
    @Streaming
    @GET
    rx.Observable<ResponseBody> downloadFile(@Url String url);
}
