/*
 * Exposes a StickinessFixLiveData that triggerRefresh fills with success(true) through a one-item
 * Observable.
 */
package com.orange.note.camera.viewmodel

import com.orange.note.common.arch.BaseViewModel
import com.orange.note.common.arch.Result2
import com.orange.note.common.arch.StickinessFixLiveData
import rx.Observable
import rx.Subscriber

class StickyFlagViewModel : BaseViewModel() {

    val stickyLiveData = StickinessFixLiveData<Result2<Boolean?>?>()

    /**
     * Observable.just(true) emits when it is subscribed, so stickyLiveData is posted during this
     * call, and the value is always true.
     */
    fun triggerRefresh() {
        addSubscription(Observable.just(true).subscribe(object : Subscriber<Boolean?>() {
            override fun onNext(refresh: Boolean?) {
                stickyLiveData.postValue(Result2.success(refresh))
            }

            override fun onError(throwable: Throwable?) {
                stickyLiveData.postValue(Result2.failure(throwable))
            }

            override fun onCompleted() {
            }
        }))
    }

}
