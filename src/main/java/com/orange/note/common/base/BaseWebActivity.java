/*
 * Runs a web page inside a titled screen and links it to native code. initViews binds an
 * IWebViewHelper whose callbacks supply the WebView and URL, fill an empty title from the page and
 * pass page-finished events on, and native code calls into the page through invokeJsWithJson.
 * takePhoto and pickImages store the request's event id and start a system activity.
 * onActivityResult then turns the returned images into data URLs and posts them on RxBus under
 * that id, while every other result goes to the helper.
 */
package com.orange.note.common.base;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.orange.note.common.help.IWebViewHelper;
import com.orange.note.common.util.FileUtils;
import com.orange.note.jsbridge.event.BusEvent;
import com.orange.note.jsbridge.event.RxBus;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * A titled screen that shows one web page (getWebUrl) in its WebView (getWebViewId), with the JS
 * bridge joined through IWebViewHelper. Pages set the title and buttons through the bridge, ask for
 * photos (takePhoto/pickImages, answered on the bridge bus under the action's event id) and get
 * native events through invokeJsWithJson.
 */
public abstract class BaseWebActivity extends BaseTitleActivity {

    /**
     * A result carrying either code never reaches webViewHelper, so requests the helper starts
     * need other codes.
     */
    private static final int REQUEST_TAKE_PHOTO = 301;
    private static final int REQUEST_PICK_IMAGES = 302;

    protected final IWebViewHelper webViewHelper = new IWebViewHelper();
    protected final Activity mActivity = this;
    /**
     * Event id of the most recent takePhoto or pickImages call; postImages answers under whatever
     * id is here when the result arrives.
     */
    private String imageEventId;
    /**
     * Absolute path of the file the camera was told to write, read back only for a successful
     * REQUEST_TAKE_PHOTO result.
     */
    private String photoPath;

    protected abstract String getWebUrl();

    public abstract int getWebViewId();

    /**
     * Subclasses return true to handle a URL themselves; the bound callback answers false for a
     * null URL without calling this.
     */
    protected boolean isOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        webViewHelper.bind(this, new IWebViewHelper.WebViewCallback() {
            @NonNull
            @Override
            public WebView getWebView() {
                return BaseWebActivity.this.getWebView();
            }

            @NonNull
            @Override
            public String getWebViewUrl() {
                String url = getWebUrl();
                return url == null ? "" : url;
            }

            @Override
            public void onReceivedTitle(@Nullable String title) {
                // A title already set wins; the page's own title only fills an empty one.
                if (TextUtils.isEmpty(getTitleText())) {
                    setTitleText(title);
                }
            }

            @Override
            public boolean isOverrideUrlLoading(@Nullable WebView view, @Nullable String url) {
                return url != null && BaseWebActivity.this.isOverrideUrlLoading(view, url);
            }

            @Override
            public boolean needLoadNow() {
                return true;
            }

            @Override
            public void onPageFinished(@Nullable WebView view, @Nullable String url) {
                onPageLoaded(view, url);
            }
        });
    }

    /** The page has finished loading. */
    protected void onPageLoaded(WebView view, String url) {
    }

    /** Hides the title bar: the page draws its own. */
    public void hideToolbar() {
        setToolbarVisible(false);
    }

    public WebView getWebView() {
        return findViewById(getWebViewId());
    }

    /** Calls window.LeixunJSBridge.methodName(id, json) in the page; id is a JS literal. */
    public void invokeJsWithJson(String methodName, String id, JSONObject json) {
        // Does nothing when the helper has no WebView; post runs loadUrl on the view's UI thread.
        // id is inserted unquoted and json as its toString, so methodName "onEvent", id "'7'" and
        // json {"ok":true} run onEvent('7',{"ok":true}) on the bridge object; a string id must
        // carry its own quotes.
        WebView webView = webViewHelper.getWebView2();
        if (webView != null) {
            webView.post(() -> webView.loadUrl("javascript:window.LeixunJSBridge." + methodName + "(" + id + "," + json + ")"));
        }
    }

    public void takePhoto(String eventId) {
        imageEventId = eventId;
        try {
            // Any failure, from making the file to finding no camera app, posts a failed answer at
            // once.
            File imageFile = FileUtils.newImageFile();
            photoPath = imageFile.getAbsolutePath();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes into this content URI; the authority must match a FileProvider
            // declared for the package, and the grant flags let the camera app open it.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", imageFile));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_TAKE_PHOTO);
        } catch (Exception e) {
            postImages(false, null);
        }
    }

    public void pickImages(int count, String eventId) {
        imageEventId = eventId;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // count only chooses single or multiple selection; the number picked is not capped here.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, count > 1);
        try {
            startActivityForResult(intent, REQUEST_PICK_IMAGES);
        } catch (Exception e) {
            postImages(false, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_TAKE_PHOTO || requestCode == REQUEST_PICK_IMAGES) {
            ArrayList<Uri> uris = new ArrayList<>();
            // The camera leaves its photo in the file, not in data, so the saved path is used; a
            // cancelled capture or pick leaves the list empty.
            if (resultCode == RESULT_OK && requestCode == REQUEST_TAKE_PHOTO) {
                uris.add(Uri.fromFile(new File(photoPath)));
            } else if (resultCode == RESULT_OK && data != null) {
                // Multiple picks arrive as ClipData and a single pick as getData, so ClipData is
                // checked first.
                if (data.getClipData() != null) {
                    for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                        uris.add(data.getClipData().getItemAt(i).getUri());
                    }
                } else if (data.getData() != null) {
                    uris.add(data.getData());
                }
            }
            ArrayList<String> images = new ArrayList<>();
            // Unreadable URIs are dropped: with three picked and one failing, status is true with
            // two images, and it is false only when none convert.
            for (Uri uri : uris) {
                String image = toDataUrl(uri);
                if (image != null) {
                    images.add(image);
                }
            }
            postImages(!images.isEmpty(), images);
            return;
        }
        webViewHelper.onActivityResult(requestCode, resultCode, data);
    }

    private void postImages(boolean status, ArrayList<String> images) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("status", status);
        // Failures pass null, so listeners get a list under imageList in every case, empty on
        // failure.
        bundle.putStringArrayList("imageList", images == null ? new ArrayList<>() : images);
        RxBus.getInstance().post(new BusEvent(imageEventId, bundle));
    }

    /** The image as a base64 data URL that the page can show and upload. */
    private String toDataUrl(Uri uri) {
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // The whole image is held in memory and then grows by about a third as base64: a 3 MB
            // photo becomes about 4 MB of text.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            String type = getContentResolver().getType(uri);
            // image/jpeg is assumed when the resolver reports no type; NO_WRAP keeps the base64
            // free of line breaks.
            return "data:" + (type == null ? "image/jpeg" : type) + ";base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed, which closes the screen, runs only when goBackIfPossible returns
        // true; a false return leaves the screen open.
        if (webViewHelper.goBackIfPossible()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        webViewHelper.release();
        super.onDestroy();
    }
}
