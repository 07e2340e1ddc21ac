package com.orange.note.common.repository;

import com.orange.note.common.http.model.UploadFileModel;
import com.orange.note.common.api.ScaleFileApi;
import com.orange.note.net.ServiceFactory;
import com.orange.note.net.transform.ResponseTransformer;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Observable;

public class ImageUploader {

    public Observable<UploadFileModel> uploadImage(File imageFile) {
        // Nothing is read or sent until subscription. An upload failure ends the stream with
        // onError.
        return Observable.just(imageFile)
                .map(imgFile -> {
                    RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), imgFile);
                    return MultipartBody.Part.createFormData("file", imgFile.getName(), requestFile);
                })
                .flatMap(
                        requestBody -> ServiceFactory.create(ScaleFileApi.class)
                                .uploadTempFile(requestBody)
                                .compose(new ResponseTransformer<>())
                );
    }

}
