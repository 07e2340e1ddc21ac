package com.orange.note.common.net.interceptor;

import android.text.TextUtils;

import com.orange.note.common.AppSettings;
import com.orange.note.common.BaseApp;
import com.orange.note.common.util.DeviceInfo;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sets the common headers that SignInterceptor signs (os, model, v, device, t), in the form the
 * JS sign action uses, and sends the stored login token back as the Cookie header.
 */
public class CommonHeaderInterceptor implements Interceptor {
    private String androidId;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder()
                .header("os", "Android/" + DeviceInfo.getOsVersion())
                .header("model", DeviceInfo.getModel())
                .header("v", DeviceInfo.getTrimmedVersionName())
                .header("device", AppSettings.getBoolean(AppSettings.ALREADY_READ_PRIVACY) ? getAndroidId() : "")
                .header("t", String.valueOf(System.currentTimeMillis()));
        String token = AppSettings.getStringOrDefault(AppSettings.LOGIN_TOKEN, "");
        if (!TextUtils.isEmpty(token)) {
            builder.header("Cookie", token);
        }
        return chain.proceed(builder.build());
    }

    private String getAndroidId() {
        if (TextUtils.isEmpty(androidId)) {
            androidId = DeviceInfo.getAndroidId(BaseApp.getInstance());
        }
        return androidId;
    }
}
