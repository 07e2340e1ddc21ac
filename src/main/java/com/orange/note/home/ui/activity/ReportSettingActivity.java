package com.orange.note.home.ui.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.orange.note.common.AppSettings;

/**
 * 报告设置: the server's report-setting page (setting report.setting.h5.url), reached by the
 * action "report.setting".
 */
@Route(path = "/home/report_setting")
public class ReportSettingActivity extends WebActivity {

    @Override
    protected String getWebUrl() {
        return AppSettings.getString(AppSettings.REPORT_SETTING_H5_URL);
    }

    @Override
    public String getTitleText() {
        return "报告设置";
    }
}
