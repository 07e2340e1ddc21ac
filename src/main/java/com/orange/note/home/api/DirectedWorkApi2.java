/*
 * Two form-encoded POSTs for assigning work: one fetches search conditions as an untyped fastjson
 * JSONArray, and the other runs a paged query into DirectedWorkModel.
 */
package com.orange.note.home.api;

import com.alibaba.fastjson.JSONArray;
import com.orange.note.home.http.model.DirectedWorkModel;
import com.orange.note.net.response.NetResponse;

import java.util.Map;

import rx.Observable;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * In the query, map entries are added after pageNo and pageSize, so a repeated key is sent twice;
 * null paging Integers are omitted, and Retrofit throws on null map keys or values.
 */
public interface DirectedWorkApi2 {

    /**
     * 布置作业搜索条件
     */
    @FormUrlEncoded
    @POST("/teacher-app/api/directed/work/condition")
    Observable<NetResponse<JSONArray>> getDirectedWorkConditions(@FieldMap Map<String,String> params);

    /**
     * 搜索布置作业
     */
    @FormUrlEncoded
    @POST("/teacher-app/api/directed/work/query")
    Observable<NetResponse<DirectedWorkModel>> queryDirectedWork(@Field("pageNo") Integer pageNo, @Field("pageSize") Integer pageSize, @FieldMap Map<String, String> params);


}
