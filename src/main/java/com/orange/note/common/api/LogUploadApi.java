package com.orange.note.common.api;

import com.orange.note.net.response.NetResponse;

import m.e0;

import p.b0.l_2;
import p.b0.o_2;
import p.b0.q_2;

import q.g_2;

/**
 * Uploads one log file as partFile; FileUploader builds that part.
 */
public interface LogUploadApi {

    /**
     * 上传日志
     *
     * @return 上传结果
     */
    @l_2
    @o_2("/teacher-app/api/logfile/upload")
    g_2<NetResponse<Object>> uploadLog(@q_2 e0.b_2 partFile);

}
