package com.orange.note.home;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.orange.note.home";
  public static final String BUILD_TYPE = "release";
  public static final boolean ENABLE_DEBUG_TOOLS = false;
}
