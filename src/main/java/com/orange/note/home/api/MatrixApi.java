/*
 * Retrofit declarations for pen-dot data: batched dot uploads and correction requests in three
 * path variants, error-dot reporting, stroke drawing and a multipart image upload. These return
 * plain Retrofit Calls, which do nothing until execute() or enqueue() runs them. Each Call
 * instance can run only once, so a retry needs clone().
 */
package com.orange.note.home.api;

import com.orange.note.home.http.model.CorrectModel;
import com.orange.note.home.http.model.DrawDotModel;
import com.orange.note.net.response.NetResponse;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface MatrixApi {

    /**
     * The three upload methods differ only in the path segment jmatrix, bmatrix or tmatrix; the
     * fixed header marks the body as UTF-8 JSON.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("/teacher-app/api/jmatrix/uploadDotInfoBatch")
    Call<NetResponse<Object>> uploadJmatrixDots(@Body RequestBody apiRequest);

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("/teacher-app/api/bmatrix/uploadDotInfoBatch")
    Call<NetResponse<Object>> uploadBmatrixDots(@Body RequestBody apiRequest);

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("/teacher-app/api/tmatrix/uploadDotInfoBatch")
    Call<NetResponse<Object>> uploadTmatrixDots(@Body RequestBody apiRequest);


    /**
     * Uses the same JSON header but yields a Boolean payload instead of an untyped one.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("/teacher-app/api/matrix/errorDotUploadInfo")
    Call<NetResponse<Boolean>> uploadErrorDots(@Body RequestBody apiRequest);

    /**
     * The three correct methods mirror the upload trio's path variants, and each yields a
     * CorrectModel.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("/teacher-app/api/jmatrix/doCorrect")
    Call<NetResponse<CorrectModel>> doJmatrixCorrect(@Body RequestBody apiRequest);

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("/teacher-app/api/bmatrix/doCorrect")
    Call<NetResponse<CorrectModel>> doBmatrixCorrect(@Body RequestBody apiRequest);

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("/teacher-app/api/tmatrix/doCorrect")
    Call<NetResponse<CorrectModel>> doTmatrixCorrect(@Body RequestBody apiRequest);

    /**
     * Same JSON body convention; the result is a DrawDotModel.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("/teacher-app/api/matrix/stroke/draw")
    Call<NetResponse<DrawDotModel>> drawStrokeDot(@Body RequestBody apiRequest);


    @Multipart
    @POST("/img/upload/needModify")
    Call<NetResponse<Object>> uploadNeedModify(@Part MultipartBody.Part img, @Part MultipartBody.Part trace);

}
