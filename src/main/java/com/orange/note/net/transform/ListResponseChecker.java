package com.orange.note.net.transform;

import com.orange.note.net.exception.ApiException;
import com.orange.note.net.response.NetListResponse;

import j.a.b0;
import j.a.g0;
import j.a.h0;
import j.a.x0.o_2;

import q.s.p_2;

class ListResponseChecker<T extends NetListResponse> implements q.g_2.c_2<T, T>, h0<T, T> {
    /**
     * Any errCode other than 0 is a failure and is thrown as ApiException carrying the code,
     * message and content.
     */
    private T checkResponse(T response) {
        int code = response.errCode;
        if (code != 0) {
            // 接口异常
            throw new ApiException(response.errCode, response.errMsg, response.content);
        }
        return response;
    }

    @Override
    public g0<T> a(b0<T> upstream) {
        // Both stream types run the same check through checkResponse.
        return upstream.A3(new o_2<T, T>() {
            @Override
            public T apply(T t) throws Exception {
                return checkResponse(t);
            }
        });
    }

    @Override
    public q.g_2<T> h(q.g_2<T> source) {
        return source.g3(new p_2<T, T>() {
            @Override
            public T h(T t) {
                return checkResponse(t);
            }
        });
    }
}
