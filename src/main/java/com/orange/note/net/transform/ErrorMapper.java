/*
 * Used with onErrorResumeNext to replace an upstream error with the result of the shared
 * ErrorHandler's convertError, for both RxJava 1 and RxJava 2 streams. The replacement is always
 * an error stream, so subscribers still get onError, only with the converted throwable. Without a
 * handler the original error is re-emitted.
 */
package com.orange.note.net.transform;

import com.orange.note.net.ErrorHandler;
import com.orange.note.net.RetrofitManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import rx.functions.Func1;

/**
 * 通过ErrorHandler转换错误
 */
public class ErrorMapper<R> implements Func1<Throwable, rx.Observable<? extends R>>, Function<Throwable, ObservableSource<? extends R>> {
    private Throwable mapError(Throwable e) {
        Throwable t = e;
        // The handler is fetched on each error, so one set after the stream was composed still
        // applies.
        ErrorHandler errorHandler = RetrofitManager.getInstance().getErrorHandler();
        if (errorHandler != null) {
            t = errorHandler.convertError(e);
        }
        return t;
    }

    @Override
    public ObservableSource<? extends R> apply(Throwable throwable) throws Exception {
        Throwable e = mapError(throwable);
        return Observable.error(e);
    }

    @Override
    public rx.Observable<? extends R> call(Throwable throwable) {
        Throwable e = mapError(throwable);
        return rx.Observable.error(e);
    }
}
