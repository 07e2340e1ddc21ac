/*
 * Downloads a file named by the page, saves it in the app's document directory and opens the
 * system share flow for it. The request is parsed on the calling thread, the download and the
 * write to disk run on the io scheduler inside flatMap, and the result is delivered on the main
 * thread. There the loading indicator is hidden and the page gets status true or false.
 */
package com.orange.note.home.js;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.annotation.Keep;

import com.orange.note.common.base.BaseActivity;
import com.orange.note.common.util.FileShareUtils;
import com.orange.note.common.util.FileUtils;
import com.orange.note.common.util.ToastUtils;
import com.orange.note.home.api2.FileDownloadService;
import com.orange.note.jsbridge.AbsJavaScriptInterface;
import com.orange.note.jsbridge.annotation.JsBridgeName;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@JsBridgeName(name = "downloadFileAndShare")
@Keep
public class DownloadFileAndShareJavaScriptInterface extends AbsJavaScriptInterface {


    @Override
    public void doActionEvent(final Activity activity, final WebView webView, final String originJson, final String eventId) {
        try {
            // Any activity other than a BaseActivity gets no download and no callback.
            if (activity instanceof BaseActivity) {

                JSONObject jsonObject = new JSONObject(originJson);
                final String url = jsonObject.getString("url");
                // fileName is optional; when absent optString returns "" and the name is derived
                // from the url below.
                final String fileName = jsonObject.optString("fileName");
                ((BaseActivity) activity).showLoading();
                // FileDownloadService supplies the response body, which flatMap turns into a saved
                // File.
                addSubscription(new FileDownloadService().downloadFile(url)
                        .subscribeOn(Schedulers.io())
                        .flatMap(new Func1<ResponseBody, Observable<File>>() {
                            @Override
                            public Observable<File> call(ResponseBody responseBody) {
                                try {
                                    // e.g. url "/files/report%20v2.pdf?sig=1": the query is cut at
                                    // "?", and lastIndexOf("/") searches only before it, giving
                                    // "report%20v2.pdf"; without "?" the part after the last slash
                                    // is taken.
                                    String localName = fileName;
                                    if (TextUtils.isEmpty(fileName)) {
                                        if (url.contains("?")) {
                                            localName = url.substring(url.lastIndexOf("/", url.indexOf("?")) + 1, url.indexOf("?"));
                                        } else {
                                            localName = url.substring(url.lastIndexOf("/") + 1);
                                        }
                                    }
                                    // The name is URL-decoded and reduced to its last path
                                    // segment, so "report%20v2.pdf" becomes "report v2.pdf" and
                                    // "a%2Fb.pdf" becomes "b.pdf"; a name supplied in fileName
                                    // goes through the same step.
                                    String docName = new File(URLDecoder.decode(localName, "UTF-8")).getName();
                                    // Names that would point at the directory itself or its parent
                                    // are rejected and end in onError.
                                    if (TextUtils.isEmpty(docName) || ".".equals(docName) || "..".equals(docName)) {
                                        return Observable.error(new IllegalArgumentException("invalid file name"));
                                    }
                                    File docFile = new File(FileUtils.getDocPath(docName));
                                    // Writes the body to the resolved path on the io scheduler
                                    // before the File is emitted.
                                    FileUtils.saveStreamToFile(responseBody.byteStream(), docFile.getAbsolutePath());
                                    return Observable.just(docFile);
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                    return Observable.error(e);
                                }
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<File>() {
                            // Runs on the main thread because of observeOn, so hideLoading and the
                            // share flow happen there.
                            @Override
                            public void onNext(File file) {
                                ((BaseActivity) activity).hideLoading();
                                try {
                                    JSONObject cb = new JSONObject();
                                    cb.put("status", true);
                                    // The reply uses the inherited mCallbackId and carries no
                                    // cbId, unlike most bridges in this package; the share sheet
                                    // opens only after the page has been told.
                                    onCallback(webView, mCallbackId, cb);
                                } catch (JSONException exception) {
                                    exception.printStackTrace();
                                }
                                FileShareUtils.shareFile(activity, file.getAbsolutePath());
                            }

                            // Every error, including the invalid file name one, shows the same
                            // network-error toast and reports status false.
                            @Override
                            public void onError(Throwable throwable) {
                                ((BaseActivity) activity).hideLoading();
                                ToastUtils.showMessage(activity, "网络错误，下载失败。请稍后再试");
                                try {
                                    JSONObject cb = new JSONObject();
                                    cb.put("status", false);
                                    onCallback(webView, mCallbackId, cb);
                                } catch (JSONException exception) {
                                    exception.printStackTrace();
                                }
                            }

                            @Override
                            public void onCompleted() {

                            }
                        })
                );
            }
        } catch (JSONException e) {
            // A request without "url" stops here before the loading indicator is shown, so the
            // page gets no reply.
            e.printStackTrace();
        }

    }


}
