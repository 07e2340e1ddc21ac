package com.orange.note.common.action

import android.text.TextUtils
import com.orange.note.common.AppSettings
import com.orange.note.common.repository.ApiRepository
import com.orange.note.common.settings.ApolloSettings
import q.n_2
import q.x.c_2

object ConfigLoader {

    @Volatile
    private var loaded = false

    @Synchronized
    fun loadConfig() {

        // Without a LOGIN_TOKEN nothing is fetched, and loaded is left as it was.
        if (TextUtils.isEmpty(
                AppSettings.getString(
                    "LOGIN_TOKEN"
                )
            )
        ) {
            return
        }

        // loaded is set by markLoaded rather than here. It is cleared on error and in the
        // subscriber's b(), so a later call fetches again.
        if (!loaded) {
            ApiRepository()
                .queryConfigVersion(
                    AppSettings.getString(
                        "configVersion"
                    )
                )
                .S1 { markLoaded() }
                .M3(c_2.e())
                .Q1 { applyConfig(it) }
                .v5(ConfigSubscriber())
        }
    }

    private fun applyConfig(it: Any) {
        // If the transformed response is not a Map, this throws ClassCastException.
        ApolloSettings.putAll(it as Map<*, *>)
    }

    private fun markLoaded() {
        loaded = true
    }

    class ConfigSubscriber : n_2<Any>() {
        override fun onNext(any: Any) {
        }

        override fun onError(e: Throwable) {
            e.printStackTrace()
            // Clearing the flag lets the next loadConfig call retry.
            loaded = false
            l()
        }

        override fun b() {
            loaded = false
            l()
        }
    }
}
