/*
 * Uploads a file as the multipart part named file through LogUploadApi. Once the response passes
 * ResponseTransformer, it emits the same File, so callers know which file finished. Nothing is
 * sent until the Observable is subscribed, and a failed upload ends the stream with onError
 * instead of emitting.
 */
package com.orange.note.common.repository;

import com.orange.note.common.api.LogUploadApi;
import com.orange.note.net.ServiceFactory;
import com.orange.note.net.transform.ResponseTransformer;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Observable;
import rx.functions.Func1;

public class FileUploader {

    public Observable<File> upload(File file) {
        return Observable.just(file)
                .map(new Func1<File, MultipartBody.Part>() {
                    @Override
                    public MultipartBody.Part call(File ff) {
                        // The captured file parameter is used here; it is the same object as ff.
                        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                        return MultipartBody.Part.createFormData("file", file.getName(), requestFile);
                    }
                })
                .flatMap(new Func1<MultipartBody.Part, Observable<Object>>() {
                    @Override
                    public Observable<Object> call(MultipartBody.Part requestBody) {
                        return ServiceFactory.create(LogUploadApi.class).uploadLog(requestBody).compose(new ResponseTransformer<>());
                    }
                }).map(new Func1<Object, File>() {
                    @Override
                    public File call(Object object) {
                        // The server's payload is discarded and replaced by the uploaded File.
                        return file;
                    }
                });
    }
}
