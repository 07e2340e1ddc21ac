/*
 * Read-only view of one push platform's credentials: its platform, app id, app secret and whether
 * both are set.
 */
package com.orange.note.push;

interface PlatformConfig2 {

    PushPlatform getPlatform();

    String getAppId();

    String getAppSecret();

    boolean isConfigured();
}
