/*
 * Declares a Retrofit multipart POST that uploads one log file part and returns an RxJava
 * Observable of the wrapped server response.
 */
package com.orange.note.common.api;

import com.orange.note.net.response.NetResponse;

import okhttp3.MultipartBody;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import rx.Observable;

public interface LogUploadApi {

    /**
     * 上传日志
     *
     * @return 上传结果
     */
    @Multipart
    @POST("/teacher-app/api/logfile/upload")
    Observable<NetResponse<Object>> uploadLog(@Part MultipartBody.Part partFile);

}
