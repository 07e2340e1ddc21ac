/*
 * Reports every network error to Bugly. For an ApiException whose errCode is 504, it also clears
 * the user settings and restarts at the splash route. convertError wraps timeouts, connection
 * failures and other I/O or Retrofit HTTP failures in an IOException with a retry-later message,
 * keeping the original as the cause.
 */
package com.orange.note.common;

import android.content.Intent;

import com.alibaba.android.arouter.launcher.ARouter;
import com.orange.note.net.ErrorHandler;
import com.orange.note.net.exception.ApiException;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

class NetworkErrorHandler implements ErrorHandler {
    private static final String TAG = "h";

    private static final int GATEWAY_TIMEOUT_CODE = 504;

    private void redirectOnGatewayTimeout(ApiException e) {
        // FLAG_ACTIVITY_NEW_TASK together with FLAG_ACTIVITY_CLEAR_TASK drops the existing
        // activity stack, so the splash screen starts fresh.
        if (e.errCode == GATEWAY_TIMEOUT_CODE) {
            AppSettings.clearCache();
            ARouter.getInstance()
                    .build("/home/splash")
                    .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .navigation();
        }
    }

    @Override
    public void onError(Throwable e) {
        CrashReport.postCatchedException(e);

        if (e instanceof ApiException) {
            redirectOnGatewayTimeout((ApiException) e);
        }
    }

    @Override
    public Throwable convertError(Throwable e) {
        // SocketTimeoutException and ConnectException are themselves IOExceptions, so they must be
        // tested before the general check or they would get the generic message.
        if (e instanceof SocketTimeoutException) {
            return new IOException("网络超时，请稍后再试", e);
        }

        if (e instanceof ConnectException) {
            return new IOException("网络连接失败，请稍后再试", e);
        }

        if (e instanceof IOException || e instanceof retrofit2.HttpException) {
            return new IOException("网络错误，请稍后再试", e);
        }

        return e;
    }
}
