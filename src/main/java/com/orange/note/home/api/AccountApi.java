/*
 * A single Retrofit endpoint: a POST with no parameters asking the server to delete the account,
 * with an untyped result.
 */
package com.orange.note.home.api;

import com.orange.note.net.response.NetResponse;

import rx.Observable;
import retrofit2.http.POST;

public interface AccountApi {
    /**
     * 删除账户
     */
    @POST("/teacher-app/api/login/account/delete")
    Observable<NetResponse<Object>> deleteAccount();
}
