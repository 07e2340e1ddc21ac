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

    public static <T> Observable.Transformer<T, T> ioToMain() {
        return ioToMainTransformer();
    }

    /** Results on the main thread; the work stays where it was subscribed. */
    public static <T> Observable.Transformer<T, T> mainThread() {
        return source -> source.observeOn(AndroidSchedulers.mainThread());
    }
}
