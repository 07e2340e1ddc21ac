/*
 * Opens a RecordMethodDialog on the host activity and replies {status: true} to the page through
 * onCallback. The request data is not read.
 */
package com.orange.note.home.js;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.Keep;

import com.orange.note.home.widget.RecordMethodDialog;
import com.orange.note.jsbridge.AbsJavaScriptInterface;
import com.orange.note.jsbridge.annotation.JsBridgeName;

import org.json.JSONObject;

@Keep
@JsBridgeName(name = "showRecordQuesDialog")
public class ShowRecordQuesDialogJavaScriptInterface extends AbsJavaScriptInterface {

    @Override
    public void doActionEvent(Activity activity, final WebView webView, String data, String cbId) {
        try {
            RecordMethodDialog recordMethodDialog = new RecordMethodDialog(activity);
            recordMethodDialog.show();
            JSONObject executeStatus = new JSONObject();
            executeStatus.put("status",true);
            onCallback(webView,cbId,executeStatus);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
