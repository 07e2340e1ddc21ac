/*
 * Reports a stream error to the shared RetrofitManager's ErrorHandler, acting as both an RxJava 1
 * Action1 and an RxJava 2 Consumer. The handler is looked up on every call, so one set later is
 * still used. With no handler set, nothing is reported.
 */
package com.orange.note.net.transform;

import com.orange.note.net.ErrorHandler;
import com.orange.note.net.RetrofitManager;

import io.reactivex.functions.Consumer;

import rx.functions.Action1;

public class ErrorConsumer implements Action1<Throwable>, Consumer<Throwable> {
    private void reportError(Throwable e) {
        ErrorHandler errorHandler = RetrofitManager.getInstance().getErrorHandler();
        if (errorHandler != null) {
            errorHandler.onError(e);
        }
    }

    @Override
    public void accept(Throwable throwable) {
        reportError(throwable);
    }

    @Override
    public void call(Throwable throwable) {
        reportError(throwable);
    }
}
