package com.orange.note.common.net.interceptor

import com.alibaba.fastjson.JSON
import com.orange.note.common.AppSettings
import com.orange.note.security.SecuritySDK
import java.nio.charset.Charset
import java.util.TreeMap
import m.b0
import m.c0
import m.d0
import m.j0
import m.k0
import n.c_2

class SignInterceptor : c0 {
    companion object {
        private const val METHOD_POST = "POST"
        private const val METHOD_GET = "GET"
        private val UTF8 = Charset.forName("UTF-8")
        private val JSON_MEDIA_TYPE = d0.d("application/json;charset=UTF-8")
    }

    override fun intercept(chain: c0.a_2): k0 {
        val originalRequest = chain.request()
        val method = originalRequest.g()
        val stringBuilder = StringBuilder()
        val newBuilder = originalRequest.h()
        // TreeMap keeps keys sorted, so the common part is always in the order device, model, os,
        // v.
        val mutableMapOf = TreeMap<String, String>()
        var body: String? = null

        val requestBody = originalRequest.a()
        // POST signs the request body and GET signs its query as JSON. Other methods leave body
        // null, which appends as "null".
        if (METHOD_POST == method) {
            body = readRequestBody(requestBody)
        } else if (METHOD_GET == method) {
            body = buildQueryJson(originalRequest.k())
        }
        val os = originalRequest.c("os")
        val model = originalRequest.c("model")
        val v = originalRequest.c("v")
        val device = originalRequest.c("device")

        mutableMapOf["os"] = os
        mutableMapOf["model"] = model
        mutableMapOf["v"] = v
        mutableMapOf["device"] = device


        // 按 path、body、公共参数、Cookie、时间戳拼接待签名串
        stringBuilder.append("path:").append(originalRequest.k().h()).append("&body:")
            .append(body)
            .append("&common:").append(buildSignParams(mutableMapOf)).append("&Cookie:")
            .append(AppSettings.getStringOrDefault("LOGIN_TOKEN", "")).append("&t:")
            .append(originalRequest.c("t"))

        newBuilder.a("sign", SecuritySDK.getInstance().sign(stringBuilder.toString()))
        return chain.proceed(newBuilder.b())

    }

    /**
     * 从body中读取内容
     */
    private fun readRequestBody(requestBody: j0?): String? {
        if(requestBody == null){
            return ""
        }
        // Only a body whose content type equals JSON_MEDIA_TYPE is read. Any other type, or no
        // body, signs an empty string.
        if (JSON_MEDIA_TYPE == null || JSON_MEDIA_TYPE != requestBody.contentType()) return ""
        val buffer = c_2()
        requestBody?.writeTo(buffer)

        val charset = UTF8
        val contentType = requestBody?.contentType()
        return buffer.use {
            // Decodes with the body's declared charset, falling back to UTF-8.
            it.p1(contentType?.b(charset) ?: charset)
        }
    }

    /**
     * 根据map参数生成序列化参数字符串.
     *
     * @param params map参数
     * @return 序列化后参数
     */
    private fun buildSignParams(params: Map<String, String>): String {
        // {os=a, v=2} gives "os=a&v=2". The trailing & is removed, and an empty map gives an empty
        // string.
        var query = StringBuilder()
        for ((key, value) in params) {
            query.append(key)
                .append("=")
                .append(value)
                .append("&")
        }
        if (query.endsWith("&")) {
            query = query.deleteCharAt(query.length - 1)
        }
        return query.toString()

    }

    private fun buildQueryJson(url: b0): String {
        val params = mutableMapOf<String, String?>()
        // Each name appears once in the JSON, so repeated parameters collapse to a single value.
        for (name in url.I()) {
            params[name] = url.G(name)
        }
        return JSON.toJSONString(params)
    }

}
