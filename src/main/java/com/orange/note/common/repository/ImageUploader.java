package com.orange.note.common.repository;

import com.orange.note.common.http.model.UploadFileModel;
import com.orange.note.common.api.ScaleFileApi;
import com.orange.note.net.ServiceFactory;
import com.orange.note.net.transform.ResponseTransformer;

import java.io.File;

import m.d0;
import m.e0;
import m.j0;

import q.g_2;

public class ImageUploader {

    public g_2<UploadFileModel> uploadImage(File imageFile) {
        return g_2.Q2(imageFile)
                .g3(imgFile -> {
                    j0 requestFile = j0.create(d0.d("image/*"), imgFile);
                    return e0.b_2.e("file", imgFile.getName(), requestFile);
                })
                .g2(
                        requestBody -> ServiceFactory.create(ScaleFileApi.class)
                                .uploadTempFile(requestBody)
                                .r0(new ResponseTransformer<>())
                );
    }

}
