package com.orange.note.common;

import com.alibaba.android.arouter.launcher.ARouter;
import com.orange.note.common.settings.UserInfoSettings;

/**
 * The older modules' name for the settings. Keys that AppSettings knows go through AppSettings;
 * the other keys live in the same per-user store, so a logout (AppSettings.clearCache) clears them too.
 */
public final class AppConfig {

    public static final String LOGIN_TOKEN = AppSettings.LOGIN_TOKEN;
    public static final String IS_LOGIN = AppSettings.IS_LOGIN;
    public static final String USER_TOKEN = AppSettings.LOGIN_TOKEN;
    public static final String USER_NAME = AppSettings.USERNAME;
    public static final String PHONE = AppSettings.MOBILE;
    public static final String FEEDBACK_TIP = "feedback_tip";
    public static final String FEEDBACK_QQ = "feedback_qq";
    public static final String VIP_URL = "vip_url";
    public static final String MATCH_PROBLEM = "match_problem";
    public static final String ADJUST_SKEW = "adjust_skew";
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
    public static final String ADJUST_SKEW_ENABLED = ADJUST_SKEW;
    public static final String ENABLE_PROBLEM_MATCH = MATCH_PROBLEM;
    public static final String ENABLE_ONLINE_MATCH = "enable_online_match";
    public static final String MAX_IMAGE_SIZE = "max_image_size";
    public static final String KEY_MAX_IMAGE_SIZE = MAX_IMAGE_SIZE;
    public static final String KEY_BLUR_ENABLE = "blur_enable";
    public static final String KEY_BLUR_RADIUS = "blur_radius";
    public static final String BINARY_IMAGE_VALUE = "binary_image_value";

    private AppConfig() {
    }

    public static String get(String key) {
        try {
            return AppSettings.getString(key);
        } catch (IllegalArgumentException notAppSetting) {
            String v = UserInfoSettings.INSTANCE.get(key);
            return v == null || v.isEmpty() ? null : v;
        }
    }

    public static void put(String key, String value) {
        try {
            AppSettings.putString(key, value);
        } catch (IllegalArgumentException notAppSetting) {
            UserInfoSettings.INSTANCE.put(key, value);
        }
    }

    public static String getString(String key) {
        return get(key);
    }

    public static void putString(String key, String value) {
        put(key, value);
    }

    public static boolean getBoolean(String key) {
        return Boolean.parseBoolean(get(key));
    }

    public static void putBoolean(String key, boolean value) {
        put(key, String.valueOf(value));
    }

    public static int getInt(String key, int defaultValue) {
        try {
            String v = get(key);
            return v == null ? defaultValue : Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static void putInt(String key, int value) {
        put(key, String.valueOf(value));
    }

    /** The page's address as the server's config gave it. */
    public static String getWebUrl(String page) {
        return get(page);
    }

    /** Opens the sign-in screen; type says why (1: signed out by the user). */
    public static void goToLogin(int type) {
        ARouter.getInstance().build("/home/login").withInt("type", type).navigation();
    }
}
