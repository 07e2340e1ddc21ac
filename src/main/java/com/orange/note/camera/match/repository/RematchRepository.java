/*
 * Requests a rematch for a problem in one of two ways: by uploading a compressed image with
 * optional ids, or by posting the ids alone. In the image path, ImageCompressor runs first and map
 * wraps the resulting file in a multipart part. flatMap then adds the text parts and chains the
 * upload, so the request starts only after compression emits. Both paths unwrap NetResponse
 * through ResponseTransformer into a RematchModel.
 */
package com.orange.note.camera.match.repository;

import com.orange.note.net.response.NetResponse;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.orange.note.camera.api.RematchApi;
import com.orange.note.camera.http.model.RematchModel;
import com.orange.note.common.transformer.ImageCompressor;
import com.orange.note.net.ServiceFactory;
import com.orange.note.net.transform.ResponseTransformer;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Observable;
import rx.functions.Func1;

public class RematchRepository {

    /**
     * matchId and problemId may be null or empty, in which case their parts are left out. service
     * is always sent and must be non-null, because its text is encoded into a part body.
     */
    public Observable<RematchModel> rematchImage(File file, @Nullable final String matchId,
                                          @Nullable final String problemId, final String service) {

        return Observable.just(file)
                .compose(new ImageCompressor())
                .map(new Func1<File, MultipartBody.Part>() {
                    @Override
                    public MultipartBody.Part call(File file) {
                        RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file);
                        MultipartBody.Part part;
                        try {
                            // Uses the same naming as ImageMatchRepository: the URL-encoded name
                            // gets .jpg appended, so photo.png becomes photo.png.jpg.
                            part = MultipartBody.Part.createFormData("file", URLEncoder.encode(file.getName(), "UTF-8") + ".jpg", requestBody);
                        } catch (UnsupportedEncodingException e) {
                            part = MultipartBody.Part.createFormData("file", file.getName() + ".jpg", requestBody);
                        }
                        return part;
                    }
                })
                .flatMap(new Func1<MultipartBody.Part, Observable<RematchModel>>() {
                    @Override
                    public Observable<RematchModel> call(MultipartBody.Part part) {
                        Map<String, RequestBody> map = new HashMap<>();
                        // A null media type produces a part with no Content-Type header, so the
                        // server reads it as a plain form value.
                        map.put("service", RequestBody.create(null, service));

                        // TextUtils.isEmpty treats null and an empty string alike, so either one
                        // leaves the field off the request.
                        if (!TextUtils.isEmpty(matchId)) {
                            map.put("matchId", RequestBody.create(null, matchId));
                        }

                        if (!TextUtils.isEmpty(problemId)) {
                            map.put("problemId", RequestBody.create(null, problemId));
                        }
                        return ServiceFactory.create(RematchApi.class)
                                .rematchWithImage(map, part)
                                .compose(new ResponseTransformer<NetResponse<RematchModel>, RematchModel>());
                    }
                });
    }

    /**
     * Variant that sends ids only, with no image or compression step; edited is forwarded as the
     * isEdited form field.
     */
    public Observable<RematchModel> rematch(String problemId, String matchId, boolean edited, String service) {
        return ServiceFactory.create(RematchApi.class)
                .rematchByIds(problemId, matchId, edited, service)
                .compose(new ResponseTransformer<NetResponse<RematchModel>, RematchModel>());
    }
}
