/*
 * Handles inputDialog by reading a dialog description from the params, building an EditText capped
 * at its maxLength, and showing it in a dialog with the given title and button labels. Confirming
 * with non-empty text replies with status true and the text. The cancel button, cancelling the
 * dialog, or malformed params reply with status false and no value. Confirming with empty text
 * only shows a toast and sends no reply.
 */
package com.orange.note.problem.js;

import android.app.Dialog;
import android.content.DialogInterface;
import androidx.annotation.Keep;
import androidx.appcompat.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.EditText;

import com.orange.note.common.util.DialogUtils;
import com.orange.note.common.util.ToastUtils;
import com.orange.note.jsbridge.JsBridgeHandler;
import com.orange.note.jsbridge.annotation.JsAction;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
@JsAction(value = "inputDialog")
public class InputDialogJavaScriptInterface extends JsBridgeHandler {

    @Override
    public void doActionEvent(final AppCompatActivity activity, final WebView view, String params, final String callbackId) {
        try {
            JSONObject param = new JSONObject(params);
            // The dialog field is read as text and parsed again; title, okTitle, cancelTitle and
            // maxLength must all be present, or the catch below replies false.
            JSONObject dialog = new JSONObject(param.getString("dialog"));

            final EditText input = new EditText(activity);
            // LengthFilter stops input beyond maxLength characters; e.g. with maxLength 20, a
            // pasted 25-character name is cut to its first 20.
            InputFilter[] filters = {new InputFilter.LengthFilter(dialog.getInt("maxLength"))};
            input.setFilters(filters);
            Dialog dialogInput = DialogUtils.createViewDialog(activity, input, dialog.getString("title"), dialog.getString("okTitle"),
                    dialog.getString("cancelTitle"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String value = input.getText().toString();
                            if (TextUtils.isEmpty(value)) {
                                // An empty value sends nothing to the page, so it keeps waiting
                                // until a later confirm or cancel.
                                ToastUtils.show(activity, "试卷名称不能为空");
                            } else {
                                // Replies to mCallbackId as read when the button is pressed,
                                // whereas the JSONException path uses the callbackId parameter.
                                callbackToH5(view, mCallbackId, value, true);
                            }
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callbackToH5(view, mCallbackId, null, false);
                        }
                    }, true);
            // Cancelling the dialog also replies false, so dismissing it this way still answers
            // the page.
            dialogInput.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    callbackToH5(view, mCallbackId, null, false);
                }
            });
            dialogInput.show();
        } catch (JSONException e) {
            e.printStackTrace();
            callbackToH5(view, callbackId, null, false);
        }
    }

    private void callbackToH5(WebView webView, String cbId, String value, boolean jsSuccess) {
        try {
            JSONObject result = new JSONObject();
            result.put("status", jsSuccess);
            // JSONObject.put with a null value removes the key, so failure replies carry only
            // status.
            result.put("value", value);
            onCallback(webView, cbId, result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
