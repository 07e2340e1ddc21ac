package com.orange.note.net.transform;

import j.a.b0;
import j.a.g0;
import j.a.h0;

class SchedulerTransformer<T> implements q.g_2.c_2<T, T>, h0<T, T> {
    @Override
    public g0<T> a(b0<T> upstream) {
        // Both stream types get the same pair of schedulers, and this step comes first in every
        // transformer chain.
        return upstream.J5(j.a.e1.b_2.d())
                .b4(j.a.s0.d.a_2.c());
    }

    @Override
    public q.g_2<T> h(q.g_2<T> source) {
        return source.A5(q.x.c_2.e())
                .M3(q.p.e.a_2.c());
    }
}
