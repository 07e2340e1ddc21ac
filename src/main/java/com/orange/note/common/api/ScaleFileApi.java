package com.orange.note.common.api;

import com.orange.note.common.http.model.UploadFileModel;
import com.orange.note.net.response.NetResponse;

import m.e0;

import p.b0.l_2;
import p.b0.o_2;
import p.b0.q_2;

import q.g_2;

/**
 * Uploads a temporary file, and the reply is read as UploadFileModel. ImageUploader builds the
 * part.
 */
public interface ScaleFileApi {
    /**
     * 上传文件到云端
     */
    @l_2
    @o_2("/teacher-app/api/scale/management/upload/temp/file")
    g_2<NetResponse<UploadFileModel>> uploadTempFile(@q_2
                                                             e0.b_2 partFile);

}
