/* Stand-in for the Umeng share SDK (not served by any registry): a plain stand-in. No share platform app
 * (WeChat, QQ) is on this device, so every share ends in the listener's onError as the SDK reports it;
 * the last share asked for is kept (UMShareAPI.getLastShare). */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

/** An image to share: a resource id, a URL or path, a bitmap or a file. */
public class UMImage extends BaseMediaObject {
    private final Object source;

    public UMImage(Context context, int resId) { source = resId; }

    public UMImage(Context context, String urlOrPath) { source = urlOrPath; url = urlOrPath; }

    public UMImage(Context context, Bitmap bitmap) { source = bitmap; }

    public UMImage(Context context, File file) { source = file; url = file == null ? null : file.getAbsolutePath(); }

    /** What the image was made from (Integer, String, Bitmap or File). */
    public Object getSource() { return source; }
}
