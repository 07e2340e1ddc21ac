/*
 * Shows one similar question read-only. initView hides the editing, original and remark sections
 * of the layout and renders problemEntity.question in text mode. The answer view is shown only
 * when an answer exists.
 */
package com.orange.note.problem.ui.activity;

import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.orange.note.common.base.BaseActivity2;
import com.orange.note.common.http.model.SimilarQuestionEntity;
import com.orange.note.common.widget.ProblemDetailView;
import com.orange.note.problem.R;

@Route(path = "/problem/similar_detail")
public class SimilarDetailActivity extends BaseActivity2 {
    @Autowired(name = "problemEntity")
    SimilarQuestionEntity problemEntity;

    @Override
    protected void initView() {
        // Nine sections of the layout are hidden so that only the question and answer views can
        // remain visible.
        findViewById(R.id.switch_match).setVisibility(View.GONE);
        findViewById(R.id.tv_add_problem).setVisibility(View.GONE);
        findViewById(R.id.tv_add_right).setVisibility(View.GONE);
        findViewById(R.id.ll_original).setVisibility(View.GONE);
        findViewById(R.id.origin_detail).setVisibility(View.GONE);
        findViewById(R.id.ll_remark).setVisibility(View.GONE);
        findViewById(R.id.fl_problem1).setVisibility(View.GONE);
        findViewById(R.id.tv_problem_edit).setVisibility(View.GONE);
        findViewById(R.id.fl_problem2).setVisibility(View.GONE);

        ProblemDetailView problemDetailView = findViewById(R.id.problem_detail);
        // problemEntity must be set before initView runs; a null entity throws here.
        problemDetailView.setTextMode(problemEntity.question);

        ProblemDetailView rightDetailView = findViewById(R.id.right_detail);
        // An empty or null answer hides the answer view entirely. Otherwise the view is forced
        // visible and its edit button hidden, so the page stays read-only either way.
        if (TextUtils.isEmpty(problemEntity.answer)) {
            rightDetailView.setVisibility(View.GONE);
        } else {
            rightDetailView.setVisibility(View.VISIBLE);
            findViewById(R.id.tv_right_edit).setVisibility(View.GONE);
            rightDetailView.setTextMode(problemEntity.answer);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.problem_activity_similar_detail;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.problem_problem_detail);
    }
}
