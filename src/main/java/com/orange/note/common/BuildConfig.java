package com.orange.note.common;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.orange.note.common";
  public static final String BUILD_TYPE = "release";
  public static final String SERVER_URL = "https://203.0.113.10";
  public static final String API_HOST = "api.service.example";
  public static final String SERVER_IP = "203.0.113.10";
  public static final boolean ENABLE_LOGGING = false;
}
