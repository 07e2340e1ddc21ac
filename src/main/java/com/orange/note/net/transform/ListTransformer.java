/*
 * Composes a list request stream. The upstream is subscribed on the IO scheduler and its results
 * are delivered on the Android main thread. Non-zero error codes fail the stream, content.list is
 * unwrapped, and any error is reported to the shared ErrorHandler. Errors are not converted here,
 * so subscribers get the original ApiException or upstream error.
 */
package com.orange.note.net.transform;

import com.orange.note.net.response.NetListResponse;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

public class ListTransformer<T extends NetListResponse<R>, R> implements rx.Observable.Transformer<T, R>, ObservableTransformer<T, R> {
    @Override
    public ObservableSource<R> apply(Observable<T> upstream) {
        return upstream.compose(new SchedulerTransformer<T>()) // 包含切换线程的功能
                .compose(new ListResponseChecker<T>()) // 用于接口检查
                .compose(new ListContentExtractor<T, R>()) // 用于提取接口数据
                .doOnError(new ErrorConsumer()); // 用于上报错误
    }

    @Override
    public rx.Observable<R> call(rx.Observable<T> source) {
        // The RxJava 1 path buffers without bound first, so a fast source cannot trigger
        // backpressure failures in observeOn.
        return source.onBackpressureBuffer().compose(new SchedulerTransformer<T>()) // 线程切换
                .compose(new ListResponseChecker<T>()) // 接口检查
                .compose(new ListContentExtractor<T, R>()) // 数据提取
                .doOnError(new ErrorConsumer()); // 错误上报
    }
}
