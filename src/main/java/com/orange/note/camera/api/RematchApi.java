/*
 * Two Retrofit routes to the shared JSON endpoint for rematching a problem. One sends the ids as
 * form fields; the other sends text parts together with an image part.
 */
package com.orange.note.camera.api;

import com.orange.note.camera.http.model.RematchModel;
import com.orange.note.net.response.NetResponse;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

import rx.Observable;

public interface RematchApi {
    /**
     * isEdited is sent as the boolean's text form, either true or false.
     */
    @FormUrlEncoded
    @POST("/api/getJsonResult.do")
    Observable<NetResponse<RematchModel>> rematchByIds(
            @Field("problemId") String problemId,
            @Field("matchId") String matchId,
            @Field("isEdited") boolean isEdit,
            @Field("service") String service
    );

    @Multipart
    @POST("/api/getJsonResult.do")
    Observable<NetResponse<RematchModel>> rematchWithImage(
            @PartMap Map<String, RequestBody> requestBodies,
            @Part MultipartBody.Part body
    );
}
