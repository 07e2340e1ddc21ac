/*
 * Shows the app version and the upgrade status on the about page, which is reached by the route
 * "/mine/about". The layout and title come from the two getters. initView asks Bugly's Beta for
 * upgrade info and only makes the update row clickable when that info exists.
 */
package com.orange.note.mine.ui.activity;

import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.orange.note.common.base.BaseActivity2;
import com.orange.note.common.util.AppInfo;
import com.orange.note.mine.R;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;

@Route(path = "/mine/about")
public class AboutChengguoActivity extends BaseActivity2 implements View.OnClickListener {
    @Override
    public int getLayoutId() {
        return R.layout.mine_activity_about_chengguo;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.mine_about_chengguo_book);
    }

    @Override
    protected void initView() {
        TextView versionCode = findViewById(R.id.tv_version);
        // The version name fills the format argument of the mine_version_code string.
        versionCode.setText(getString(R.string.mine_version_code, AppInfo.getVersionName(this)));

        UpgradeInfo upgradeInfo = Beta.getUpgradeInfo();
        TextView versionView = findViewById(R.id.tv_update);
        // Only offer the upgrade check when a newer version is known
        if (upgradeInfo == null) {
            versionView.setText(R.string.mine_already_newest_version);
        } else {
            // The click listener is attached only in this branch, so onClick can receive tv_update
            // only when upgrade info was available.
            versionView.setOnClickListener(this);
            versionView.setText(getString(R.string.mine_newest_version, upgradeInfo.versionName));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_update) {
            // Hands the upgrade check to Beta; this page does no version comparison of its own.
            Beta.checkUpgrade();
        }
    }
}
