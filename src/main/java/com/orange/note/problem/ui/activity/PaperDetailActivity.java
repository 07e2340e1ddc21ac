/*
 * Shows a test paper's detail page in a web view, loaded from the "teacher.testPaperDetail.url"
 * config entry and first titled with the paperName extra. While the page is open it listens on
 * RxBus for Intents. A "MODIFY_TEST_PAPER_SUCCESS" Intent retitles the page. When the launch also
 * carried a list position, that Intent is passed on as "MODIFY_PAPER_NAME_SUCCESS" so the list can
 * rename that row. Back presses go through handleBack, which resets barState before it lets the
 * page close.
 */
package com.orange.note.problem.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.WebView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.orange.note.common.AppConfig;
import com.orange.note.common.RxBus;
import com.orange.note.common.base.BaseWebActivity;
import com.orange.note.problem.R;

import rx.Subscriber;

@Route(path = "/problem/paper_detail")
public class PaperDetailActivity extends BaseWebActivity {

    @Autowired(name = "paperId", desc = "试卷id")
    public int paperId;

    @Autowired(name = "paperName", desc = "试卷名称")
    public String paperName;

    /**
     * -1 marks a launch without a list position, and handleBroadcast then skips passing the rename
     * on.
     */
    @Autowired(name = "position", desc = "试卷item position")
    public int position = -1;
    public String barState;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each Intent posted on the bus goes to handleBroadcast, which acts on one action only;
        // errors and completion are ignored.
        addSubscription(RxBus.getInstance()
                .toObservable(Intent.class)
                .subscribe(new Subscriber<Intent>() {
                    @Override
                    public void onNext(Intent intent) {
                        handleBroadcast(intent);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                }));
    }

    // Updates the title and forwards the new paper name to the list that opened this page
    private void handleBroadcast(Intent intent) {
        String action = intent.getAction();
        if ("MODIFY_TEST_PAPER_SUCCESS".equals(action)) {
            String paperName = intent.getStringExtra("paperName");
            onReceivedTitle(paperName);
            if (position != -1) {
                Intent modifyIntent = new Intent("MODIFY_PAPER_NAME_SUCCESS");
                modifyIntent.putExtra("position", position);
                modifyIntent.putExtra("paperName", paperName);
                RxBus.getInstance().post(modifyIntent);
            }
        }
    }

    @Override
    public int getLayoutId2() {
        return R.layout.problem_activity_web;
    }

    @Override
    public int getWebViewId() {
        return R.id.wv_content;
    }

    public boolean isSwipeRefreshEnabled() {
        return false;
    }

    @Override
    public String getTitleText() {
        return paperName;
    }

    public void onReceivedTitle(String title) {
        setTitleText(title);
    }

    @Override
    protected boolean isOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    @Override
    protected String getWebUrl() {
        return AppConfig.get("teacher.testPaperDetail.url");
    }

    @Override
    public void onBack() {
        handleBack();
    }

    public void handleBack() {
        // With a non-empty barState other than "0", the first back press posts
        // "PROBLEM_LIST_BAR_CHANGED" with state 0 and the page stays open. Since barState is now
        // "0", the next press finishes. Example: with barState "2" it takes two presses to close.
        if (!TextUtils.isEmpty(barState) && !"0".equals(barState)) {
            barState = "0";
            Intent intent = new Intent("PROBLEM_LIST_BAR_CHANGED");
            // barState was set to "0" on the line above, so the posted state is always 0.
            intent.putExtra("state", Integer.parseInt(barState));
            RxBus.getInstance().post(intent);
        } else {
            finish();
        }
    }
}
