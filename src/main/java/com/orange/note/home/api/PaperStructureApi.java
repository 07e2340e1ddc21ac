/*
 * A single POST that sends a caller-built RequestBody and returns the paper's question structure
 * as a PaperStructureModel inside NetResponse.
 */
package com.orange.note.home.api;

import com.orange.note.home.http.model.PaperStructureModel;
import com.orange.note.net.response.NetResponse;

import okhttp3.RequestBody;
import rx.Observable;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface PaperStructureApi {
    /*
     * 分析结构化
     * */

    @POST("/teacher-app/api/statistics/teach/paper/question")
    Observable<NetResponse<PaperStructureModel>> getPaperStructure(@Body RequestBody params);

}
