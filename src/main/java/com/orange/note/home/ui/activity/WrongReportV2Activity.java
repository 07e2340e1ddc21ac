package com.orange.note.home.ui.activity;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.orange.note.common.AppSettings;

/**
 * 错题报告 (second form): a report group shown by the server's new share page (setting
 * report.share.new.h5.url) for groupId; reached by the action "wrong.report.v2".
 */
@Route(path = "/wrong/wrong_report_v2")
public class WrongReportV2Activity extends WebActivity {

    @Autowired(name = "groupId")
    int groupId;

    @Override
    protected String getWebUrl() {
        return WrongReportActivity.pageOf(AppSettings.REPORT_SHARE_NEW_H5_URL, "groupId", groupId);
    }

    @Override
    public String getTitleText() {
        return "错题报告";
    }
}
