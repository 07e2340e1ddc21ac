package com.orange.note.home.ui.activity;

import android.net.Uri;
import android.webkit.WebView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.orange.note.common.AppSettings;
import com.orange.note.common.action.ActionDispatcher;
import com.orange.note.common.base.BaseWebActivity;
import com.orange.note.home.R;

import org.json.JSONObject;

@Route(path = "/home/home_web")
public class WebActivity extends BaseWebActivity {

    @Autowired(name = "url")
    String pageUrl;
    @Autowired(name = "title")
    String pageTitle;

    @Override
    protected String getWebUrl() {
        return pageUrl;
    }

    @Override
    public int getWebViewId() {
        return R.id.wv_content;
    }

    @Override
    protected boolean isOverrideUrlLoading(WebView view, String url) {
        // The whitelist is re-read from settings on every link, so changes apply without reopening
        // the page.
        String hostWhiteListString = AppSettings.getString("host_white_list");
        String[] hostWhiteList = null;
        if (hostWhiteListString != null) {
            hostWhiteList = hostWhiteListString.split(",");
        }
        if (url.startsWith("mqqapi")) {
            return true;
        } else if (url.startsWith("orangenote://")) {
            Uri uri = Uri.parse(url);
            if ("action".equals(uri.getHost())) {
                ActionDispatcher.executeJson(this, uri.getQueryParameter("value"));
            }
            finish();
            return true;
        } else if (url.startsWith("http")) {
            boolean passHostWhiteList = true;
            // With no whitelist setting, every http host passes. Otherwise each trimmed entry is
            // tried as an exact match and then as a regex; for example, entries "a.com,
            // .*\.b\.com" let "x.b.com" through on the second entry.
            if (hostWhiteList != null && hostWhiteList.length > 0) {
                passHostWhiteList = false;
                String host = Uri.parse(url).getHost();
                for (String hostPattern : hostWhiteList) {
                    hostPattern = hostPattern.trim();
                    // 完全匹配或者正则匹配
                    if (host.equals(hostPattern) || host.matches(hostPattern)) {
                        passHostWhiteList = true;
                        break;
                    }
                }
            }
            return !passHostWhiteList;
        }
        return false;
    }

    @Override
    public String getTitleText() {
        return pageTitle;
    }

    /**
     * Set in onStop rather than onPause, so only a fully hidden screen triggers the notification
     * on return, not something briefly covering it.
     */
    private boolean pausedInBackground = false;

    @Override
    protected void onResume() {
        super.onResume();
        // 进入后台后重新返回后唤起H5的生命周期
        if (pausedInBackground) {
            pausedInBackground = false;
            JSONObject result = new JSONObject();
            try {
                result.put("status", "1");
                // The page receives "lifecycle" with {"status":"1"}; failures are only printed so
                // that resuming is not interrupted.
                invokeJsWithJson("native2H5", "\"lifecycle\"", result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        pausedInBackground = true;
    }

    @Override
    public int getLayoutId2() {
        return R.layout.home_activity_web;
    }
}
