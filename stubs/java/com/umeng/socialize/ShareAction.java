/* Stand-in for the Umeng share SDK (not served by any registry): a plain stand-in. No share platform app
 * (WeChat, QQ) is on this device, so every share ends in the listener's onError as the SDK reports it;
 * the last share asked for is kept (UMShareAPI.getLastShare). */
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseMediaObject;
import com.umeng.socialize.shareboard.ShareBoardConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShareAction {
    private final Activity activity;
    private String text;
    private BaseMediaObject media;
    private final List<SHARE_MEDIA> displayList = new ArrayList<>();
    private SHARE_MEDIA platform;
    private UMShareListener listener;

    public ShareAction(Activity activity) { this.activity = activity; }

    public ShareAction withText(String text) { this.text = text; return this; }

    public ShareAction withMedia(BaseMediaObject media) { this.media = media; return this; }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList.clear();
        if (list != null) displayList.addAll(Arrays.asList(list));
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) { this.platform = platform; return this; }

    public ShareAction setCallback(UMShareListener listener) { this.listener = listener; return this; }

    public String getText() { return text; }

    public BaseMediaObject getMedia() { return media; }

    public List<SHARE_MEDIA> getDisplayList() { return new ArrayList<>(displayList); }

    public SHARE_MEDIA getPlatform() { return platform; }

    /** The board would list displayList; the first platform is the one taken, and its app is not installed. */
    public void open(ShareBoardConfig config) {
        if (platform == null && !displayList.isEmpty()) platform = displayList.get(0);
        share();
    }

    /** Shares to the set platform: its app is not on this device, so the listener gets onError. */
    public void share() {
        UMShareAPI.get(activity).record(this);
        if (listener == null) return;
        SHARE_MEDIA p = platform;
        activity.runOnUiThread(() -> {
            listener.onStart(p);
            listener.onError(p, new Throwable("错误码：2008 错误信息：没有安装应用"));
        });
    }
}
