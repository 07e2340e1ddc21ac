/*
 * Sends an image id to the OCR matching API, broadcasts each recognized question over RxBus as an
 * Intent, and posts the model or the error to ocrResult.
 */
package com.orange.note.camera.viewmodel

import android.content.Intent
import androidx.lifecycle.MutableLiveData
import com.orange.note.camera.http.model.OCRProblemModel
import com.orange.note.camera.match.repository.MatchProblemApi
import com.orange.note.common.RxBus
import com.orange.note.common.arch.BaseViewModel
import com.orange.note.common.arch.Result2
import rx.Subscriber

class OcrViewModel : BaseViewModel() {
    val ocrResult = MutableLiveData<Result2<OCRProblemModel>>()

    /**
     * Listeners on RxBus tell this event apart by the action string and read the model's ocrResult
     * from the question extra.
     */
    private fun broadcastQuestion(model: OCRProblemModel) {
        val intent = Intent().apply {
            action = "ACTION_REFRESH_OCR_QUESTION"
            putExtra("question", model.ocrResult)
        }
        RxBus.getInstance().post(intent)
    }

    fun recognize(imageId: String?) {
        addSubscription(
                MatchProblemApi().matchOcrProblem(imageId, "com.orange.note.get.problem.ocr")
                        .doOnNext {
                            broadcastQuestion(it)
                        }
                        .subscribe(object : Subscriber<OCRProblemModel>() {
                            override fun onCompleted() {

                            }

                            override fun onError(e: Throwable?) {
                                // The !! assertions assume RxJava passes non-null values here.
                                ocrResult.postValue(Result2.failure(e!!))
                            }

                            override fun onNext(t: OCRProblemModel?) {
                                ocrResult.postValue(Result2.success(t!!))
                            }
                        })
        )
    }
}
