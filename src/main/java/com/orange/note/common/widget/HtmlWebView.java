/*
 * Shows HTML fragments in a WebView that is set up for display rather than browsing. Every
 * constructor calls setUpSettings, which fixes zoom and layout, turns off file access and installs
 * a client that intercepts requests. Any URL whose scheme is "localhost" is answered with a stream
 * opened on the URI's path. loadHtml stores the raw fragment for getHTML and then wraps it in a
 * template by replacing "$content". onTouchEvent turns short taps into click callbacks, and
 * takeScreenshot draws the captured content into a bitmap.
 */
package com.orange.note.common.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.orange.note.common.AppSettings;

import java.io.File;
import java.io.FileInputStream;

public class HtmlWebView extends WebView {

    private final static String TAG = HtmlWebView.class.getSimpleName();
    private final static String LOCALHOST = "localhost";
    /**
     * The touch-down point, saved on ACTION_DOWN and measured against the ACTION_UP point to tell
     * a tap from a drag.
     */
    private float mDownX;
    private float mDownY;
    private int mTouchSlop;
    /**
     * The fragment last passed to loadHtml, kept before template substitution; loadTemplate does
     * not change it.
     */
    private String html;

    public HtmlWebView(Context context) {
        super(context);
        setUpSettings(context);
    }

    public HtmlWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUpSettings(context);
    }

    public HtmlWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setUpSettings(context);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setUpSettings(Context context) {
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");
        removeJavascriptInterface("searchBoxJavaBridge_");

        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // These settings fix the layout to a single column at 100% text zoom with all zoom
        // disabled, so the page does not rescale with the system font size.
        settings.setUseWideViewPort(false);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setSupportZoom(false);
        settings.setDisplayZoomControls(false);
        settings.setBuiltInZoomControls(false);
        settings.setTextZoom(100);
        settings.setLoadsImagesAutomatically(true);
        // All file access is off here; local images reach the page only through the request
        // interception installed below.
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setSavePassword(false);
        settings.setDefaultTextEncodingName("UTF-8");
        // A cached copy is used whenever one exists, even if it has expired, and the network is
        // used only on a miss.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        this.mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setFocusable(false);

        setLongClickable(false);
        // Returning true consumes every long press, so the WebView's own long-press handling does
        // not start.
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        setWebViewClient(new WebViewClient() {

            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public @Nullable
            WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

                // On API 21 and later the request already carries a Uri, so it goes straight to
                // the local-file check.
                WebResourceResponse response = interceptLocalResource(request.getUrl());
                if (response != null) {
                    return response;
                }

                return super.shouldInterceptRequest(view, request);
            }

            @SuppressWarnings("deprecation")
            @Override
            public @Nullable
            WebResourceResponse shouldInterceptRequest(WebView view, String url) {

                // The older string callback goes through interceptUrl, which handles empty URLs
                // before parsing.
                WebResourceResponse response = interceptUrl(url);
                if (response != null) {
                    return response;
                }

                return super.shouldInterceptRequest(view, url);
            }
        });
    }

    private WebResourceResponse interceptLocalResource(Uri uri) {
        try {
            if (LOCALHOST.equals(uri.getScheme())) {
                String path = uri.getPath();
                File file = new File(path);
                FileInputStream inputStream;
                inputStream = new FileInputStream(file);
                return new WebResourceResponse("image/*", null, inputStream);
            }
        } catch (Exception e) {
            // ignore
        }

        return null;
    }

    private WebResourceResponse interceptUrl(String url) {
        // A null or empty URL returns null early, so Uri.parse never sees it.
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        try {
            return interceptLocalResource(Uri.parse(url));
        } catch (Exception e) {
            // ignore
        }

        return null;
    }

    /**
     * Loads an empty fragment, which loadHtml still wraps in the default template, and resets
     * getHTML to "".
     */
    public void clearHtml() {
        loadHtml("", null);
    }

    /**
     * Returns null while the captured picture has zero width or height. Otherwise the ARGB_8888
     * bitmap costs 4 bytes per pixel, so content of 1080x3000 needs about 13 MB.
     */
    public Bitmap takeScreenshot() {
        Picture picture = capturePicture();
        int width = picture.getWidth();
        int height = picture.getHeight();

        if (width > 0 && height > 0) {
            Bitmap bitmap = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            picture.draw(canvas);
            return bitmap;
        } else {
            return null;
        }
    }

    public String getHTML() {
        return html;
    }


    public void loadTemplate(String template, String[] template_target, String template_replace[]) {
        // Substitution runs only when both arrays are non-null, non-empty and the same length;
        // otherwise the template loads unchanged. Pairs are applied in order, so targets
        // {"$a","$b"} with replacements {"$b","x"} turn "$a" into "x".
        if (template_target != null && template_target.length > 0 && template_replace != null && template_replace.length > 0 && template_target.length == template_replace.length) {
            for (int i = 0; i < template_target.length; i++) {
                template = template.replace(template_target[i], template_replace[i]);
            }
        }
        try {
            // API 18 and below use loadData; later versions use loadDataWithBaseURL with a null
            // base. Any exception falls back to loadData.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                loadData(template, "text/html; charset=UTF-8", null);
            } else {
                loadDataWithBaseURL(null, template, "text/html; charset=UTF-8", null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            loadData(template, "text/html; charset=UTF-8", null);
        }
    }

    public void loadHtml(String htmlString, String templateString) {
        // A null fragment is stored and loaded as "", so getHTML never returns null after a call
        // to this method.
        if (htmlString == null) {
            htmlString = "";
        }
        this.html = htmlString;

        // An empty template falls back to the "problem.html.template.v2" setting. If the chosen
        // template lacks "$content", the bare fragment is loaded. Otherwise every "$content" is
        // replaced, so "<body>$content</body>" with "<p>1</p>" becomes "<body><p>1</p></body>".
        if (TextUtils.isEmpty(templateString)) {
            templateString = AppSettings.getString("problem.html.template.v2");
        }
        if (!TextUtils.isEmpty(templateString) && templateString.contains("$content")) {
            htmlString = templateString.replace("$content", htmlString);
        }

        try {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                loadData(htmlString, "text/html; charset=UTF-8", null);
            } else {
                loadDataWithBaseURL(null, htmlString, "text/html; charset=UTF-8", null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            loadData(htmlString, "text/html; charset=UTF-8", null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                float upX = event.getX();
                float upY = event.getY();
                // Euclidean distance between the down and up points: down at (10,10) and up at
                // (13,14) give 5, which counts as a tap when mTouchSlop is above 5.
                double slop = Math.sqrt(Math.pow(Math.abs(upX - mDownX), 2) + Math.pow(Math.abs(upY - mDownY), 2));
                if (slop < mTouchSlop) {
                    // A tap with a click listener fires it and consumes the event. A tap without
                    // one returns false without calling super. Drags past the slop and all other
                    // actions go to the WebView.
                    if (hasOnClickListeners()) {
                        callOnClick();
                        return true;
                    }

                    return false;
                }
        }

        return super.onTouchEvent(event);
    }

    /**
     * Always uses the default template, because the template argument is null.
     */
    public void setHTML(String html) {
        loadHtml(html, null);
    }

}
