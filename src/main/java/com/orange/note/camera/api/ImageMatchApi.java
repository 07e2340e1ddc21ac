/*
 * Retrofit multipart upload of a single file part to the image-match path; the reply is wrapped in
 * NetResponse and emitted through an Observable.
 */
package com.orange.note.camera.api;

import com.orange.note.camera.http.model.ImageMatchModel;
import com.orange.note.net.response.NetResponse;

import okhttp3.MultipartBody;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import rx.Observable;

public interface ImageMatchApi {

    @Multipart
    @POST("/teacher-app/api/problem/student/collect/upload/file/match")
    Observable<NetResponse<ImageMatchModel>> uploadImage(@Part MultipartBody.Part body);
}
