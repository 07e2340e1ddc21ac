/*
 * Holds one process-wide Retrofit setup. Callers set the base URL, HTTPS flag, interceptors,
 * client builder and error handler. Then init, or the first buildRetrofit call, builds the
 * Retrofit instance once and caches it. Setter calls made after that build do not change the
 * cached Retrofit or client. The transform classes read the error handler to report and convert
 * stream failures. Retrofit is built with a Gson converter and an RxJava 1 call adapter.
 */
package com.orange.note.net;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

public class RetrofitManager {
    /**
     * volatile so that the double-checked locking in getInstance never hands out a partly
     * constructed object.
     */
    private volatile static RetrofitManager instance;

    /**
     * Stays null until a buildRetrofit call succeeds; after that it is reused unchanged.
     */
    private Retrofit retrofit;
    private String globalBaseUrl;
    private ErrorHandler errorHandler;
    /**
     * Decides which scheme buildBaseUrl forces onto the global URL.
     */
    private boolean https = false;
    private OkHttpClient.Builder clientBuilder;
    private OkHttpClient client;
    private List<Interceptor> interceptors;

    private RetrofitManager() {
    }

    private OkHttpClient.Builder createClientBuilder() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(10, TimeUnit.SECONDS);
        builder.readTimeout(10, TimeUnit.SECONDS);
        builder.writeTimeout(10, TimeUnit.SECONDS);
        return builder;
    }

    private String buildBaseUrl() {
        if (TextUtils.isEmpty(globalBaseUrl)) {
            // 全局url不能为空
            throw new IllegalArgumentException("base url and global base url both are empty");
        } else {
            if (globalBaseUrl.startsWith("http://")) {
                return https ? globalBaseUrl.replaceFirst("http://", "https://") : globalBaseUrl;
            } else if (globalBaseUrl.startsWith("https://")) {
                return https ? globalBaseUrl : globalBaseUrl.replaceFirst("https://", "http://");
            } else {
                throw new IllegalArgumentException("global base url must be start with 'http://' or 'https://'");
            }
        }
    }

    public static RetrofitManager getInstance() {
        if (instance == null) {
            synchronized (RetrofitManager.class) {
                if (instance == null) {
                    instance = new RetrofitManager();
                }
            }
        }
        return instance;
    }

    public void init() {
        buildRetrofit();
    }

    /**
     * synchronized so that concurrent first callers, such as ServiceFactory.create, build only one
     * Retrofit. If buildBaseUrl throws, retrofit stays null and a later call tries again.
     */
    synchronized Retrofit buildRetrofit() {
        if (retrofit == null) {
            Retrofit.Builder builder = new Retrofit.Builder();
            String baseUrl = buildBaseUrl();
            builder.baseUrl(baseUrl);
            // Stores the scheme-adjusted URL back, so globalBaseUrl then shows the scheme actually
            // used.
            globalBaseUrl = baseUrl;

            // A caller-supplied builder is used with its own timeouts; otherwise connect, read and
            // write timeouts default to 10 seconds each.
            if (clientBuilder == null) {
                clientBuilder = createClientBuilder();
            }
            // Interceptors are added to the builder itself in list order, so a supplied builder
            // ends up holding them too.
            if (interceptors != null) {
                for (Interceptor interceptor : interceptors) {
                    clientBuilder.addInterceptor(interceptor);
                }
            }
            client = clientBuilder.build();
            builder.client(client);
            builder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create()).addCallAdapterFactory(RxJavaCallAdapterFactory.create());
            retrofit = builder.build();
        }
        return retrofit;
    }

    public ErrorHandler getErrorHandler() {
        return errorHandler;
    }

    public List<Interceptor> getInterceptors() {
        return interceptors;
    }

    /**
     * Returns null until buildRetrofit has run.
     */
    public OkHttpClient getClient() {
        return client;
    }

    public boolean isHttps() {
        return https;
    }

    /**
     * Only validates the scheme and does not rewrite it. The value takes effect only if set before
     * the first build.
     */
    public void setGlobalBaseUrl(String baseUrl) {
        if (TextUtils.isEmpty(baseUrl)) {
            // 全局url不能为空
            throw new IllegalArgumentException("global base url cannot be empty");
        } else if (!baseUrl.startsWith("http://") && !baseUrl.startsWith("https://")) {
            throw new IllegalArgumentException("global base url must be start with 'http://' or 'https://'");
        }
        // 保存全局url
        globalBaseUrl = baseUrl;
    }

    public void setErrorHandler(ErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }

    public void setHttps(boolean https) {
        this.https = https;
    }

    public void setInterceptors(List<Interceptor> interceptors) {
        this.interceptors = interceptors;
    }

    /**
     * Like the other setters, this matters only before the first build.
     */
    public void setClientBuilder(@NonNull OkHttpClient.Builder clientBuilder) {
        this.clientBuilder = clientBuilder;
    }
}
