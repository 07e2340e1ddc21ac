/*
 * Correction screen for the problems fetched by wrongBookId and source, reached through
 * "/problem/correct". onCreate wires three CorrectVM observers and then starts the query; its
 * result fills the shared problems list that CorrectAdapter displays. Pressing the correct button
 * submits the adapter's JSON data. A successful submit either closes the screen or, when a review
 * plan id was supplied, first updates that plan's state and posts the position over RxBus. Results
 * coming back with request code 1 replace the matching problem in place.
 */
package com.orange.note.problem.ui.activity;

import android.app.Activity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.orange.note.common.RxBus;
import com.orange.note.common.arch.Resource;
import com.orange.note.common.base.BaseActivity2;
import com.orange.note.common.util.ToastUtils;
import com.orange.note.common.http.model.ProblemEntity;
import com.orange.note.problem.R;
import com.orange.note.problem.http.model.ProblemModel;
import com.orange.note.problem.ui.adapter.CorrectAdapter;
import com.orange.note.problem.vm.CorrectVM;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 纠错 Activity
 */
@Route(path = "/problem/correct")
public class CorrectActivity extends BaseActivity2 implements View.OnClickListener {

    @Autowired(name = "CUOTIBEN_ID")
    String wrongBookId;

    /**
     * 0 means no review plan; a nonzero id adds a state update after a successful submit.
     */
    @Autowired(name = "REVIEW_PLAN_ID")
    long reviewPlanId;

    /**
     * Posted with REVIEW_CORRECT_SUCCESS unless it is -1; it defaults to 0 when the extra is
     * absent, so callers must pass -1 to suppress the post.
     */
    @Autowired(name = "POSITION")
    int position;

    @Autowired(name = "SOURCE")
    int source = 1;

    private CorrectVM viewModel;

    /**
     * Shared by reference with CorrectAdapter, so the query handler clears and refills this same
     * list instead of replacing it, then notifies the adapter.
     */
    private List<ProblemEntity> problems = new ArrayList<>();
    private CorrectAdapter adapter;
    private static final int requestCode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        this.viewModel = ViewModelProviders.of(this).get(CorrectVM.class);

        this.viewModel.queryResult.observe(this, new Observer<Resource<ProblemModel>>() {
            @Override
            public void onChanged(@Nullable Resource<ProblemModel> problemModelResource) {
                handleProblems(problemModelResource);
            }

            public void handleProblems(@Nullable Resource<ProblemModel> result) {
                hideLoading();
                if (result == null) {
                    return;
                }

                Throwable error = result.getError();
                if (error != null) {
                    ToastUtils.show(CorrectActivity.this, error.getMessage());
                } else {
                    ProblemModel problemModel = result.getData();
                    // adapter is created in initView, which must have run before a query result
                    // arrives.
                    adapter.setCourseType(problemModel.courseType);
                    problems.clear();
                    problems.addAll(problemModel.problemList);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        this.viewModel.submitResult.observe(this, new Observer<Resource<Object>>() {
            @Override
            public void onChanged(@Nullable Resource<Object> objectResource) {
                handleSubmitResult(objectResource);
            }

            public void handleSubmitResult(@Nullable Resource<Object> result) {
                hideLoading();
                if (result == null) {
                    return;
                }

                Throwable error = result.getError();
                if (error != null) {
                    ToastUtils.show(CorrectActivity.this, error.getMessage());
                } else {
                    ToastUtils.show(CorrectActivity.this, R.string.problem_upload_success);

                    // Chains into the review state update; the screen is then closed by that
                    // update's observer instead of here, so loading is shown again for the second
                    // call.
                    if (reviewPlanId != 0) {
                        showLoading();
                        viewModel.updateReviewState(reviewPlanId, 3, 0);
                    } else {
                        CorrectActivity.this.finish();
                    }
                }
            }
        });

        this.viewModel.updateStateResult.observe(this, new Observer<Resource<Boolean>>() {
            @Override
            public void onChanged(@Nullable Resource<Boolean> result) {
                handleReviewResult(result);
            }

            public void handleReviewResult(@Nullable Resource<Boolean> result) {
                hideLoading();
                if (result == null) {
                    return;
                }

                Throwable error = result.getError();
                if (error != null) {
                    ToastUtils.show(CorrectActivity.this, error.getMessage());
                } else {
                    // The intent is posted on RxBus rather than returned as an activity result;
                    // the screen closes whether or not it was posted.
                    if (position != -1) {
                        Intent intent = new Intent("REVIEW_CORRECT_SUCCESS");
                        intent.putExtra("POSITION", position);
                        RxBus.getInstance().post(intent);
                    }
                    CorrectActivity.this.finish();
                }
            }
        });

        // The loading indicator shown here is hidden by the queryResult observer on either
        // outcome.
        showLoading();
        this.viewModel.queryCorrect(this.wrongBookId, this.source);
    }

    @Override
    protected void initView() {
        RecyclerView recyclerView = findViewById(R.id.rv_problem);

        adapter = new CorrectAdapter(this, problems);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);


        findViewById(R.id.tv_correct).setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.problem_activity_correct;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.problem_correct);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_correct) {
            // A null result from getSubmitData is treated as nothing to submit and only shows the
            // correction tip.
            JSONObject submitData = adapter.getSubmitData();
            if (submitData == null) {
                ToastUtils.show(this, R.string.problem_correct_tip);
            } else {
                showLoading();
                // The submitResult observer hides loading and decides whether to close or to
                // update the review plan.
                this.viewModel.submitCorrect(this.wrongBookId, submitData);
            }
        }
    }


    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        // Only request code 1 with RESULT_OK is handled; the edited problem comes back as the
        // Serializable "problemEntity" extra, and a missing data intent or extra is ignored.
        if (request == requestCode && result == Activity.RESULT_OK) {
            //从子类传递过来的数据
            ProblemEntity problemEntity = data != null ? (ProblemEntity) data.getSerializableExtra("problemEntity") : null;
            if (problemEntity != null) {
                updateProblem(problemEntity);
            }
        }
    }

    /**
     * Finds the first entry whose problemId equals the returned one, calls clone on it with the
     * returned entity so the list keeps the same object, refreshes the adapter and stops; with no
     * match nothing changes.
     */
    private void updateProblem(ProblemEntity problemEntity) {
        for (ProblemEntity entity : problems) {
            if (entity.problemId.equals(problemEntity.problemId)) {
                entity.clone(problemEntity);
                adapter.notifyDataSetChanged();
                return;
            }
        }
    }
}
