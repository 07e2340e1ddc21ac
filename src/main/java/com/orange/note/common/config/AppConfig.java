/*
 * String and long constants: values named for the app, WeChat, QQ and analytics ids, a cipher key
 * and an encoded config, plus size and time units.
 */
package com.orange.note.common.config;

/**
 * The class is final and holds only static fields, so it is used through its constants, never
 * subclassed or filled at runtime.
 */
public final class AppConfig {

    public final static String PRIMARY_APP_ID = "YOUR_APP_ID";
    public final static String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    public final static String WECHAT_APP_SECRET = "YOUR_WECHAT_APP_SECRET";

    public final static String QQ_APP_ID = "YOUR_QQ_APP_ID";

    public final static String CIPHER_KEY = "YOUR_CIPHER_KEY";

    public final static String ANALYTICS_APP_KEY = "YOUR_ANALYTICS_APP_KEY";

    public final static String ENCODED_CONFIG = "GHNx5dtYsmExDEFKlwPiJCLGXnfJSBHjFGmrkQBeQtt29ARAMncSsq1p/62Yzo9SsLbFCeRWVJe9/0vaiLfOnFZ7r5A/q26+WsV5W3XpM7FAcXVdlEHr9Kar1b/xQTbbTjyewhO8mVJIFHLXKOb5SbCE59NICghZVB1khSspKffAy7sqkOp60zpRw+FoWzdHTe80AJO6BmxMiFeJJ/MoIHbi9H8NNefYGxwixJaduimqUsyNDZYK6ejlXQRAGPnyCXrbn7tERFpxp0nISaqzrGgP2E0bBToOLxbqWcGVu40oHSv7dD+sjw==";
    /**
     * 1024 × 1024 = 1,048,576; the L suffixes keep the product in long arithmetic.
     */
    public static final long ONE_MEGABYTE = 1024L * 1024L;
    /**
     * 1000 × 60 × 60 × 24 = 86,400,000 milliseconds, kept in long so multiplying further, e.g. by
     * 30 days, does not overflow int.
     */
    public static final long ONE_DAY_MILLIS = 1000L * 60L * 60L * 24L;
}
