/*
 * Uploads an image file to the auto-rect endpoint of ImageRecognitionApi. The file is first
 * wrapped into a multipart part named "file", then sent with a separate "service" text part, and
 * the unwrapped AutoRectModel is emitted. No compression runs before the upload.
 */
package com.orange.note.camera.match.repository

import com.orange.note.camera.api.ImageRecognitionApi
import com.orange.note.camera.http.model.AutoRectModel
import com.orange.note.common.util.BitmapUtils
import com.orange.note.net.ServiceFactory
import com.orange.note.net.transform.ResponseTransformer
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import rx.Observable
import java.io.File
import java.net.URLEncoder
import java.util.LinkedHashMap

/**
 * Auto-rectangle detection pipeline (upload + request).
 */
class AutoRectRepository {

    /**
     * The part is built inside map, so a failure there reaches the subscriber as onError instead
     * of being thrown by this call.
     */
    fun detectAutoRect(file: File, service: String): Observable<AutoRectModel> {
        return Observable.just(file)
                .map { buildFilePart(it) }
                .flatMap { part -> buildAutoRectRequest(service, part) }
    }

    private fun buildFilePart(file: File): MultipartBody.Part {
        val body = RequestBody.create(MediaType.parse("image/*"), file)
        val imageMimeType = BitmapUtils.getImageMimeType(file.absolutePath)
        var upFile: MultipartBody.Part?
        if ("image/png" == imageMimeType) {
            try {
                upFile = MultipartBody.Part.createFormData(
                        "file", URLEncoder.encode(file.name, "UTF-8") + ".png",
                        body)
            } catch (e: Exception) {
                // If encoding throws, the raw name is used, so a part is still produced.
                upFile = MultipartBody.Part.createFormData("file", file.name + ".png",
                        body)
            }

        } else {
            try {
                upFile = MultipartBody.Part.createFormData(
                        "file", URLEncoder.encode(file.name, "UTF-8") + ".jpg",
                        body)
            } catch (e: Exception) {
                upFile = MultipartBody.Part.createFormData("file", file.name + ".jpg",
                        body)
            }

        }
        return upFile!!
    }

    private fun buildAutoRectRequest(service: String, part: MultipartBody.Part): Observable<AutoRectModel> {
        val params = LinkedHashMap<String, RequestBody>()
        // A null media type sends the service name as a part with no Content-Type.
        params["service"] = RequestBody.create(null, service)

        return ServiceFactory.create(ImageRecognitionApi::class.java)
                .uploadAutoRect(params, part)
                .compose(ResponseTransformer())
    }

}
