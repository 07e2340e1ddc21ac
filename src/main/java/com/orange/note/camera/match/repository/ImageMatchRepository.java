/*
 * Compresses an image file and uploads it for matching, emitting the parsed ImageMatchModel. The
 * file goes through ImageCompressor first. flatMap then builds a multipart part from the
 * compressed file and chains the upload. As a result, the network call runs only after compression
 * emits, and any compression error ends the stream before a request is made.
 */
package com.orange.note.camera.match.repository;

import com.orange.note.net.response.NetResponse;
import com.orange.note.camera.api.ImageMatchApi;
import com.orange.note.camera.http.model.ImageMatchModel;
import com.orange.note.common.transformer.ImageCompressor;
import com.orange.note.net.ServiceFactory;
import com.orange.note.net.transform.ResponseTransformer;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Observable;
import rx.functions.Func1;

public class ImageMatchRepository {

    public Observable<ImageMatchModel> matchImage(final File file) {
        return Observable.just(file)
                .compose(new ImageCompressor())
                .flatMap(new Func1<File, Observable<ImageMatchModel>>() {
                    @Override
                    public Observable<ImageMatchModel> call(File file) {
                        RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file);
                        MultipartBody.Part part;
                        try {
                            // The file name is URL-encoded as UTF-8 and gets .jpg appended, so a
                            // b.png is sent as a+b.png.jpg. Java requires UTF-8 support, so the
                            // catch branch, which keeps the raw name, is not expected to run.
                            part = MultipartBody.Part.createFormData("file", URLEncoder.encode(file.getName(), "UTF-8") + ".jpg", requestBody);
                        } catch (UnsupportedEncodingException e) {
                            part = MultipartBody.Part.createFormData("file", file.getName() + ".jpg", requestBody);
                        }
                        return ServiceFactory.create(ImageMatchApi.class)
                                .uploadImage(part)
                                .compose(new ResponseTransformer<NetResponse<ImageMatchModel>, ImageMatchModel>());
                    }
                });
    }


}
