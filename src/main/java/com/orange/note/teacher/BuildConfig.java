package com.orange.note.teacher;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.orange.note.teacher";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 437;
  public static final String VERSION_NAME = "9.164";
}
