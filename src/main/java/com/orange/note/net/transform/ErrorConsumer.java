package com.orange.note.net.transform;

import com.orange.note.net.ErrorHandler;
import com.orange.note.net.RetrofitManager;

import j.a.x0.g_2;

import q.s.b_2;

/**
 * Implements both callback interfaces so one instance serves both stream types.
 */
public class ErrorConsumer implements b_2<Throwable>, g_2<Throwable> {
    /**
     * Every error goes to the global handler; with no handler set, nothing is reported.
     */
    private void reportError(Throwable e) {
        ErrorHandler errorHandler = RetrofitManager.getInstance().getErrorHandler();
        if (errorHandler != null) {
            errorHandler.onError(e);
        }
    }

    @Override
    public void c(Throwable throwable) {
        reportError(throwable);
    }

    @Override
    public void h(Throwable throwable) {
        reportError(throwable);
    }
}
