/*
 * Adds a sign header to each outgoing request. It joins into one string the encoded path, a body
 * string, the os, model, v and device headers, the stored LOGIN_TOKEN and the t header.
 * SecuritySDK signs that string, and the request is sent with the result attached. POST bodies are
 * read only when their type matches the JSON type below, and GET query parameters are turned into
 * a JSON object.
 */
package com.orange.note.common.net.interceptor

import com.alibaba.fastjson.JSON
import com.orange.note.common.AppSettings
import com.orange.note.security.SecuritySDK
import java.nio.charset.Charset
import java.util.TreeMap
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.Response
import okio.Buffer

class SignInterceptor : Interceptor {
    companion object {
        private const val METHOD_POST = "POST"
        private const val METHOD_GET = "GET"
        private val UTF8 = Charset.forName("UTF-8")
        private val JSON_MEDIA_TYPE = MediaType.parse("application/json;charset=UTF-8")
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val method = originalRequest.method()
        val stringBuilder = StringBuilder()
        val newBuilder = originalRequest.newBuilder()
        // A TreeMap keeps keys sorted, so the common part always reads device, model, os, v in
        // that order.
        val commonParams = TreeMap<String, String?>()
        var body: String? = null

        val requestBody = originalRequest.body()
        // Other methods leave body null, which is appended as the text null.
        if (METHOD_POST == method) {
            body = readRequestBody(requestBody)
        } else if (METHOD_GET == method) {
            body = buildQueryJson(originalRequest.url())
        }
        val os = originalRequest.header("os")
        val model = originalRequest.header("model")
        val v = originalRequest.header("v")
        val device = originalRequest.header("device")

        commonParams["os"] = os
        commonParams["model"] = model
        commonParams["v"] = v
        commonParams["device"] = device


        // 按 path、body、公共参数、Cookie、时间戳拼接待签名串
        stringBuilder.append("path:").append(originalRequest.url().encodedPath()).append("&body:")
            .append(body)
            .append("&common:").append(buildSignParams(commonParams)).append("&Cookie:")
            .append(AppSettings.getStringOrDefault("LOGIN_TOKEN", "")).append("&t:")
            .append(originalRequest.header("t"))

        newBuilder.addHeader("sign", SecuritySDK.getInstance().sign(stringBuilder.toString()))
        return chain.proceed(newBuilder.build())

    }

    /**
     * 从body中读取内容
     */
    private fun readRequestBody(requestBody: RequestBody?): String? {
        if(requestBody == null){
            return ""
        }
        // Only a body whose content type equals this exact media type is read; form, multipart or
        // other bodies sign an empty body string.
        if (JSON_MEDIA_TYPE == null || JSON_MEDIA_TYPE != requestBody.contentType()) return ""
        val buffer = Buffer()
        requestBody?.writeTo(buffer)

        val charset = UTF8
        val contentType = requestBody?.contentType()
        // use closes the buffer after the read; the body's declared charset wins, with UTF-8
        // otherwise.
        return buffer.use {
            it.readString(contentType?.charset(charset) ?: charset)
        }
    }

    /**
     * 根据map参数生成序列化参数字符串.
     *
     * @param params map参数
     * @return 序列化后参数
     */
    private fun buildSignParams(params: Map<String, String?>): String {
        var query = StringBuilder()
        for ((key, value) in params) {
            query.append(key)
                .append("=")
                .append(value)
                .append("&")
        }
        // Drops the trailing separator; e.g. {os=a, v=1} gives os=a&v=1.
        if (query.endsWith("&")) {
            query = query.deleteCharAt(query.length - 1)
        }
        return query.toString()

    }

    private fun buildQueryJson(url: HttpUrl): String {
        val params = mutableMapOf<String, String?>()
        // Each name appears once with its first value, so later values of a repeated parameter are
        // dropped before fastjson serialises the map.
        for (name in url.queryParameterNames()) {
            params[name] = url.queryParameter(name)
        }
        return JSON.toJSONString(params)
    }

}
