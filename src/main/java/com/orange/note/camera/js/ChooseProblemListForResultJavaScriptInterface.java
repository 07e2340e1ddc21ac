/*
 * Hands the page's chosen problem list back to the keynote problem selector: when that activity
 * hosts the page, the message's keyProblems array becomes the activity's result and the activity
 * closes.
 */
package com.orange.note.camera.js;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.orange.note.camera.ui.activity.SelectKeynoteProblemActivity;
import com.orange.note.jsbridge.AbsJavaScriptInterface;
import com.orange.note.jsbridge.annotation.JsBridgeName;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@JsBridgeName(name = "chooseProblemListForResult")
public class ChooseProblemListForResultJavaScriptInterface extends AbsJavaScriptInterface {

    @Override
    public void doActionEvent(Activity activity, WebView webView, String msg, String cbId) {
        // Any other host activity is ignored, and this method sends nothing back to the page.
        if (activity instanceof SelectKeynoteProblemActivity) {
            try {
                JSONObject json = new JSONObject(msg);
                // getJSONArray throws if keyProblems is missing or is not an array; the empty
                // catch then leaves the activity open with no result set.
                JSONArray chooseProblemList = json.getJSONArray("keyProblems");
                Intent intent = new Intent();
                // The array travels as its JSON text, so the receiving screen must parse the
                // string again.
                intent.putExtra("keyProblems", chooseProblemList.toString());
                // The result is set before finish so that it is delivered to the caller.
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            } catch (JSONException e) {
            }
        }
    }
}
