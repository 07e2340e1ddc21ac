package com.orange.note.net.transform;

import com.orange.note.net.ErrorHandler;
import com.orange.note.net.RetrofitManager;

import j.a.b0;
import j.a.g0;
import j.a.x0.o_2;

import q.s.p_2;

/**
 * 通过ErrorHandler转换错误
 */
public class ErrorMapper<R> implements p_2<Throwable, q.g_2<? extends R>>, o_2<Throwable, g0<? extends R>> {
    /**
     * With no handler the original error passes through unchanged; otherwise the handler's result
     * replaces it.
     */
    private Throwable mapError(Throwable e) {
        Throwable t = e;
        ErrorHandler errorHandler = RetrofitManager.getInstance().getErrorHandler();
        if (errorHandler != null) {
            t = errorHandler.convertError(e);
        }
        return t;
    }

    @Override
    public g0<? extends R> apply(Throwable throwable) throws Exception {
        Throwable e = mapError(throwable);
        // The converted error, not the original, goes into the returned source.
        return b0.f2(e);
    }

    @Override
    public q.g_2<? extends R> h(Throwable throwable) {
        Throwable e = mapError(throwable);
        return q.g_2.Y1(e);
    }
}
