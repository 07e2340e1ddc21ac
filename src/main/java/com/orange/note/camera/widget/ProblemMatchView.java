/*
 * A frame layout that inflates a web view and an aspect-ratio image view, and exposes both to
 * callers. Its web view client forwards each onPageFinished callback to an optional
 * OnHtmlCompleteListener, which can be set at any time because the field is read only when a page
 * finishes.
 */
package com.orange.note.camera.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.orange.note.camera.CameraRes;
import com.orange.note.widget.AspectRatioImageView;
import com.orange.note.common.widget.HtmlWebView;

public class ProblemMatchView extends FrameLayout {

    private HtmlWebView htmlWebView;
    private AspectRatioImageView aspectRateImageView;
    private OnHtmlCompleteListener onCompleteListener;

    public ProblemMatchView(Context context) {
        this(context, null);
    }

    public ProblemMatchView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProblemMatchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Attaching to this layout makes the returned view the layout itself, so both children are
        // looked up inside it.
        View view = LayoutInflater.from(getContext()).inflate(CameraRes.LayoutRes.camera_view_problem_match, this, true);
        htmlWebView = view.findViewById(CameraRes.IdRes.webView);
        aspectRateImageView = view.findViewById(CameraRes.IdRes.aiv_original_problem);
        htmlWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Without a listener, a finished page is ignored; the listener fires each time
                // WebView reports a page finished.
                if (onCompleteListener != null) {
                    onCompleteListener.onHtmlComplete();
                }
            }
        });
    }

    public void setOnHTMLCompleteListener(OnHtmlCompleteListener onCompleteListener) {
        this.onCompleteListener = onCompleteListener;
    }

    public HtmlWebView getHtmlWebView() {
        return htmlWebView;
    }

    public AspectRatioImageView getAspectRateImageView() {
        return aspectRateImageView;
    }

    /**
     * Called on each finished page load of the embedded web view.
     */
    public interface OnHtmlCompleteListener {
        void onHtmlComplete();
    }
}
