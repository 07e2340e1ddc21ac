package com.orange.note.camera.match.repository;

import android.text.TextUtils;

import androidx.annotation.o0;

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

import m.d0;
import m.e0;
import m.j0;

import q.g_2;
import q.s.p_2;

public class RematchRepository {

    /**
     * Compresses the file first, then uploads it with service and whichever ids are non-empty.
     */
    public g_2<RematchModel> rematchImage(File file, @o0 final String matchId,
                                          @o0 final String problemId, final String service) {

        return g_2.Q2(file)
                .r0(new ImageCompressor())
                .g3(new p_2<File, e0.b_2>() {
                    @Override
                    public e0.b_2 h(File file) {
                        j0 requestBody = j0.create(d0.d("image/*"), file);
                        e0.b_2 part;
                        try {
                            // Same naming as the plain match upload: URL-encoded name plus ".jpg",
                            // e.g. "a b.png" becomes "a+b.png.jpg".
                            part = e0.b_2.e("file", URLEncoder.encode(file.getName(), "UTF-8") + ".jpg", requestBody);
                        } catch (UnsupportedEncodingException e) {
                            part = e0.b_2.e("file", file.getName() + ".jpg", requestBody);
                        }
                        return part;
                    }
                })
                .g2(new p_2<e0.b_2, g_2<RematchModel>>() {
                    @Override
                    public g_2<RematchModel> h(e0.b_2 part) {
                        Map<String, j0> map = new HashMap<>();
                        // service is always sent, even when null or empty.
                        map.put("service", j0.create(null, service));

                        // TextUtils.isEmpty is true for both null and "", so the field is left out
                        // entirely instead of sent blank.
                        if (!TextUtils.isEmpty(matchId)) {
                            map.put("matchId", j0.create(null, matchId));
                        }

                        if (!TextUtils.isEmpty(problemId)) {
                            map.put("problemId", j0.create(null, problemId));
                        }
                        return ServiceFactory.create(RematchApi.class)
                                .rematchWithImage(map, part)
                                .r0(new ResponseTransformer<RematchModel>());
                    }
                });
    }

    /**
     * Sends both ids as given, with no empty check, unlike rematchImage.
     */
    public g_2<RematchModel> rematch(String problemId, String matchId, boolean edited, String service) {
        return ServiceFactory.create(RematchApi.class)
                .rematchByIds(problemId, matchId, edited, service)
                .r0(new ResponseTransformer<RematchModel>());
    }
}
