/*
 * Holds one push platform's credentials, with the platform fixed at construction and the id and
 * secret set afterwards through setters. isConfigured is true only once both are non-empty.
 */
package com.orange.note.push;

import android.text.TextUtils;

class PlatformConfigImpl implements PlatformConfig2 {

    private String appId = null;
    private String appSecret = null;

    private PushPlatform platform;

    PlatformConfigImpl(PushPlatform platform) {
        this.platform = platform;
    }

    @Override
    public PushPlatform getPlatform() {
        return this.platform;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    @Override
    public String getAppId() {
        return this.appId;
    }

    @Override
    public String getAppSecret() {
        return this.appSecret;
    }

    @Override
    public boolean isConfigured() {
        // TextUtils.isEmpty treats null and "" alike, so an id "a" with a null or empty secret
        // reports false.
        return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appSecret);
    }
}
