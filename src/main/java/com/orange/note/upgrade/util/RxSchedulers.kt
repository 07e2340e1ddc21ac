/*
 * Supplies an Observable transformer that subscribes upstream on the io scheduler and delivers
 * every emission on Android's main thread.
 */
package com.orange.note.upgrade.util

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

object RxSchedulers {
    @JvmStatic
    fun <T> ioToMainTransformer(): Observable.Transformer<T, T> = Observable.Transformer { upstream ->
        upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }
}
