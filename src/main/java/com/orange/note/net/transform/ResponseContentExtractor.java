/*
 * Unwraps each NetResponse to its content field, for RxJava 1 and RxJava 2. In RxJava 2 a null
 * content makes map signal a NullPointerException, because that library does not allow null items.
 * RxJava 1 passes the null on.
 */
package com.orange.note.net.transform;

import com.orange.note.net.response.NetResponse;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;

import rx.functions.Func1;

/**
 * 解析结果
 */
class ResponseContentExtractor<T extends NetResponse<R>, R> implements rx.Observable.Transformer<T, R>, ObservableTransformer<T, R> {
    @Override
    public ObservableSource<R> apply(Observable<T> upstream) {
        return upstream.map(new Function<T, R>() {
            @Override
            public R apply(T t) throws Exception {
                return t.content;
            }
        });
    }

    @Override
    public rx.Observable<R> call(rx.Observable<T> source) {
        return source.map(new Func1<T, R>() {
            @Override
            public R call(T t) {
                return t.content;
            }
        });
    }
}
