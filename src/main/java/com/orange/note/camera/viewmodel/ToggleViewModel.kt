package com.orange.note.camera.viewmodel

import androidx.lifecycle.MutableLiveData
import com.orange.note.common.arch.BaseViewModel
import com.orange.note.common.arch.Result2
import q.g_2
import q.n_2

class ToggleViewModel : BaseViewModel() {
    val result = MutableLiveData<Result2<Boolean>>()

    /**
     * Always emits true into result; postValue lets the update come from any thread.
     */
    fun submit() {
        addSubscription(
                g_2.Q2(true).v5(object : n_2<Boolean>(){
                    override fun b() {}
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
