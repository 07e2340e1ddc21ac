/* Stand-in for the Umeng share SDK (not served by any registry): a plain stand-in. No share platform app
 * (WeChat, QQ) is on this device, so every share ends in the listener's onError as the SDK reports it;
 * the last share asked for is kept (UMShareAPI.getLastShare). */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN("wxsession"), WEIXIN_CIRCLE("wxtimeline"), WEIXIN_FAVORITE("wxfavorite"), QQ("qq"), QZONE("qzone"), SINA("sina"), DINGTALK("dingtalk"), MORE("more");

    private final String name;

    SHARE_MEDIA(String name) {
        this.name = name;
    }

    /** The platform's name as the SDK writes it, e.g. "wxsession". */
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name();
    }
}
