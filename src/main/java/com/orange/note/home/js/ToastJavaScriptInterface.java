/*
 * Shows the page's "msg" text as a native toast through ToastUtils.
 */
package com.orange.note.home.js;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.Keep;

import com.orange.note.common.util.ToastUtils;
import com.orange.note.jsbridge.AbsJavaScriptInterface;
import com.orange.note.jsbridge.annotation.JsBridgeName;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
@JsBridgeName(name = "toast")
public class ToastJavaScriptInterface extends AbsJavaScriptInterface {

    @Override
    public void doActionEvent(final Activity baseActivity, WebView webView, String data, String cbId) {
        try {
            JSONObject dataJsonObj = new JSONObject(data);
            // A missing "msg" throws JSONException, which is printed, and no toast appears. No
            // callback is sent in either case.
            String msg = dataJsonObj.getString("msg");

            ToastUtils.showMessage(baseActivity, msg);
        }catch(JSONException e){
            e.printStackTrace();
        }
    }
}
