/*
 * Uploads images for deep processing and fetches processing results over Rx. processFile and
 * processSingleFile wrap a File in an Observable, build a multipart image part in the map step and
 * flatMap into an upload call. The single variant also sends a position text field.
 * requestDeepProcess queries by position and service without sending an image, while
 * downloadToFile saves a URL's bytes to disk synchronously. Each call creates its service proxy
 * through ServiceFactory and unwraps the response with ResponseTransformer.
 */
package com.orange.note.camera.match.repository

import com.orange.note.camera.http.model.DeepProcessModel
import com.orange.note.camera.http.model.SingleDeepProcessModel
import com.orange.note.camera.api.DeepProcessApi as CropProblemApi
import com.orange.note.common.util.BitmapUtils
import com.orange.note.net.ServiceFactory
import com.orange.note.net.transform.ResponseTransformer
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import rx.Observable
import java.io.File
import java.io.IOException
import java.net.URL
import java.net.URLEncoder

class DeepProcessApi {

    // Image part named after the URL-encoded file name, suffixed .png or .jpg by mime type
    private fun buildImagePart(file: File): MultipartBody.Part =
        RequestBody.create(MediaType.parse("image/*"), file).let {
            // Only an exact image/png mime type picks the .png suffix; any other value falls
            // through to the .jpg branch.
            if ("image/png" == BitmapUtils.getImageMimeType(file.absolutePath)) {
                try {
                    // The suffix is added to the full name, extension included: "photo 1.png" is
                    // encoded to "photo+1.png", so the part is named "photo+1.png.png".
                    return@let MultipartBody.Part.createFormData(
                        "file",
                        URLEncoder.encode(file.name, "UTF-8") + ".png",
                        it
                    )
                } catch (e: Exception) {
                    // If encoding throws, the raw file name is used instead, still with the
                    // suffix.
                    return@let MultipartBody.Part.createFormData(
                        "file",
                        file.name + ".png",
                        it
                    )
                }
            }
            try {
                return@let MultipartBody.Part.createFormData(
                    "file",
                    URLEncoder.encode(file.name, "UTF-8") + ".jpg",
                    it
                )
            } catch (e: Exception) {
                return@let MultipartBody.Part.createFormData(
                    "file",
                    file.name + ".jpg",
                    it
                )
            }
        }

    private fun uploadFile(file: MultipartBody.Part): Observable<DeepProcessModel> =
        ServiceFactory.create(CropProblemApi::class.java).uploadFile(file).compose(ResponseTransformer())

    /**
     * Sends no image; the position may be null and is passed on as is.
     */
    fun requestDeepProcess(position: Int?, service: String): Observable<DeepProcessModel> =
        ServiceFactory.create(CropProblemApi::class.java).getDeepProcess(position, service).compose(ResponseTransformer())

    @Throws(IOException::class)
    fun downloadToFile(file: File, url: String?) {
        // Reads the whole response into memory, then overwrites the file; it blocks the calling
        // thread, and a null or malformed url throws MalformedURLException, which is an
        // IOException.
        file.writeBytes(URL(url).readBytes())
    }

    /**
     * Because the part is built inside map, an exception there reaches the subscriber's onError
     * rather than this caller.
     */
    fun processFile(file: File): Observable<DeepProcessModel> =
        Observable.just(file).map {
            buildImagePart(it)
        }.flatMap {
            uploadFile(it)
        }

    /**
     * Uses the same naming rules as buildImagePart; its part feeds uploadSingleDeepProcess instead
     * of uploadFile.
     */
    private fun buildImagePartSingle(file: File): MultipartBody.Part =
        RequestBody.create(MediaType.parse("image/*"), file).let {
            if ("image/png" == BitmapUtils.getImageMimeType(file.absolutePath)) {
                try {
                    return@let MultipartBody.Part.createFormData(
                        "file",
                        URLEncoder.encode(file.name, "UTF-8") + ".png",
                        it
                    )
                } catch (e: Exception) {
                    return@let MultipartBody.Part.createFormData(
                        "file",
                        file.name + ".png",
                        it
                    )
                }
            }
            try {
                return@let MultipartBody.Part.createFormData(
                    "file",
                    URLEncoder.encode(file.name, "UTF-8") + ".jpg",
                    it
                )
            } catch (e: Exception) {
                return@let MultipartBody.Part.createFormData(
                    "file",
                    file.name + ".jpg",
                    it
                )
            }
        }

    /**
     * The position goes as a text field keyed "position" with no media type, alongside the file
     * part; position 3 is sent as the string "3".
     */
    private fun uploadSingleDeepProcess(position: Int, file: MultipartBody.Part): Observable<SingleDeepProcessModel> =
        ServiceFactory.create(CropProblemApi::class.java).uploadSingleDeepProcess(
            linkedMapOf(Pair("position", RequestBody.create(null, position.toString()))
            ), file).compose(ResponseTransformer())

    /**
     * Follows the same build-then-upload chain as processFile, but tags the upload with a position
     * and returns a SingleDeepProcessModel.
     */
    fun processSingleFile(file: File, position: Int): Observable<SingleDeepProcessModel> =
        Observable.just(file).map {
            buildImagePartSingle(it)
        }.flatMap {
            uploadSingleDeepProcess(position, it)
        }
}
