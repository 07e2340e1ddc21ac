package com.orange.note.home.viewmodel

import android.content.Context
import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import com.orange.note.common.arch.BaseViewModel
import com.orange.note.common.util.BitmapUtils
import q.a0.b_2
import q.g_2
import q.n_2
import q.x.c_2
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

class ImageCropViewModel : BaseViewModel() {
    val bitmapResult = MutableLiveData<Bitmap>()
    val fileResult = MutableLiveData<File>()
    private val disposables2 = b_2()

    fun loadBitmap(imageSource: String?) {
        disposables2.a(g_2.Q2(imageSource)
                .M3(c_2.e())
                .g3 {
                    // imageSource is used as a file path.
                    BitmapUtils.decodeFile(File(it))
                }.v5(object : n_2<Bitmap>() {
                    override fun onNext(t: Bitmap?) {
                        bitmapResult.postValue(t!!)
                    }

                    override fun onError(error: Throwable?) {
                        // Failures are only printed, so bitmapResult receives nothing when loading
                        // fails.
                        error?.printStackTrace()
                    }

                    override fun b() {

                    }

                }))
    }

    fun saveCroppedBitmap(context: Context, cropBitmap: Bitmap) {
        disposables2.a(g_2.Q2(cropBitmap).M3(c_2.e())
                .g3 {
                    // Write the cropped bitmap as a JPEG into the cache directory
                    val file = File(context.cacheDir, System.currentTimeMillis().toString())
                    val byteArrayOutputStream = ByteArrayOutputStream()
                    // Quality 90 on the 0–100 JPEG scale. JPEG stores no alpha, so transparent
                    // areas are lost.
                    cropBitmap.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream)
                    val fileOutputStream = FileOutputStream(file)
                    // The whole image is encoded in memory first and then written in a single
                    // call.
                    fileOutputStream.write(byteArrayOutputStream.toByteArray())
                    try {
                        byteArrayOutputStream.close()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // Close failures are only logged, and the file is still returned.
                    try {
                        fileOutputStream.flush()
                        fileOutputStream.close()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    file
                }.v5(object : n_2<File>() {
                    override fun onNext(t: File?) {
                        // Observers get only the File, not which bitmap it came from.
                        fileResult.postValue(t)
                    }

                    override fun onError(error: Throwable?) {
                        error?.printStackTrace()
                    }

                    override fun b() {

                    }

                }))
    }

}
