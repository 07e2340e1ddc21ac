/*
 * Reads and writes every setting as a string through a single routing rule keyed on SHARED.
 * Because the remote value is read first, a non-empty remote value hides whatever was written
 * locally under that key. The typed getters and setters all convert through getString and
 * putString. goToLogin clears AppSettings' cache before routing to the splash screen.
 */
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
    /**
     * These four, together with WIPE_MODE_KEY, make up SHARED. USER_TOKEN and LOGIN_TOKEN name the
     * same AppSettings key, so either constant reaches the same value.
     */
    public static final String IS_LOGIN = AppSettings.IS_LOGIN;
    public static final String USER_TOKEN = AppSettings.LOGIN_TOKEN;
    public static final String USER_NAME = AppSettings.USERNAME;
    public static final String PHONE = AppSettings.MOBILE;
    public static final String FEEDBACK_TIP = "feedback.tip";
    public static final String FEEDBACK_QQ = "feedback.qq";
    public static final String VIP_URL = "vip.url";
    public static final String MATCH_PROBLEM = "matchProblem";
    public static final String ADJUST_SKEW = "adjustSkew";
    public static final String LOGIN_TOKEN = AppSettings.LOGIN_TOKEN;
    public static final String COOKIE_KEY = "cookie_key";
    public static final String WECHAT_BOUND = "wechat_bound";
    public static final String QQ_GROUP_KEY = "qq_group_key";
    public static final String QUESTION_BANK_URL = "question_bank_url";
    public static final String FILTER_CLASS_IDS = "filter_class_ids";
    public static final String FILTER_TAG_IDS = "filter_tag_ids";
    public static final String FILTER_CLASS_NAME = "filter_class_name";
    public static final String KEY_SHOW_ALL_TAGS = "show_all_tags";
    public static final String KEY_MORE_TAG_EXPANDED = "more_tag_expanded";
    public static final String SCHOOL_LEVEL = "school_level";
    public static final String STUDENT_PROBLEM_PAGE = "student_problem_page";
    public static final String AUTH_STATUS = "auth_status";
    public static final String WIPE_MODE_KEY = AppSettings.WIPE_MODE;
    public static final String SHOW_ADJUST_BUTTON = "show_adjust_button";
    /**
     * Several constants are aliases. ADJUST_SKEW_ENABLED equals ADJUST_SKEW, ENABLE_PROBLEM_MATCH
     * equals MATCH_PROBLEM, and KEY_MAX_IMAGE_SIZE equals MAX_IMAGE_SIZE, so each pair reads and
     * writes one entry.
     */
    public static final String ADJUST_SKEW_ENABLED = ADJUST_SKEW;
    public static final String ENABLE_PROBLEM_MATCH = MATCH_PROBLEM;
    public static final String ENABLE_ONLINE_MATCH = "enable_online_match";
    public static final String MAX_IMAGE_SIZE = "max_image_size";
    public static final String KEY_MAX_IMAGE_SIZE = MAX_IMAGE_SIZE;
    public static final String KEY_BLUR_ENABLE = "blur_enable";
    public static final String KEY_BLUR_RADIUS = "blur_radius";
    public static final String BINARY_IMAGE_VALUE = "binary_image_value";

    /**
     * Membership decides the store for both getString and putString. It compares string values, so
     * LOGIN_TOKEN is covered through USER_TOKEN.
     */
    private static final Set<String> SHARED = new HashSet<>(Arrays.asList(IS_LOGIN, USER_TOKEN, USER_NAME, PHONE, WIPE_MODE_KEY));

    public static String getString(String key) {
        if (SHARED.contains(key)) {
            return AppSettings.getString(key);
        }
        String remote = ApolloSettings.INSTANCE.get(key);
        // When the remote value is null or empty, the per-user store answers instead.
        return TextUtils.isEmpty(remote) ? UserInfoSettings.INSTANCE.get(key) : remote;
    }

    public static boolean getBoolean(String key) {
        // Boolean.parseBoolean gives true only for "true" in any letter case. A missing, empty or
        // other value reads as false.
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
        // Stored as "true" or "false", which getBoolean reads back.
        putString(key, String.valueOf(value));
    }

    public static String get(String key) {
        return getString(key);
    }

    public static void put(String key, String value) {
        putString(key, value);
    }

    public static int getInt(String key, int defaultValue) {
        try {
            String v = getString(key);
            // A missing or empty value gives defaultValue. A non-numeric value such as "12a"
            // throws NumberFormatException, which is caught below and also gives defaultValue.
            return TextUtils.isEmpty(v) ? defaultValue : Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static void putInt(String key, int value) {
        putString(key, String.valueOf(value));
    }

    /** The page's address as the server's config gave it. */
    public static String getWebUrl(String page) {
        // The page name itself is the config key, so it goes through the same remote-then-local
        // lookup.
        return getString(page);
    }

    /** Clears the signed-in user's settings and starts again at the splash screen in a new task. */
    public static void goToLogin(int from) {
        AppSettings.clearCache();
        // Routing with no activity context needs FLAG_ACTIVITY_NEW_TASK. FLAG_ACTIVITY_CLEAR_TASK
        // removes the existing activities of that task, so back cannot return to a screen of the
        // old session.
        ARouter.getInstance().build("/home/splash")
                .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .withInt("from", from)
                .navigation();
    }
}
