/*
 * Creates download calls on one shared Retrofit instance whose OkHttp client reports progress. An
 * interceptor wraps every response body in a ProgressResponseBody tied to ProgressDispatcher, so
 * reading the streamed body sends progress to the registered listeners. The companion builds the
 * client and Retrofit once, when it is first used.
 */
package com.orange.note.upgrade.download

import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.ResponseBody
import rx.Observable
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import com.orange.note.common.BaseApp
import com.orange.note.common.R as CommonR

class RetrofitClient {
    fun createDownloadCall(url:String): Observable<ResponseBody> {
        return retrofit.create(ApiService::class.java).download(url)
    }

    companion object {
        /**
         * Each timeout is 10 seconds. In OkHttp the read timeout limits the wait between reads,
         * not the length of the whole download.
         */
        private val client: OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .addInterceptor(ProgressInterceptor)
            .build()
        private val retrofit: Retrofit = Retrofit.Builder().baseUrl(BaseApp.getInstance().getString(CommonR.string.server_url))
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .build()
    }

    private object ProgressInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            // The request runs unchanged; only the response body is swapped, so progress is
            // counted as the caller reads the stream.
            val response = chain.proceed(chain.request())
            return response.newBuilder()
                .body(ProgressResponseBody(response.body()!!, ProgressDispatcher))
                .build()
        }
    }
}
