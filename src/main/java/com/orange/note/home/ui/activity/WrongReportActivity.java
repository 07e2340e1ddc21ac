package com.orange.note.home.ui.activity;

import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.orange.note.common.AppSettings;

/**
 * 错题报告: one report made from a selection of wrong questions, shown (and shared) by the server's
 * report page (setting report.share.h5.url) for reportId; reached by the action "report.share".
 */
@Route(path = "/wrong/wrong_report")
public class WrongReportActivity extends WebActivity {

    @Autowired(name = "reportId")
    int reportId;

    /** The page of [key] = [id] under the configured address; none when it is not configured. */
    static String pageOf(String settingKey, String key, int id) {
        String base = AppSettings.getString(settingKey);
        return TextUtils.isEmpty(base) ? null
                : Uri.parse(base).buildUpon().appendQueryParameter(key, String.valueOf(id)).build().toString();
    }

    @Override
    protected String getWebUrl() {
        return pageOf(AppSettings.REPORT_SHARE_H5_URL, "reportId", reportId);
    }

    @Override
    public String getTitleText() {
        return "错题报告";
    }
}
