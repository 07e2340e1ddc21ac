package com.orange.note.common.action

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.orange.note.common.AppSettings
import com.orange.note.common.repository.ApiRepository
import com.orange.note.common.settings.ApolloSettings
import rx.Subscriber
import rx.schedulers.Schedulers

object ConfigLoader {

    @Volatile
    private var loaded = false

    /** then, if given, runs on the main thread once the config's answer (or its error) is back, or at once when nothing is fetched. */
    @JvmOverloads
    @Synchronized
    fun loadConfig(then: Runnable? = null) {
        // The box config follows the config at each start and sign-in; it checks the sign-in itself.
        BoxConfigManager.syncBoxConfig()

        // Without a LOGIN_TOKEN nothing is fetched, and loaded is left as it was.
        if (TextUtils.isEmpty(
                AppSettings.getString(
                    "LOGIN_TOKEN"
                )
            )
        ) {
            then?.run()
            return
        }

        // loaded is set by markLoaded rather than here. It is cleared on error and in the
        // subscriber's onCompleted(), so a later call fetches again.
        if (!loaded) {
            ApiRepository()
                .queryConfigVersion(
                    AppSettings.getString(
                        "configVersion"
                    )
                )
                .doOnCompleted { markLoaded() }
                .observeOn(Schedulers.io())
                .doOnNext { applyConfig(it) }
                .doOnTerminate { then?.let { Handler(Looper.getMainLooper()).post(it) } }
                .subscribe(ConfigSubscriber())
        } else {
            then?.run()
        }
    }

    private fun applyConfig(config: Any) {
        // If the transformed response is not a Map, this throws ClassCastException.
        ApolloSettings.putAll(config as Map<*, *>)
    }

    private fun markLoaded() {
        loaded = true
    }

    class ConfigSubscriber : Subscriber<Any>() {
        override fun onNext(any: Any) {
        }

        override fun onError(e: Throwable) {
            e.printStackTrace()
            // Clearing the flag lets the next loadConfig call retry.
            loaded = false
            unsubscribe()
        }

        override fun onCompleted() {
            loaded = false
            unsubscribe()
        }
    }
}
