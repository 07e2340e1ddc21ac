/*
 * Sends an image string and service name to the handwriting-removal endpoint and emits the
 * ImageHandRemoveModel unwrapped by ResponseTransformer through an Rx Observable.
 */
package com.orange.note.camera.match.repository

import com.orange.note.camera.api.ImageHandRemoveApi
import com.orange.note.camera.http.model.ImageHandRemoveModel
import com.orange.note.net.ServiceFactory
import com.orange.note.net.transform.ResponseTransformer
import rx.Observable

class HandRemoveApi {
    fun removeHandwriting(image: String?, service: String): Observable<ImageHandRemoveModel> =
        ServiceFactory.create(ImageHandRemoveApi::class.java).removeHandwriting(image, service).compose(ResponseTransformer())
}
