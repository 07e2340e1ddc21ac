package com.orange.note.net.transform;

import com.orange.note.net.response.NetListResponse;

import j.a.b0;
import j.a.g0;
import j.a.h0;
import j.a.x0.o_2;

import q.s.p_2;

class ListContentExtractor<T extends NetListResponse<R>, R> implements q.g_2.c_2<T, R>, h0<T, R> {
    @Override
    public g0<R> a(b0<T> upstream) {
        return upstream.A3(new o_2<T, R>() {
            @Override
            public R apply(T t) throws Exception {
                // content must be non-null here, or this throws NullPointerException; only
                // responses that passed the errCode check get this far.
                return t.content.list;
            }
        });
    }

    @Override
    public q.g_2<R> h(q.g_2<T> source) {
        return source.g3(new p_2<T, R>() {
            @Override
            public R h(T t) {
                return t.content.list;
            }
        });
    }
}
