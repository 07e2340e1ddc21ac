package com.orange.note.camera.api;

import com.orange.note.camera.http.model.RematchModel;
import com.orange.note.net.response.NetResponse;

import java.util.Map;

import m.e0;
import m.j0;

import p.b0.c_2;
import p.b0.e_2;
import p.b0.l_2;
import p.b0.o_2;
import p.b0.q_2;
import p.b0.r;

import q.g_2;

/**
 * Both calls share one path and differ only in how the fields are sent.
 */
public interface RematchApi {
    @e_2
    @o_2("/api/getJsonResult.do")
    g_2<NetResponse<RematchModel>> rematchByIds(
            @c_2("problemId") String problemId,
            @c_2("matchId") String matchId,
            @c_2("isEdited") boolean isEdit,
            @c_2("service") String service
    );

    /**
     * Each map entry becomes its own named part, sent beside the file part in one multipart
     * request.
     */
    @l_2
    @o_2("/api/getJsonResult.do")
    g_2<NetResponse<RematchModel>> rematchWithImage(
            @r Map<String, j0> requestBodies,
            @q_2 e0.b_2 body
    );
}
