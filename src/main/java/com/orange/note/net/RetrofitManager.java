package com.orange.note.net;

import android.text.TextUtils;

import androidx.annotation.m0;

import java.util.List;
import java.util.concurrent.TimeUnit;

import m.c0;
import m.f0;

import p.u;
import p.z.a.i_2;

public class RetrofitManager {
    /**
     * volatile is needed for the double-checked locking in getInstance to publish a fully built
     * instance.
     */
    private volatile static RetrofitManager instance;

    private u retrofit;
    private String globalBaseUrl;
    private ErrorHandler errorHandler;
    private boolean https = false;
    private f0.b_2 clientBuilder;
    private f0 client;
    private List<c0> interceptors;

    private RetrofitManager() {
    }

    /**
     * Used only when no builder was given through setClientBuilder; each of the three settings
     * gets 10 seconds.
     */
    private f0.b_2 createClientBuilder() {
        f0.b_2 builder = new f0.b_2();
        builder.i(10, TimeUnit.SECONDS);
        builder.C(10, TimeUnit.SECONDS);
        builder.I(10, TimeUnit.SECONDS);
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
        // The second null check inside the lock stops two threads that both passed the first check
        // from each creating an instance.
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
     * Built once and cached; changes to base URL, https, interceptors or client builder made after
     * the first call have no effect.
     */
    u buildRetrofit() {
        if (retrofit == null) {
            u.b_2 builder = new u.b_2();
            String baseUrl = buildBaseUrl();
            builder.c(baseUrl);
            // The scheme-adjusted URL is stored back as the global URL.
            globalBaseUrl = baseUrl;

            if (clientBuilder == null) {
                clientBuilder = createClientBuilder();
            }
            if (interceptors != null) {
                for (c0 interceptor : interceptors) {
                    // Interceptors are added to the builder in list order.
                    clientBuilder.a(interceptor);
                }
            }
            client = clientBuilder.d();
            builder.j(client);
            builder.b(p.a0.a.a_2.a()).a(i_2.d());
            retrofit = builder.f();
        }
        return retrofit;
    }

    public ErrorHandler getErrorHandler() {
        return errorHandler;
    }

    public List<c0> getInterceptors() {
        return interceptors;
    }

    public f0 getClient() {
        return client;
    }

    public boolean isHttps() {
        return https;
    }

    /**
     * Only the prefix is checked here; the scheme may still be switched at build time to match the
     * https flag.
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

    public void setInterceptors(List<c0> interceptors) {
        // The list is stored by reference, not copied.
        this.interceptors = interceptors;
    }

    public void setClientBuilder(@m0 f0.b_2 clientBuilder) {
        // Must be called before the first build to take effect.
        this.clientBuilder = clientBuilder;
    }
}
