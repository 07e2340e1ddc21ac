/* Stand-in for the ACCS connection library under Umeng push (not served by any registry): holds the config. */
package com.taobao.accs;

public class AccsClientConfig {
    private final String appKey;
    private final String appSecret;
    private final String tag;

    private AccsClientConfig(Builder b) {
        appKey = b.appKey;
        appSecret = b.appSecret;
        tag = b.tag;
    }

    public String getAppKey() { return appKey; }

    public String getTag() { return tag; }

    public static class Builder {
        private String appKey;
        private String appSecret;
        private String tag;

        public Builder setAppKey(String appKey) { this.appKey = appKey; return this; }

        public Builder setAppSecret(String appSecret) { this.appSecret = appSecret; return this; }

        public Builder setTag(String tag) { this.tag = tag; return this; }

        public AccsClientConfig build() {
            if (appKey == null || appKey.isEmpty()) throw new IllegalArgumentException("appkey null");
            return new AccsClientConfig(this);
        }
    }
}
