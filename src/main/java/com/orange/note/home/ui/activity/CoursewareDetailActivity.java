/*
 * Shows the paper-detail web page for one courseware id. getWebUrl takes the page address stored
 * in app settings and adds the id as a query parameter. The layout, web view id and title are
 * fixed.
 */
package com.orange.note.home.ui.activity;

import android.net.Uri;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.orange.note.common.AppSettings;
import com.orange.note.common.base.BaseWebActivity;
import com.orange.note.home.R;

/**
 * A paper's details (/home/courseware_detail, from the paper lists and the page action
 * "paper.detail"): the paper page (setting page.test.paper.detail.h5.url) for the paper (courseware) id.
 */
@Route(path = "/home/courseware_detail")
public class CoursewareDetailActivity extends BaseWebActivity {

    @Autowired
    int coursewareId;

    @Override
    protected String getWebUrl() {
        String page = AppSettings.getString(AppSettings.TEST_PAPER_DETAIL_H5_URL);
        // With no address stored, null is returned instead of parsing a null string.
        if (page == null) {
            return null;
        }
        Uri.Builder url = Uri.parse(page).buildUpon();
        // The parameter is added after any query the stored address already has, so a page ending
        // in ?a=1 becomes ?a=1&coursewareId=5. The id is 0 when the route did not pass one.
        url.appendQueryParameter("coursewareId", String.valueOf(coursewareId));
        return url.build().toString();
    }

    @Override
    public int getWebViewId() {
        return R.id.wv_content;
    }

    @Override
    public String getTitleText() {
        return "试卷详情";
    }

    @Override
    public int getLayoutId2() {
        return R.layout.home_activity_web;
    }
}
