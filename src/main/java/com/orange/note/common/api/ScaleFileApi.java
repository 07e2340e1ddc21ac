/*
 * Declares a Retrofit multipart POST that uploads one file part to a temporary-file endpoint. The
 * Observable emits the wrapped response carrying an UploadFileModel, which ImageUploader builds
 * on.
 */
package com.orange.note.common.api;

import com.orange.note.common.http.model.UploadFileModel;
import com.orange.note.net.response.NetResponse;

import okhttp3.MultipartBody;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import rx.Observable;

public interface ScaleFileApi {
    /**
     * 上传文件到云端
     */
    @Multipart
    @POST("/teacher-app/api/scale/management/upload/temp/file")
    Observable<NetResponse<UploadFileModel>> uploadTempFile(@Part
                                                             MultipartBody.Part partFile);

}
