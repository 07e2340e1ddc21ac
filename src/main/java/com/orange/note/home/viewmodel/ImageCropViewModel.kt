/*
 * Decodes an image file into a Bitmap and writes a cropped Bitmap back to a JPEG file, doing both
 * off the main thread and posting results to LiveData. The view model keeps its own
 * CompositeSubscription rather than BaseViewModel's addSubscription. It clears that subscription
 * in onCleared, so pending work is dropped when the view model goes away. Decode errors are only
 * printed and post nothing, while save errors post null to fileResult.
 */
package com.orange.note.home.viewmodel

import android.content.Context
import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import com.orange.note.common.arch.BaseViewModel
import com.orange.note.common.util.BitmapUtils
import rx.subscriptions.CompositeSubscription
import rx.Observable
import rx.Subscriber
import rx.schedulers.Schedulers
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

class ImageCropViewModel : BaseViewModel() {
    val bitmapResult = MutableLiveData<Bitmap>()
    val fileResult = MutableLiveData<File>()
    private val subscriptions = CompositeSubscription()

    override fun onCleared() {
        super.onCleared()
        subscriptions.clear()
    }

    fun loadBitmap(imageSource: String?) {
        // observeOn(Schedulers.io()) moves the decode in map onto an IO thread, and postValue then
        // hands the Bitmap to the main thread.
        subscriptions.add(Observable.just(imageSource)
                .observeOn(Schedulers.io())
                .map {
                    BitmapUtils.decodeFile(File(it))
                }.subscribe(object : Subscriber<Bitmap>() {
                    override fun onNext(t: Bitmap?) {
                        bitmapResult.postValue(t!!)
                    }

                    override fun onError(error: Throwable?) {
                        error?.printStackTrace()
                    }

                    override fun onCompleted() {

                    }

                }))
    }

    fun saveCroppedBitmap(context: Context, cropBitmap: Bitmap) {
        subscriptions.add(Observable.just(cropBitmap).observeOn(Schedulers.io())
                .map {
                    // Write the cropped bitmap as a JPEG into the cache directory
                    val file = File(context.cacheDir, System.currentTimeMillis().toString())
                    val byteArrayOutputStream = ByteArrayOutputStream()
                    // The 90 is the JPEG quality on Bitmap.compress's 0 to 100 scale, and the
                    // whole image is encoded in memory before the file is opened.
                    cropBitmap.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream)
                    val fileOutputStream = FileOutputStream(file)
                    // If the write fails, the file stream is closed and the error rethrown, which
                    // reaches onError and posts null. Failures while closing streams afterward are
                    // only printed, and the file is still returned.
                    try {
                        fileOutputStream.write(byteArrayOutputStream.toByteArray())
                    } catch (e: Exception) {
                        fileOutputStream.close()
                        throw e
                    }
                    try {
                        byteArrayOutputStream.close()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    try {
                        fileOutputStream.flush()
                        fileOutputStream.close()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    file
                }.subscribe(object : Subscriber<File>() {
                    override fun onNext(t: File?) {
                        fileResult.postValue(t)
                    }

                    override fun onError(error: Throwable?) {
                        error?.printStackTrace()
                        fileResult.postValue(null)
                    }

                    override fun onCompleted() {

                    }

                }))
    }

}
