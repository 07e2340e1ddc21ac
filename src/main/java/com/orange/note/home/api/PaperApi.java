/*
 * Retrofit declarations for paper management: a paged query, deletion, an update of name, type and
 * authType, a type lookup by grade, and re-labelling. Form-encoded methods drop any null field,
 * while deletePaper takes a caller-built body. Every call returns an RxJava Observable of
 * NetResponse.
 */
package com.orange.note.home.api;

import com.orange.note.home.http.model.PaperQueryModel;
import com.orange.note.net.response.NetResponse;

import java.util.Map;

import okhttp3.RequestBody;
import rx.Observable;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 试卷api
 */
public interface PaperApi {
    /**
     * Seven named filters plus free-form map entries appended after them; a null filter such as
     * paperName is simply omitted, and a null map key or value makes Retrofit throw.
     */
    @FormUrlEncoded
    @POST("/teacher-app/api/teach/paper/query/v2")
    Observable<NetResponse<PaperQueryModel>> queryPapers(@Field("schoolYearId") String schoolYearId,
                                                         @Field("subjectId") Integer subjectId,
                                                         @Field("authType") Integer authType,
                                                         @Field("grade") Integer grade,
                                                         @Field("paperName") String paperName,
                                                         @Field("pageSize") Integer pageSize,
                                                         @Field("pageNo") Integer pageNo,
                                                         @FieldMap Map<String, String> params);

    /**
     * The body is sent as built, so its format and media type are the caller's choice.
     */
    @POST("/teacher-app/api/teach/paper/delete")
    Observable<NetResponse<Object>> deletePaper(@Body RequestBody params);

    /**
     * The Java parameters newName and paperTypeStr are sent as name and paperTypeId; paperTypeId
     * goes out as a String while authType is an Integer.
     */
    @FormUrlEncoded
    @POST("/teacher-app/api/teach/paper/update")
    Observable<NetResponse<Object>> updatePaper(@Field("coursewareId") Integer coursewareId,
                                                @Field("name") String newName,
                                                @Field("paperTypeId") String paperTypeStr,
                                                @Field("authType") Integer authType);

    /**
     * The payload is typed as Object, so the caller must interpret whatever structure the
     * converter produced.
     */
    @FormUrlEncoded
    @POST("/teacher-app/api/teach/paper/type/query")
    Observable<NetResponse<Object>> getPaperTypes(@Field("grade") Integer grade);


    /**
     * 套卷重新打标
     */
    @FormUrlEncoded
    @POST("/teacher-app/api/label/precise/paper")
    Observable<NetResponse<Object>> preciseLabelPaper(@FieldMap Map<String, String> params);
}
