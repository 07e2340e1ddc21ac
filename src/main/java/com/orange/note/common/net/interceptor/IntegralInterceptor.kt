/*
 * Watches responses from a fixed list of API paths for a points record, and opens a tips dialog
 * over the current activity when the record is marked to be shown. The body is read from a clone
 * of the response buffer, so the caller still gets the full body. Failures in parsing or display
 * are swallowed, and the original response is returned whether or not this step fails.
 */
package com.orange.note.common.net.interceptor

import com.alibaba.fastjson.JSON
import com.orange.note.common.BaseApp
import com.orange.note.common.http.model.IntegralModel
import com.orange.note.common.widget.IntegralTipsDialog
import java.nio.charset.Charset
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 积分拦截器
 */
class IntegralInterceptor : Interceptor {

    // 需要读取响应的请求路径列表
    private val integralPaths = listOf(
        "/teacher-app/api/statistics/current/correct/courseware/info",
        "/teacher-app/api/academic/student/V4",
        "/teacher-app/api/workbook/statistics/student/V3",
        "/teacher-app/api/login/class/app/scan/qrCode",
        "/teacher-app/api/teach/paper/create"
    )

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        try {
            val url = response.request().url().toString()
            // Substring match on the whole URL, so a listed path followed by a query string still
            // matches.
            if (matchesIntegralPath(url)) {
                val source = response.body()?.source()
                val isEmpty = source?.buffer()?.size() == 0L
                // When nothing is buffered yet, pulls the whole body into the buffer so it can be
                // copied.
                if (isEmpty) {
                    source?.request(Long.MAX_VALUE)
                }
                val body = source?.buffer()?.clone()?.readString(Charset.forName("UTF-8"))
                // Expects the JSON object content.points; a missing key or a non-JSON body throws
                // and lands in the catch below.
                val integralModel = JSON.parseObject(body)
                    .getJSONObject("content")
                    .getJSONObject("points")
                    .toJavaObject(IntegralModel::class.java)
                if(integralModel.show){
                    // Interceptors run off the main thread, so the dialog is posted to the UI
                    // thread; with no current activity nothing is shown.
                    BaseApp.getInstance().currentActivity?.runOnUiThread {
                        // 展示积分弹框
                        showIntegralDialog(integralModel)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return response
    }

    /**
     * 判断URL是否匹配目标路径列表
     */
    private fun matchesIntegralPath(url: String): Boolean {
        return integralPaths.any { url.contains(it) }
    }

    /**
     * 显示积分提示弹窗
     */
    private fun showIntegralDialog(integralModel: IntegralModel) {
        try {
            val activity = BaseApp.getInstance().currentActivity!!
            val dialog = IntegralTipsDialog(activity,integralModel)
            dialog.show()
        } catch (e: Exception) {
        }
    }
}
