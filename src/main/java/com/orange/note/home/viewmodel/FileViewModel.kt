/*
 * Prepares a log file for upload through LogUploader and publishes the file, or the error, on
 * fileResult as a Result2.
 */
package com.orange.note.home.viewmodel

import androidx.lifecycle.MutableLiveData
import com.orange.note.common.action.LogUploader
import com.orange.note.common.arch.BaseViewModel
import com.orange.note.common.arch.Result2
import rx.Subscriber
import java.io.File

class FileViewModel : BaseViewModel() {
    val fileResult = MutableLiveData<Result2<File?>>()

    fun loadFile() {
        addSubscription(
            LogUploader.prepareLogUpload().subscribe(object : Subscriber<File?>() {
                override fun onCompleted() {}

                // postValue hands the value to the main thread, so this is callable from whatever
                // thread the upload preparation emits on; a null File is posted as a success, not
                // a failure.
                override fun onNext(t: File?) {
                    fileResult.postValue(com.orange.note.common.arch.Result2.success(t))
                }

                override fun onError(e: Throwable?) {
                    fileResult.postValue(com.orange.note.common.arch.Result2.failure(e))
                }
            })
        )
    }
}
