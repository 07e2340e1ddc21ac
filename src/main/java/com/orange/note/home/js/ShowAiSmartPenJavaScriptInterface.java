/*
 * Handles the page's "showAiSmartPen" request by showing or hiding the pen float window when the
 * host activity is a XiaoChengActivity. It then reports success or failure to the page through
 * onCallback.
 */
package com.orange.note.home.js;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.Keep;

import com.orange.note.home.ui.activity.XiaoChengActivity;
import com.orange.note.jsbridge.AbsJavaScriptInterface;
import com.orange.note.jsbridge.annotation.JsBridgeName;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
@JsBridgeName(name = "showAiSmartPen")
public class ShowAiSmartPenJavaScriptInterface extends AbsJavaScriptInterface {

    @Override
    public void doActionEvent(Activity activity, WebView webView, String data, String cbId) {
        try{
            JSONObject dataJsonObj = new JSONObject(data);
            // The "show" key must be present and boolean-like. Otherwise a JSONException sends a
            // false status instead.
            boolean show = dataJsonObj.getBoolean("show");
            if(activity instanceof XiaoChengActivity){
                ((XiaoChengActivity)activity).updatePenFloatWindow(show);
            }
            // True is reported even when the activity is not a XiaoChengActivity and nothing was
            // changed.
            JSONObject executeStatus = new JSONObject();
            executeStatus.put("status",true);
            executeStatus.put("cbId",cbId);
            onCallback(webView,cbId,executeStatus);
        }catch(JSONException e){
            // Reports status false with the same cbId, so the page still hears back when the
            // request could not be parsed.
            try{
                JSONObject executeStatus = new JSONObject();
                executeStatus.put("status",false);
                executeStatus.put("cbId",cbId);
                onCallback(webView,cbId,executeStatus);
            }catch(JSONException e2){

            }
        }
    }
}
