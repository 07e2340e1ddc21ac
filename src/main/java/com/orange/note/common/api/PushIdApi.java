package com.orange.note.common.api;

import com.orange.note.net.response.NetResponse;

import p.b0.c_2;
import p.b0.e_2;
import p.b0.o_2;

import q.g_2;

public interface PushIdApi {

    /**
     * Sends the push id to the server under the name clientId.
     */
    @e_2
    @o_2("/teacher-app/api/pushId/save")
    g_2<NetResponse<Object>> savePushId(@c_2("clientId") String clientId);

}
