/* Stand-in for the Umeng share SDK (not served by any registry): a plain stand-in. No share platform app
 * (WeChat, QQ) is on this device, so every share ends in the listener's onError as the SDK reports it;
 * the last share asked for is kept (UMShareAPI.getLastShare). */
package com.umeng.socialize.media;

/** A WeChat mini program card; the URL is the page shown to older WeChat versions. */
public class UMMin extends BaseMediaObject {
    private String path;
    private String userName;

    public UMMin(String url) { this.url = url; }

    public void setPath(String path) { this.path = path; }

    public String getPath() { return path; }

    public void setUserName(String userName) { this.userName = userName; }

    public String getUserName() { return userName; }
}
