/*
 * Full pipeline for single-object responses: switch threads, check errCode, unwrap content, report
 * errors, then convert them. Because observeOn comes first, checking and extraction run on the
 * main thread. Reporting comes before conversion, so the handler's onError sees the raw error
 * while subscribers receive the result of convertError.
 */
package com.orange.note.net.transform;

import com.orange.note.net.response.NetResponse;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

/**
 * 网络结果解析，包含检测，解析，上报错误以及错误转换功能
 */
public class ResponseTransformer<T extends NetResponse<R>, R> implements rx.Observable.Transformer<T, R>, ObservableTransformer<T, R> {
    @Override
    public ObservableSource<R> apply(Observable<T> upstream) {
        return upstream.compose(new SchedulerTransformer<T>()) // 包含切换线程的功能
                .compose(new ResponseChecker<T>()) // 用于接口检查
                .compose(new ResponseContentExtractor<T, R>()) // 用于提取接口数据
                .doOnError(new ErrorConsumer()) // 用于上报错误
                .onErrorResumeNext(new ErrorMapper<R>()); // 用于转换错误
    }

    @Override
    public rx.Observable<R> call(rx.Observable<T> source) {
        // The unbounded buffer keeps a fast RxJava 1 source from causing backpressure failures at
        // observeOn.
        return source.onBackpressureBuffer().compose(new SchedulerTransformer<T>()) // 线程切换
                .compose(new ResponseChecker<T>()) // 接口检查
                .compose(new ResponseContentExtractor<T, R>()) // 数据提取
                .doOnError(new ErrorConsumer()) // 错误上报
                .onErrorResumeNext(new ErrorMapper<R>()); // 错误转换
    }
}
