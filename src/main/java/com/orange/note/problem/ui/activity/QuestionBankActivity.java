/*
 * Shows the question bank in a web view under a fixed title, loaded from the QUESTION_BANK_URL
 * config entry. A menu item opens "/problem/my_paper", and back presses go through handleBack.
 */
package com.orange.note.problem.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.orange.note.common.AppConfig;
import com.orange.note.common.RxBus;
import com.orange.note.common.base.BaseWebActivity;
import com.orange.note.problem.R;

@Route(path = "/problem/question_bank")
public class QuestionBankActivity extends BaseWebActivity {

    public String barState;

    @Override
    public int getLayoutId2() {
        return R.layout.problem_activity_web;
    }

    @Override
    public int getWebViewId() {
        return R.id.wv_content;
    }

    @Override
    public String getTitleText() {
        return "教学题库";
    }

    @Override
    public String getMenuTitle() {
        return "我的试卷";
    }

    @Override
    public void onMenuClick() {
        ARouter.getInstance().build("/problem/my_paper").navigation();
    }

    @Override
    protected String getWebUrl() {
        return AppConfig.get(AppConfig.QUESTION_BANK_URL);
    }

    @Override
    protected boolean isOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public boolean isSwipeRefreshEnabled() {
        return false;
    }

    public void onReceivedTitle(String title) {
        setTitleText(title);
    }

    @Override
    public void onBack() {
        handleBack();
    }

    public void handleBack() {
        // With a non-empty barState other than "0", the first back press posts
        // "PROBLEM_LIST_BAR_CHANGED" with state 0 and keeps the page open. The next press, with
        // barState now "0", finishes.
        if (!TextUtils.isEmpty(barState) && !"0".equals(barState)) {
            barState = "0";
            Intent intent = new Intent("PROBLEM_LIST_BAR_CHANGED");
            intent.putExtra("state", Integer.parseInt(barState));
            RxBus.getInstance().post(intent);
        } else {
            finish();
        }
    }
}
