/*
 * Sends collected-problem data to CollectService. JSON objects are serialized into
 * application/json bodies for pre-submit and submit, and image files become multipart parts for
 * upload. All results are unwrapped by ResponseTransformer. uploadImage passes the file through
 * ImageCompressor before building the part, while recognizeImage uploads the file unchanged. Both
 * image paths end at the same upload endpoint and emit the server's string result.
 */
package com.orange.note.camera.match.repository

import com.orange.note.camera.api.CollectService
import com.orange.note.common.transformer.ImageCompressor
import com.orange.note.common.util.BitmapUtils
import com.orange.note.net.ServiceFactory
import com.orange.note.net.transform.ResponseTransformer
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.json.JSONObject
import rx.Observable
import java.io.File
import java.net.URLEncoder

/**
 * Collect image upload and submit requests.
 */
class ImageUploadRepository {

    /**
     * paramObject is sent as its toString() text, and the Int list from the NetResponse is emitted
     * after unwrapping.
     */
    fun preSubmitPaper(paramObject: JSONObject): Observable<List<Int>> {
        return ServiceFactory.create(CollectService::class.java)
                .preSubmit(RequestBody.create(MediaType.parse("application/json;charset=UTF-8"),
                        paramObject.toString()))
                .compose(ResponseTransformer())
    }

    /**
     * Submit paper.
     */
    fun submitPaper(paramObject: JSONObject): Observable<Any> {
        // Same JSON body as preSubmitPaper but posted to the submit endpoint; the untyped payload
        // is emitted as Any.
        return ServiceFactory.create(CollectService::class.java)
                .submit(RequestBody.create(MediaType.parse("application/json;charset=UTF-8"),
                        paramObject.toString()))
                .compose(ResponseTransformer())
    }

    /**
     * Upload image with compression.
     */
    fun uploadImage(file: File): Observable<String> {
        // ImageCompressor runs first, so the part, including its PNG/JPG naming, is built from the
        // file it emits rather than from the original.
        return Observable.just(file)
                .compose(ImageCompressor())
                .map { buildFilePart(it) }
                .flatMap { uploadFilePart(it) }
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
                // If encoding throws, the unencoded name is used so the upload can still proceed.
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
        // Every branch assigns upFile, so it is non-null whenever this line is reached.
        return upFile!!
    }

    /**
     * A fresh CollectService proxy is created for each upload; this class holds no state.
     */
    private fun uploadFilePart(part: MultipartBody.Part): Observable<String> {
        val api = ServiceFactory.create(CollectService::class.java)
        return api.uploadImage(part).compose(ResponseTransformer())
    }

    /**
     * Upload image without compression.
     */
    fun recognizeImage(file: File, service: String): Observable<String> {
        // No compression step: the file on disk is uploaded as given, and errors from building the
        // part or from the request reach the subscriber as onError.
        return Observable.just(file)
                .map { buildFilePartAlt(it) }
                .flatMap { uploadFilePartAlt(it) }
                .map { it }
    }

    /**
     * Same naming rule as buildFilePart: URL-encoded name plus ".png" for image/png and ".jpg"
     * otherwise.
     */
    private fun buildFilePartAlt(file: File): MultipartBody.Part {
        val body = RequestBody.create(MediaType.parse("image/*"), file)
        val imageMimeType = BitmapUtils.getImageMimeType(file.absolutePath)
        var upFile: MultipartBody.Part?
        if ("image/png" == imageMimeType) {
            try {
                upFile = MultipartBody.Part.createFormData(
                        "file", URLEncoder.encode(file.name, "UTF-8") + ".png",
                        body)
            } catch (e: Exception) {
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

    /**
     * Posts to the same upload endpoint as uploadFilePart.
     */
    private fun uploadFilePartAlt(part: MultipartBody.Part): Observable<String> {
        val api = ServiceFactory.create(CollectService::class.java)
        return api.uploadImage(part).compose(ResponseTransformer())
    }

}
