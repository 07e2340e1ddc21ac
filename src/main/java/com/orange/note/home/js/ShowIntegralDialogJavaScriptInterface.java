/*
 * Opens an IntegralTipsDialog built from the page's request and replies {status: true} through
 * onCallback.
 */
package com.orange.note.home.js;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.Keep;

import com.alibaba.fastjson.JSON;
import com.orange.note.common.http.model.IntegralModel;
import com.orange.note.common.widget.IntegralTipsDialog;
import com.orange.note.jsbridge.AbsJavaScriptInterface;
import com.orange.note.jsbridge.annotation.JsBridgeName;

import org.json.JSONObject;

@Keep
@JsBridgeName(name = "showPointsAlertView")
public class ShowIntegralDialogJavaScriptInterface extends AbsJavaScriptInterface {

    @Override
    public void doActionEvent(Activity activity, final WebView webView, String data, String cbId) {
        try {
            // The whole request string is parsed by fastjson directly into an IntegralModel.
            IntegralTipsDialog integralDlg = new IntegralTipsDialog(activity, JSON.parseObject(data, IntegralModel.class));
            integralDlg.show();
            JSONObject executeStatus = new JSONObject();
            executeStatus.put("status",true);
            onCallback(webView,cbId,executeStatus);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
