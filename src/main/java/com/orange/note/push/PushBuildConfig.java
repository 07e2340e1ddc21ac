/*
 * Compile-time constants for this module: a release build with debug off, and its package name.
 */
package com.orange.note.push;

public final class PushBuildConfig {

    public static final boolean DEBUG = false;

    public static final String BUILD_TYPE = "release";

    public static final String PACKAGE_NAME = "com.orange.note.push";

}
