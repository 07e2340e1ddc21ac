/*
 * Connects network calls, blocking work and RxJava observables to a BaseViewModel, delivering each
 * outcome either as a Result2 posted to a MutableLiveData or through success and error callbacks.
 * Coroutine variants run in viewModelScope, so they end when the ViewModel is cleared, while Rx
 * variants hand their subscription to addSubscription. Network variants unwrap the NetResponse
 * with unwrapResponse and send failures through RetrofitManager's error handler before reporting
 * the converted error.
 */
@file:JvmName("RequestExtensionsKt")

package com.orange.note.common.arch

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.orange.note.net.RetrofitManager
import com.orange.note.net.exception.ApiException
import com.orange.note.net.response.NetResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import rx.Observable
import rx.Subscriber

/**
 * Only errCode 0 counts as success; any other code, such as 401, becomes an ApiException carrying
 * the code, message and content.
 */
fun <T> BaseViewModel.unwrapResponse(response: NetResponse<T>): T {
    when (response.errCode) {
        0 -> return response.content
        else -> throw ApiException(response.errCode, response.errMsg, response.content)
    }
}

fun <T> BaseViewModel.requestToLiveData(
    liveData: MutableLiveData<Result2<T>>?,
    block: suspend CoroutineScope.() -> NetResponse<T>
) {
    viewModelScope.launch {
        // A thrown request and an ApiException from a nonzero errCode both land in the same catch.
        val data = try {
            unwrapResponse(block())
        } catch (e: Throwable) {
            // onError runs first, and the LiveData then receives the converted error.
            val errorHandler = RetrofitManager.getInstance().getErrorHandler()
            errorHandler.onError(e)
            liveData?.postValue(Result2.failure(errorHandler.convertError(e)))
            // Returning here keeps a failure from also posting a success.
            return@launch
        }

        // postValue can be called from any thread, and a null liveData drops the outcome.
        liveData?.postValue(Result2.success(data))
    }
}

fun <T> BaseViewModel.requestWithCallbacks(
    block: suspend CoroutineScope.() -> NetResponse<T>,
    success: (T) -> Unit,
    error: (Throwable) -> Unit,
) {
    viewModelScope.launch {
        val data = try {
            unwrapResponse(block())
        } catch (e: Throwable) {
            val errorHandler = RetrofitManager.getInstance().getErrorHandler()
            errorHandler.onError(e)
            error(errorHandler.convertError(e))
            return@launch
        }

        success(data)
    }
}

/**
 * 运行一个代码块, 不需要自己切线程,运行阻塞操作
 */
fun <T> BaseViewModel.ioToLiveData(
    liveData: MutableLiveData<Result2<T>>?,
    block: () -> T
) {
    viewModelScope.launch {
        val data = try {
            // The block runs on the IO dispatcher and the result comes back on the scope's main
            // dispatcher; raw exceptions are posted without going through the error handler.
            withContext(Dispatchers.IO) { block() }
        } catch (e: Throwable) {
            liveData?.postValue(Result2.failure(e))
            return@launch
        }
        liveData?.postValue(Result2.success(data))
    }
}

/**
 * 运行一个代码块, 不需要自己切线程,运行阻塞操作
 */
fun <T> BaseViewModel.ioWithCallbacks(
    block: () -> T,
    success: (T) -> Unit,
    error: (Throwable) -> Unit,
) {
    viewModelScope.launch {
        val data = try {
            withContext(Dispatchers.IO) { block() }
        } catch (e: Throwable) {
            error(e)
            return@launch
        }

        success(data)
    }
}

//------------------------------------------------------------------------------------
// 数据源订阅的支持
//------------------------------------------------------------------------------------

fun <T> BaseViewModel.subscribeToLiveData(
    liveData: MutableLiveData<Result2<T>>,
    block: () -> Observable<T>
) {
    // Each onNext posts a new success, and completion posts nothing.
    addSubscription(block().subscribe(object : Subscriber<T>() {
        override fun onError(e: Throwable?) {
            liveData.postValue(Result2.failure(e))
        }

        override fun onNext(t: T) {
            liveData.postValue(Result2.success(t))
        }

        override fun onCompleted() {

        }

    }))
}

fun <T> BaseViewModel.subscribeWithCallbacks(
    block: () -> Observable<T>,
    success: (T) -> Unit,
    error: (Throwable?) -> Unit,
) {
    // This function applies no scheduler, so the callbacks run on whatever thread the Observable
    // emits on.
    addSubscription(block().subscribe(object : Subscriber<T>() {
        override fun onError(e: Throwable?) {
            error(e)
        }

        override fun onNext(t: T) {
            success(t)
        }

        override fun onCompleted() {

        }
    }))
}
