package com.orange.note.common.repository;

import com.orange.note.common.api.LogUploadApi;
import com.orange.note.net.ServiceFactory;
import com.orange.note.net.transform.ResponseTransformer;

import java.io.File;

import m.d0;
import m.e0;
import m.j0;

import q.g_2;
import q.s.p_2;

public class FileUploader {

    /**
     * Sends the file as part "file" under its own name. Once the reply has passed
     * ResponseTransformer, the reply is dropped and the same File is emitted.
     */
    public g_2<File> upload(File file) {
        return g_2.Q2(file)
                .g3(new p_2<File, e0.b_2>() {
                    @Override
                    public e0.b_2 h(File ff) {
                        j0 requestFile = j0.create(d0.d("multipart/form-data"), file);
                        return e0.b_2.e("file", file.getName(), requestFile);
                    }
                })
                .g2(new p_2<e0.b_2, g_2<Object>>() {
                    @Override
                    public g_2<Object> h(e0.b_2 requestBody) {
                        return ServiceFactory.create(LogUploadApi.class).uploadLog(requestBody).r0(new ResponseTransformer<>());
                    }
                }).g3(new p_2<Object, File>() {
                    @Override
                    public File h(Object object) {
                        return file;
                    }
                });
    }
}
