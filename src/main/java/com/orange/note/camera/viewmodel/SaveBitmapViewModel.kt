package com.orange.note.camera.viewmodel

import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import com.orange.note.common.arch.BaseViewModel
import com.orange.note.common.arch.Result2
import com.orange.note.common.transformer.BitmapSaver
import q.g_2
import q.n_2
import java.io.File

class SaveBitmapViewModel : BaseViewModel() {
    var pathResult = MutableLiveData<Result2<Pair<Int, String?>>>()

    private fun pathOf(it: File) = it.absolutePath

    fun saveBitmap(bitmap: Bitmap, position: Int) {
        addSubscription(
                g_2.Q2(bitmap)
                        .r0(BitmapSaver())
                        .g3(this::pathOf)
                        .v5(object : n_2<String>() {
                            override fun b() {

                            }

                            override fun onError(e: Throwable) {
                                pathResult.postValue(Result2.failure(e))
                            }

                            override fun onNext(t: String?) {
                                pathResult.postValue(Result2.success(Pair(position, t)))
                            }
                        })
        )
    }
}
