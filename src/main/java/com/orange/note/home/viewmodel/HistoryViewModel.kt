/*
 * Runs StatusApi's deleteAccount request and reports its outcome on historyResult as a Result2
 * success or failure.
 */
package com.orange.note.home.viewmodel

import androidx.lifecycle.MutableLiveData
import com.orange.note.common.arch.BaseViewModel
import com.orange.note.common.arch.Result2
import com.orange.note.home.api2.StatusApi
import rx.Subscriber

class HistoryViewModel : BaseViewModel() {
    val historyResult = MutableLiveData<Result2<Any>>()

    fun loadHistory() {
        addSubscription(
            StatusApi().deleteAccount().subscribe(object : Subscriber<Any>() {
                override fun onCompleted() {}
                override fun onError(e: Throwable?) {
                    historyResult.postValue(Result2.failure(e))
                }

                // The response is posted as it arrives, including null; completion posts nothing,
                // so observers only ever see the onNext or onError value.
                override fun onNext(t: Any?) {
                    historyResult.postValue(Result2.success(t))
                }
            })
        )
    }
}
