package com.orange.note.common.util;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Work on the io scheduler, results on the main thread (twin of net.transform.SchedulerTransformer,
 * which is package-private).
 */
public final class SchedulerTransformers {
    private SchedulerTransformers() {
    }

    public static <T> Observable.Transformer<T, T> ioToMainTransformer() {
        return source -> source.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> Observable.Transformer<T, T> applySchedulers() {
        return ioToMainTransformer();
    }
}
