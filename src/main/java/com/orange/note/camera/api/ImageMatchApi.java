package com.orange.note.camera.api;

import com.orange.note.camera.http.model.ImageMatchModel;
import com.orange.note.net.response.NetResponse;

import m.e0;

import p.b0.l_2;
import p.b0.o_2;
import p.b0.q_2;

import q.g_2;

/**
 * Sends one multipart file part to the match upload path.
 */
public interface ImageMatchApi {

    @l_2
    @o_2("/teacher-app/api/problem/student/collect/upload/file/match")
    g_2<NetResponse<ImageMatchModel>> uploadImage(@q_2 e0.b_2 body);
}
