/*
 * Reads the base64 text from the page's JSON, decodes it to a Bitmap and inserts it into
 * MediaStore's images under a title built from the current time. The page still gets a toast and a
 * reply when its data is not valid JSON, because a parse failure only leaves saved false. The V2
 * interface reuses save for each of its images.
 */
package com.orange.note.home.js;

import android.app.Activity;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.annotation.Keep;

import com.orange.note.common.util.BitmapUtils;
import com.orange.note.common.util.ToastUtils;
import com.orange.note.jsbridge.AbsJavaScriptInterface;
import com.orange.note.jsbridge.annotation.JsBridgeName;

import org.json.JSONException;
import org.json.JSONObject;

/** Saves a picture the page hands over as base64 ("imgBase64") into the phone's album; replies {status}: "0" saved, "1" not. */
@Keep
@JsBridgeName(name = "saveImageToAlbum")
public class SaveImageToAlbumJavaScriptInterface extends AbsJavaScriptInterface {

    @Override
    public void doActionEvent(Activity activity, WebView webView, String data, String callbackId) {
        boolean saved = false;
        try {
            String base64 = new JSONObject(data).optString("imgBase64");
            saved = save(activity, base64);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ToastUtils.showMessage(activity, saved ? "已保存到相册" : "保存失败");
        try {
            onCallback(webView, new JSONObject().put("status", saved ? "0" : "1"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    static boolean save(Activity activity, String base64) {
        if (TextUtils.isEmpty(base64)) {
            return false;
        }
        // Drops a data-URL prefix such as data:image/png;base64, by keeping only what follows the
        // first comma.
        if (base64.contains(",")) {
            base64 = base64.substring(base64.indexOf(',') + 1);
        }
        Bitmap bitmap = BitmapUtils.decodeBase64Bitmap(base64);
        if (bitmap == null) {
            return false;
        }
        // insertImage returns the new item's URI string, or null when the insert failed, so null
        // becomes false.
        return MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap,
                "IMG_" + System.currentTimeMillis(), null) != null;
    }
}
