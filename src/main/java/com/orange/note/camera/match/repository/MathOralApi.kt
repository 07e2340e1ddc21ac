/*
 * Submits an image string and service name to the image recognition service's getMathOral call and
 * returns the unwrapped MathOralModel as an Rx Observable.
 */
package com.orange.note.camera.match.repository

import com.orange.note.camera.api.ImageRecognitionApi
import com.orange.note.camera.http.model.MathOralModel
import com.orange.note.net.ServiceFactory
import com.orange.note.net.transform.ResponseTransformer
import rx.Observable

class MathOralApi {
    fun requestMathOral(image: String?, service: String): Observable<MathOralModel> =
        ServiceFactory.create(ImageRecognitionApi::class.java).getMathOral(image, service).compose(ResponseTransformer())
}
