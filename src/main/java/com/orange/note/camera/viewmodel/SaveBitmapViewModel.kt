/*
 * Saves a bitmap through the BitmapSaver transformer, turns the saved File into its absolute path,
 * and posts the path paired with the caller's position so several saves can be told apart.
 */
package com.orange.note.camera.viewmodel

import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import com.orange.note.common.arch.BaseViewModel
import com.orange.note.common.arch.Result2
import com.orange.note.common.transformer.BitmapSaver
import rx.Observable
import rx.Subscriber
import java.io.File

class SaveBitmapViewModel : BaseViewModel() {
    var pathResult = MutableLiveData<Result2<Pair<Int, String?>>>()

    /**
     * Used in map, so BitmapSaver must emit a File for each bitmap.
     */
    private fun pathOf(file: File) = file.absolutePath

    fun saveBitmap(bitmap: Bitmap, position: Int) {
        addSubscription(
                Observable.just(bitmap)
                        .compose(BitmapSaver())
                        .map(this::pathOf)
                        .subscribe(object : Subscriber<String>() {
                            override fun onCompleted() {

                            }

                            override fun onError(e: Throwable) {
                                // A failure carries only the error, not the position, so the
                                // observer cannot tell which save failed.
                                pathResult.postValue(Result2.failure(e))
                            }

                            override fun onNext(t: String?) {
                                pathResult.postValue(Result2.success(Pair(position, t)))
                            }
                        })
        )
    }
}
