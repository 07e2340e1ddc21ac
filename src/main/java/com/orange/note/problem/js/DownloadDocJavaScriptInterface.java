/*
 * Handles the page's pollingAndDownload request: it reads a fileKey from the JSON params, shows a
 * loading indicator and asks ProblemListVM to start polling for that key. The first request also
 * obtains the activity-scoped ProblemListVM and observes its downloadResult. Each result hides the
 * loading indicator, then either toasts the error and reports false, or opens the downloaded file
 * and reports whether opening worked. The init flag keeps the observer from being attached more
 * than once, so one observer serves every later request.
 */
package com.orange.note.problem.js;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.webkit.WebView;

import com.orange.note.common.arch.Resource;
import com.orange.note.common.base.BaseActivity;
import com.orange.note.common.util.FileUtils;
import com.orange.note.common.util.ToastUtils;
import com.orange.note.jsbridge.JsBridgeHandler;
import com.orange.note.jsbridge.annotation.JsAction;
import com.orange.note.problem.vm.ProblemListVM;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
@JsAction(value = "pollingAndDownload")
public class DownloadDocJavaScriptInterface extends JsBridgeHandler {

    /**
     * Activity-scoped view model obtained once in initVM; its downloadResult LiveData carries the
     * outcome of polling.
     */
    private ProblemListVM problemListVM;
    private volatile boolean init = false;

    @Override
    public void doActionEvent(AppCompatActivity activity, WebView view, String params, String callbackId) {
        try {
            // Must run first so problemListVM is non-null by the time startPolling is called
            // below.
            initVM(activity, view);

            JSONObject param = new JSONObject(params);
            // A missing fileKey throws JSONException before the loading indicator is shown, and no
            // callback is sent.
            String fileKey = param.getString("fileKey");

            ((BaseActivity) activity).showLoading();
            problemListVM.startPolling(fileKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @NonNull
    private void initVM(final AppCompatActivity activity, final WebView view) {
        if (!init) {
            init = true;
            problemListVM = ViewModelProviders.of(activity).get(ProblemListVM.class);
            problemListVM.downloadResult.observe(activity, new Observer<Resource<String>>() {
                @Override
                public void onChanged(@Nullable Resource<String> stringResource) {
                    handleResult(stringResource);
                }

                // A null resource only hides the loading indicator, so the page gets no callback
                // in that case.
                public void handleResult(@Nullable Resource<String> response) {
                    ((BaseActivity) activity).hideLoading();
                    if (response != null) {
                        Throwable error = response.getError();
                        if (error != null) {
                            ToastUtils.show(activity, error.getMessage());
                            // Replies to mCallbackId as it stands when the result arrives, not to
                            // the callbackId passed to doActionEvent.
                            callbackToH5(view, mCallbackId, false);
                        } else {
                            // Open the downloaded file and report whether that worked
                            boolean opened = FileUtils.openFile(activity, response.getData());
                            callbackToH5(view, mCallbackId, opened);
                        }
                    }
                }
            });
        }
    }

    private void callbackToH5(WebView webView, String cbId, boolean jsSuccess) {
        try {
            JSONObject result = new JSONObject();
            result.put("status", jsSuccess);
            onCallback(webView, cbId, result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
