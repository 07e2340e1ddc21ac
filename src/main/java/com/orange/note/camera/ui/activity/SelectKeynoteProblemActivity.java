/*
 * Screen that shows the H5 page for picking key problems inside the shared web activity base. Its
 * URL comes from app settings, and its title is fixed. Its two string fields hold the filter and
 * the chosen problems passed in through route extras.
 */
package com.orange.note.camera.ui.activity;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.orange.note.camera.R;
import com.orange.note.common.AppSettings;
import com.orange.note.common.base.BaseWebActivity;

/**
 * 选择重点题目的 H5 页面
 */
@Route(path = "/camera/keynote_problem")
public class SelectKeynoteProblemActivity extends BaseWebActivity {
    /**
     * With no name given, the route key is the field name filterParams itself, which matches what
     * the injector reads.
     */
    @Autowired
    public String filterParams;

    @Autowired
    public String keyProblems;

    @Nullable
    @Override
    protected String getWebUrl() {
        return AppSettings.getString("page.problem.list.for.choose.h5.url");
    }

    @Nullable
    @Override
    public String getTitleText() {
        return "错题合集";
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
