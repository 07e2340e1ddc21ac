/* Stand-in for the Umeng share SDK (not served by any registry): a plain stand-in. No share platform app
 * (WeChat, QQ) is on this device, so every share ends in the listener's onError as the SDK reports it;
 * the last share asked for is kept (UMShareAPI.getLastShare). */
package com.umeng.socialize.media;

public class UMWeb extends BaseMediaObject {
    public UMWeb(String url) { this.url = url; }
}
