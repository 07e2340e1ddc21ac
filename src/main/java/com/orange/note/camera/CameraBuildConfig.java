/*
 * Fixed build settings for the camera package: a release build with debugging and logging switched
 * off.
 */
package com.orange.note.camera;

public final class CameraBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.orange.note.camera";
  public static final String BUILD_TYPE = "release";
  public static final boolean LOG_ENABLED = false;
}
