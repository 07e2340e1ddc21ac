/*
 * Builds a Retrofit instance for the server URL in the app's string resources, using Gson for
 * bodies and RxJava call adapters. Each call creates a new OkHttp client whose ProgressInterceptor
 * reports to the given listener, so progress from different downloads stays separate.
 */
package com.orange.note.common.network

import com.orange.note.common.BaseApp
import com.orange.note.common.R
import com.orange.note.common.action.FileDownloader
import com.orange.note.common.net.interceptor.ProgressInterceptor
import okhttp3.OkHttpClient
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory

object RetrofitClient {
    fun createRetrofit(listener: FileDownloader.DownloadListener?): Retrofit {
        val client = OkHttpClient.Builder()
            .addInterceptor(ProgressInterceptor(listener))
            .build()
        return Retrofit.Builder()
            .baseUrl(BaseApp.getInstance().getString(R.string.server_url))
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .build()
    }
}
