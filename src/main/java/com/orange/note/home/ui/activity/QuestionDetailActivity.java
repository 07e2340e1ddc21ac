/*
 * Builds the question-detail page address for the base web activity by adding the question id, and
 * a student id when there is one, to a configured page URL.
 */
package com.orange.note.home.ui.activity;

import android.net.Uri;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.orange.note.common.AppSettings;
import com.orange.note.common.base.BaseWebActivity;
import com.orange.note.home.R;

/**
 * A question's details (/home/question_detail, the page action "question.detail"): the question page
 * (setting page.question.detail.h5.url) for the question, and for a student when one is named.
 */
@Route(path = "/home/question_detail")
public class QuestionDetailActivity extends BaseWebActivity {

    @Autowired
    int questionId;
    @Autowired
    String studentId;

    @Override
    protected String getWebUrl() {
        String page = AppSettings.getString(AppSettings.QUESTION_DETAIL_H5_URL);
        // Without a configured address there is nothing to build, so null is passed on as the URL.
        if (page == null) {
            return null;
        }
        Uri.Builder url = Uri.parse(page).buildUpon();
        // Always added. It is 0 when no questionId was injected, because that is the int default.
        url.appendQueryParameter("questionId", String.valueOf(questionId));
        // Added only when present. For example, questionId 12 with no student appends just
        // questionId=12 to the configured page's existing query.
        if (studentId != null) {
            url.appendQueryParameter("studentId", studentId);
        }
        return url.build().toString();
    }

    @Override
    public int getWebViewId() {
        return R.id.wv_content;
    }

    @Override
    public String getTitleText() {
        return "题目详情";
    }

    @Override
    public int getLayoutId2() {
        return R.layout.home_activity_web;
    }
}
