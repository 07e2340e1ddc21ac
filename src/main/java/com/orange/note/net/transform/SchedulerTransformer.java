/*
 * Subscribes on the IO scheduler and delivers items on the Android main thread, for both RxJava 1
 * and RxJava 2. Operators composed after it, such as the checkers and extractors, therefore run on
 * the main thread.
 */
package com.orange.note.net.transform;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

class SchedulerTransformer<T> implements rx.Observable.Transformer<T, T>, ObservableTransformer<T, T> {
    @Override
    public ObservableSource<T> apply(Observable<T> upstream) {
        return upstream.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    @Override
    public rx.Observable<T> call(rx.Observable<T> source) {
        return source.subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }
}
