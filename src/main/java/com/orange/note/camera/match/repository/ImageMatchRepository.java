package com.orange.note.camera.match.repository;

import com.orange.note.camera.api.ImageMatchApi;
import com.orange.note.camera.http.model.ImageMatchModel;
import com.orange.note.common.transformer.ImageCompressor;
import com.orange.note.net.ServiceFactory;
import com.orange.note.net.transform.ResponseTransformer;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import m.d0;
import m.e0;
import m.j0;

import q.g_2;
import q.s.p_2;

public class ImageMatchRepository {

    /**
     * Runs the file through ImageCompressor before uploading, and builds the API through
     * ServiceFactory on each call.
     */
    public g_2<ImageMatchModel> matchImage(final File file) {
        return g_2.Q2(file)
                .r0(new ImageCompressor())
                .g2(new p_2<File, g_2<ImageMatchModel>>() {
                    @Override
                    public g_2<ImageMatchModel> h(File file) {
                        j0 requestBody = j0.create(d0.d("image/*"), file);
                        e0.b_2 part;
                        try {
                            // The name is URL-encoded and ".jpg" is always appended, so "a b.png"
                            // is sent as "a+b.png.jpg".
                            part = e0.b_2.e("file", URLEncoder.encode(file.getName(), "UTF-8") + ".jpg", requestBody);
                        } catch (UnsupportedEncodingException e) {
                            part = e0.b_2.e("file", file.getName() + ".jpg", requestBody);
                        }
                        return ServiceFactory.create(ImageMatchApi.class)
                                .uploadImage(part)
                                .r0(new ResponseTransformer<ImageMatchModel>());
                    }
                });
    }


}
