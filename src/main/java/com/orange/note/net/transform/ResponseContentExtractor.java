package com.orange.note.net.transform;

import com.orange.note.net.response.NetResponse;

import j.a.b0;
import j.a.g0;
import j.a.h0;
import j.a.x0.o_2;

import q.s.p_2;

/**
 * 解析结果
 */
class ResponseContentExtractor<T extends NetResponse<R>, R> implements q.g_2.c_2<T, R>, h0<T, R> {
    @Override
    public g0<R> a(b0<T> upstream) {
        return upstream.A3(new o_2<T, R>() {
            @Override
            public R apply(T t) throws Exception {
                // content is passed on as is, without a null check; only responses that passed the
                // errCode check get this far.
                return t.content;
            }
        });
    }

    @Override
    public q.g_2<R> h(q.g_2<T> source) {
        return source.g3(new p_2<T, R>() {
            @Override
            public R h(T t) {
                return t.content;
            }
        });
    }
}
