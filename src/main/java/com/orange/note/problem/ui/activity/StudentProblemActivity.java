/*
 * Hosts the student problem web page, titled with the injected studentName. Intents posted on
 * RxBus with action "MODIFY_STUDENT_INFO" retitle the page from their "studentName" extra. A back
 * press with a non-zero problemListState posts a "PROBLEM_LIST_BAR_CHANGED" event with state 0
 * instead of closing. The page closes only once the state is empty or "0".
 */
package com.orange.note.problem.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.WebView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.orange.note.common.base.BaseWebActivity;
import com.orange.note.common.AppConfig;
import com.orange.note.common.RxBus;
import com.orange.note.problem.R;

import rx.Subscriber;

/**
 * 学生题目页
 */
@Route(path = "/problem/student_problem")
public class StudentProblemActivity extends BaseWebActivity {
    /**
     * This is kept as a string: onBack treats null, empty and "0" alike as the closed state, and
     * parses it as an int when posting.
     */
    public String problemListState;
    @Autowired(name = "studentId", desc = "学生id")
    public int studentId;

    @Autowired(name = "studentName", desc = "学生名字")
    public String studentName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Receives every Intent posted on RxBus. onNext forwards each one to handleStudentInfoChange,
        // while onCompleted and onError do nothing.
        addSubscription(RxBus.getDefault().toObservable(Intent.class).subscribe(new Subscriber<Intent>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Intent intent) {
                handleStudentInfoChange(intent);
            }
        }));
    }

    @Override
    public int getLayoutId2() {
        return R.layout.problem_activity_web;
    }

    @Override
    public String getTitleText() {
        return studentName;
    }

    @Override
    public int getWebViewId() {
        return R.id.wv_content;
    }

    @Override
    protected String getWebUrl() {
        return AppConfig.getWebUrl(AppConfig.STUDENT_PROBLEM_PAGE);
    }

    @Override
    protected boolean isOverrideUrlLoading(WebView webView, String s) {
        return false;
    }

    public boolean handleWebBack() {
        return false;
    }

    @Override
    public void onBack() {
        // Example: with state "2", the first back resets it and posts state 0 but stays open; the
        // second back sees "0" and finishes.
        if (!TextUtils.isEmpty(problemListState) && !"0".equals(problemListState)) {
            problemListState = "0";
            Intent intent = new Intent("PROBLEM_LIST_BAR_CHANGED");
            // problemListState is always "0" at this point, so the posted state is 0.
            intent.putExtra("state", Integer.parseInt(problemListState));
            RxBus.getDefault().post(intent);
        } else {
            finish();
        }
    }

    public void updateTitle(String title) {
        setTitleText(title);
    }

    private void handleStudentInfoChange(Intent intent) {
        // Other Intent actions on the bus are ignored. A matching Intent with no name extra passes
        // null to setTitleText.
        if ("MODIFY_STUDENT_INFO".equals(intent.getAction())) {
            String name = intent.getStringExtra("studentName");
            updateTitle(name);
        }
    }
}
