/*
 * Opens a server-sent-event GET request on the shared OkHttp client and feeds each data line to an
 * UploadCallback. openEventStream builds the URL with sorted, encoded query parameters, adds the
 * login cookie and enqueues the call. StreamCallback then reads the body line by line on an OkHttp
 * worker thread and calls onSuccess once per data payload. It ends with onFailure for a connection
 * error, or with one onComplete for any HTTP response. Subclasses such as
 * QuestionRecognitionStream only choose the URL and parameters.
 */
package com.orange.note.camera.match.repository

import android.util.Base64
import com.orange.note.camera.match.callback.UploadCallback
import com.orange.note.common.AppSettings
import com.orange.note.net.RetrofitManager
import com.orange.note.security.SecuritySDK
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.net.URLEncoder
import java.util.TreeMap

/**
 * SSE 事件流封装
 */
abstract class EventStreamClient {

    /**
     * 打开事件流
     *
     * @param url URL
     * @param param   请求参数
     * @param callback  回调
     */
    fun openEventStream(url: String, param: Map<String, String?>?, callback: UploadCallback) {
        // A null map is treated as empty. With no parameters the appended "?" is removed again, so
        // the bare url is requested.
        val requestUrl = buildQueryUrl(url, param ?: mutableMapOf())
        val requestBuilder = Request.Builder()
                .url(requestUrl)
                .header("Accept", "text/event-stream")
                .header("Cookie", AppSettings.getString("LOGIN_TOKEN"))

        val request = requestBuilder.build()

        // The call is asynchronous and returns at once; every result arrives through the callback
        // on an OkHttp worker thread.
        RetrofitManager.getInstance()
                .client
                .newCall(request)
                .enqueue(StreamCallback(callback))
    }

    /**
     * 构造请求 URL
     *
     * @param url  URL
     * @param params 请求参数
     * @return 带参数 URL
     */
    fun buildQueryUrl(url: String, params: Map<String, String?>): String {
        // TreeMap sorts the keys, so {"url":"x","recognizeId":"7"} gives "?recognizeId=7&url=x".
        // Keys are appended as given, values are URL-encoded, and a null value becomes empty.
        val sortedParams = TreeMap(params)

        val stringBuilder = StringBuilder(url)
        stringBuilder.append("?")

        sortedParams.entries.forEach {
            stringBuilder.append(it.key).append("=").append(URLEncoder.encode(it.value ?: "", "UTF-8")).append("&")
        }

        // Drops the trailing "&", or the lone "?" when there were no parameters.
        return stringBuilder.deleteCharAt(stringBuilder.length - 1).toString()
    }

    /**
     * 请求回调
     */
    internal class StreamCallback constructor(private val callback: UploadCallback) : Callback {

        /**
         * Connection-level errors go only to onFailure; onComplete is not called in this case.
         */
        override fun onFailure(call: Call, e: IOException) {
            callback.onFailure(e)
        }

        override fun onResponse(call: Call, response: Response) {

            // A non-2xx status closes the body and reports failed completion with empty text;
            // onSuccess is never called for it.
            if (!response.isSuccessful) {
                response.close()
                callback.onComplete(false, IOException("网络错误，请稍后重试"), "")
                return
            }

            // Collects every raw line, including the "data:" prefix and non-data lines.
            // readUtf8Line strips line breaks, so the lines are joined with no separator.
            val responseText = StringBuilder()
            var error: Exception? = null
            try {
                response.body()?.use { body ->
                    val source = body.source()
                    while (!source.exhausted()) {
                        val line = source.readUtf8Line()
                        var realText: String? = null
                        // Only lines starting with "data:" carry a payload. The rest of the line
                        // is used as is, without trimming.
                        if (!line.isNullOrEmpty() && line.startsWith("data:")) {
                            realText = line.substring("data:".length)
                        }

                        // Plain JSON is passed through, anything else is Base64 of an encrypted payload
                        realText?.let {
                            if (it.startsWith("{")) {
                                callback.onSuccess(it)
                            } else {
                                callback.onSuccess(String(SecuritySDK.getInstance().decrypt(Base64.decode(it, Base64.DEFAULT))))
                            }
                        }

                        responseText.append(line)
                    }
                }
            } catch (e: Exception) {
                // Catches read, Base64 or decrypt errors, and also any exception thrown from the
                // callback's onSuccess. Such an error stops reading, and use closes the body.
                error = e
            } finally {
                // Runs once whether reading ended normally or by error, so success is true only
                // when nothing was thrown. The accumulated raw text is passed in both cases.
                callback.onComplete(error == null, error, responseText.toString())
            }
        }
    }
}
