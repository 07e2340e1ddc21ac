/*
 * submit emits a single true with no scheduler and posts success(true) to result, so each call
 * yields one success event for observers.
 */
package com.orange.note.camera.viewmodel

import androidx.lifecycle.MutableLiveData
import com.orange.note.common.arch.BaseViewModel
import com.orange.note.common.arch.Result2
import rx.Observable
import rx.Subscriber

class ToggleViewModel : BaseViewModel() {
    val result = MutableLiveData<Result2<Boolean>>()

    fun submit() {
        addSubscription(
                Observable.just(true).subscribe(object : Subscriber<Boolean>(){
                    override fun onCompleted() {}
                    override fun onError(e: Throwable?) {
                        result.postValue(Result2.failure(e))
                    }

                    override fun onNext(t: Boolean?) {
                        result.postValue(Result2.success(t))
                    }
                })
        )
    }
}
