/* Stand-in for the Umeng share SDK (not served by any registry): a plain stand-in. No share platform app
 * (WeChat, QQ) is on this device, so every share ends in the listener's onError as the SDK reports it;
 * the last share asked for is kept (UMShareAPI.getLastShare). */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMShareListener {
    void onStart(SHARE_MEDIA platform);

    void onResult(SHARE_MEDIA platform);

    void onError(SHARE_MEDIA platform, Throwable t);

    void onCancel(SHARE_MEDIA platform);
}
