package com.orange.note.common;

import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.orange.note.common.settings.ApolloSettings;
import com.orange.note.common.settings.UserInfoSettings;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The older settings API. The login keys are those of AppSettings; other keys are read from the
 * remote config first, then from the per-user store, where they are written.
 */
public class AppConfig {
    public static final String IS_LOGIN = AppSettings.IS_LOGIN;
    public static final String USER_TOKEN = AppSettings.LOGIN_TOKEN;
    public static final String USER_NAME = AppSettings.USERNAME;
    public static final String PHONE = AppSettings.MOBILE;
    public static final String FEEDBACK_TIP = "feedback.tip";
    public static final String FEEDBACK_QQ = "feedback.qq";
    public static final String VIP_URL = "vip.url";
    public static final String MATCH_PROBLEM = "matchProblem";
    public static final String ADJUST_SKEW = "adjustSkew";

    private static final Set<String> SHARED = new HashSet<>(Arrays.asList(IS_LOGIN, USER_TOKEN, USER_NAME, PHONE));

    public static String getString(String key) {
        if (SHARED.contains(key)) {
            return AppSettings.getString(key);
        }
        String remote = ApolloSettings.INSTANCE.get(key);
        return TextUtils.isEmpty(remote) ? UserInfoSettings.INSTANCE.get(key) : remote;
    }

    public static boolean getBoolean(String key) {
        return Boolean.parseBoolean(getString(key));
    }

    public static void putString(String key, String value) {
        if (SHARED.contains(key)) {
            AppSettings.putString(key, value);
        } else {
            UserInfoSettings.INSTANCE.put(key, value);
        }
    }

    public static void putBoolean(String key, boolean value) {
        putString(key, String.valueOf(value));
    }

    /** Clears the signed-in user's settings and starts again at the splash screen in a new task. */
    public static void goToLogin(int from) {
        AppSettings.clearCache();
        ARouter.getInstance().build("/home/splash")
                .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .withInt("from", from)
                .navigation();
    }
}
