package com.orange.note.home.ui.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.orange.note.common.AppSettings;

/**
 * 报告列表: the server's report-list page (setting report.list.h5.url), reached by the action
 * "report.list". What the teacher picks there comes back through the page's own links.
 */
@Route(path = "/home/report_list")
public class ReportListActivity extends WebActivity {

    @Override
    protected String getWebUrl() {
        return AppSettings.getString(AppSettings.REPORT_LIST_H5_URL);
    }

    @Override
    public String getTitleText() {
        return "报告列表";
    }
}
