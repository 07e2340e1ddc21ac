/*
 * Uploads the image at imagePath, uses the returned image key to request an oral-math correction,
 * and lets subscribeToLiveData deliver the final MathOralModel or error to mathOralResult.
 */
package com.orange.note.camera.viewmodel

import androidx.lifecycle.MutableLiveData
import com.orange.note.camera.http.model.MathOralModel
import com.orange.note.camera.match.repository.MathOralApi
import com.orange.note.camera.match.repository.SubmitTask
import com.orange.note.common.arch.BaseViewModel
import com.orange.note.common.arch.Result2
import com.orange.note.common.arch.subscribeToLiveData
import java.io.File

class MathOralViewModel : BaseViewModel() {
    val mathOralResult = MutableLiveData<Result2<MathOralModel>>()

    /**
     * File(null) throws NullPointerException, so a null imagePath makes building the request chain
     * throw.
     */
    fun submitImage(imagePath: String?){
        subscribeToLiveData(this, mathOralResult){
            SubmitTask().uploadImg(File(imagePath)).g2 { imageKey ->
                MathOralApi().requestMathOral(imageKey, "com.orange.note.mathoral.correct")
            }
        }
    }
}
