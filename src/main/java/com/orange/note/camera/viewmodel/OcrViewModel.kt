package com.orange.note.camera.viewmodel

import android.content.Intent
import androidx.lifecycle.MutableLiveData
import com.orange.note.camera.http.model.OCRProblemModel
import com.orange.note.camera.match.repository.MatchProblemApi
import com.orange.note.common.RxBus
import com.orange.note.common.arch.BaseViewModel
import com.orange.note.common.arch.Result2
import q.n_2

class OcrViewModel : BaseViewModel() {
    val ocrResult = MutableLiveData<Result2<OCRProblemModel>>()

    private fun broadcastQuestion(model: OCRProblemModel) {
        val intent = Intent().apply {
            // Receivers on RxBus match on this action and read the "question" extra.
            action = "ACTION_REFRESH_OCR_QUESTION"
            putExtra("question", model.ocrResult)
        }
        RxBus.getInstance().post(intent)
    }

    fun recognize(imageId: String?) {
        addSubscription(
                MatchProblemApi().matchOcrProblem(imageId, "com.orange.note.get.problem.ocr")
                        .Q1 {
                            broadcastQuestion(it)
                        }
                        .v5(object : n_2<OCRProblemModel>() {
                            override fun b() {

                            }

                            override fun onError(e: Throwable?) {
                                // Both callbacks require non-null values; a null here throws
                                // NullPointerException instead of posting.
                                ocrResult.postValue(Result2.failure(e!!))
                            }

                            override fun onNext(t: OCRProblemModel?) {
                                ocrResult.postValue(Result2.success(t!!))
                            }
                        })
        )
    }
}
