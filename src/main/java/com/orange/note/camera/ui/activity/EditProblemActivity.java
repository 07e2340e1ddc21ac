/*
 * Screen that hosts the problem-editing H5 page inside the shared web activity base. Its overrides
 * supply the page URL from app settings, a fixed title, and the layout and web view ids. The three
 * public fields receive the intent extras text, type and imgUrl through the route injector.
 */
package com.orange.note.camera.ui.activity;

import android.webkit.WebView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.orange.note.camera.R;
import com.orange.note.common.AppSettings;
import com.orange.note.common.base.BaseWebActivity;

/**
 * 编辑题目的 H5 页面
 */
@Route(path = "/camera/edit_problem")
public class EditProblemActivity extends BaseWebActivity {

    /**
     * The route key is text while the field is editText; the injector matches on the key, so
     * renaming the field alone leaves the extra wired.
     */
    @Autowired(name = "text")
    public String editText;

    @Autowired(name = "type")
    public String problemType;

    @Autowired(name = "imgUrl")
    public String imageUrl;

    @Override
    protected String getWebUrl() {
        // The address is read from app settings on each call, so it can change without touching
        // this class.
        return AppSettings.getString("page.problem.edit.h5.url");
    }

    @Override
    protected boolean isOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    @Override
    public String getTitleText() {
        return "编辑";
    }

    @Override
    public int getWebViewId() {
        return R.id.wv_content;
    }

    @Override
    public int getLayoutId2() {
        return R.layout.camera_activity_web;
    }
}
