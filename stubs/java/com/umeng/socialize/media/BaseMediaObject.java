/* Stand-in for the Umeng share SDK (not served by any registry): a plain stand-in. No share platform app
 * (WeChat, QQ) is on this device, so every share ends in the listener's onError as the SDK reports it;
 * the last share asked for is kept (UMShareAPI.getLastShare). */
package com.umeng.socialize.media;

public abstract class BaseMediaObject {
    protected String url;
    protected String title;
    protected String description;
    protected UMImage thumb;

    public void setTitle(String title) { this.title = title; }

    public String getTitle() { return title; }

    public void setDescription(String description) { this.description = description; }

    public String getDescription() { return description; }

    public void setThumb(UMImage thumb) { this.thumb = thumb; }

    public UMImage getThumbImage() { return thumb; }

    public String toUrl() { return url; }
}
