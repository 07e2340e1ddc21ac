/*
 * Screen for adding or editing a wrong-question entry, shown as a detail page plus, when editing
 * is allowed, a tag page in a ViewPager. initView builds both fragments from the injected fields.
 * The next/save button and the save dialog on back both end in submitProblem, which merges the two
 * fragments' results and asks SubmitVM to add or update. SubmitVM's saveResult and updateResult
 * report back: a new entry reveals the success layout, and an update is broadcast over RxBus
 * before the screen closes. A FINISH_SUBMIT_ACTIVITY event on RxBus also closes the screen.
 */
package com.orange.note.problem.ui.activity;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import com.google.android.material.tabs.TabLayout;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.reflect.TypeToken;
import com.orange.note.common.RxBus;
import com.orange.note.common.arch.Resource;
import com.orange.note.common.base.BaseActivity2;
import com.orange.note.common.base.BaseFragment;
import com.orange.note.common.cache.CacheManager;
import com.orange.note.common.util.CollectionUtils;
import com.orange.note.common.util.DialogUtils;
import com.orange.note.common.util.JsonUtils;
import com.orange.note.common.util.ToastUtils;
import com.orange.note.common.http.model.ProblemEntity;
import com.orange.note.problem.R;
import com.orange.note.camera.constant.CameraMode;
import com.orange.note.problem.http.model.KnowledgeModel;
import com.orange.note.problem.http.model.UpdateProblemModel;
import com.orange.note.problem.ui.adapter.TabPagerAdapter;
import com.orange.note.problem.ui.fragment.ProblemDetailFragment;
import com.orange.note.problem.ui.fragment.ProblemTagFragment;
import com.orange.note.problem.vm.SubmitVM;


import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@Route(path = "/problem/problem_detail")
public class SubmitActivity extends BaseActivity2 implements
        View.OnClickListener {

    // 为true时，返回前提示保存修改
    public boolean editMode;
    /**
     * Page 0 is always the detail fragment; page 1, the tag fragment, exists only when canEdit is
     * true.
     */
    private ViewPager viewPager;
    /**
     * Created in initView only when canEdit is true, so it stays null for read-only entries.
     */
    private BaseFragment tagFragment;
    private BaseFragment detailFragment;
    /**
     * Hidden until a new entry is saved; its tag then holds the string returned by the save, which
     * the finish button compares with "1".
     */
    private ViewGroup successLayout;
    /**
     * Runs the add and update requests and publishes their outcomes through saveResult and
     * updateResult, which onCreate observes.
     */
    private SubmitVM submitVM;
    /**
     * 是否可编辑
     */
    @Autowired(desc = "默认可以编辑", name = "canEdit")
    boolean canEdit = true;
    /**
     * The entry being shown, replaced directly from the intent in onNewIntent; back navigation
     * prompts to save only when it is non-null with a non-empty problemId.
     */
    @Autowired(name = "problemEntity")
    ProblemEntity problemEntity;

    /**
     * JSON list of KnowledgeModel, parsed in initView and handed to the tag fragment only when it
     * yields a non-empty list.
     */
    @Autowired(name = "knowledgeList")
    String knowledgeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        submitVM = ViewModelProviders.of(this).get(SubmitVM.class);
        // A successful add switches to the success layout instead of closing, so the user can
        // choose to continue or finish; the view model and the global cache are both cleared
        // afterwards.
        submitVM.saveResult.observe(this, new Observer<Resource<Pair<Boolean, String>>>() {
            @Override
            public void onChanged(@Nullable Resource<Pair<Boolean, String>> pairResource) {
                hideLoading();
                if (pairResource != null) {
                    Throwable throwable = pairResource.getError();
                    // On failure only the error message is shown, and the form stays as it was so
                    // the user can retry.
                    if (throwable != null) {
                        ToastUtils.show(SubmitActivity.this, throwable.getMessage());
                    } else {
                        Pair<Boolean, String> result = pairResource.getData();
                        setToolbarVisible(false);
                        successLayout.setVisibility(View.VISIBLE);
                        // result.second is kept on the layout so that onClick can decide, when
                        // finish is tapped, whether to open the question bank.
                        successLayout.setTag(result.second);
                        //清除缓存
                        submitVM.clear();
                        //清除缓存
                        CacheManager.getInstance().clear();
                    }
                }
            }
        });

        // A successful update posts an EDIT_PROBLEM_SUCCESS intent over RxBus, carrying the
        // updated problemVO and purpose, then closes this screen.
        submitVM.updateResult.observe(this, new Observer<Resource<UpdateProblemModel>>() {
            @Override
            public void onChanged(@Nullable Resource<UpdateProblemModel> updateProblemModelResource) {
                hideLoading();
                if (updateProblemModelResource != null) {
                    Throwable throwable = updateProblemModelResource.getError();
                    if (throwable != null) {
                        ToastUtils.show(SubmitActivity.this, throwable.getMessage());
                    } else {
                        UpdateProblemModel result = updateProblemModelResource.getData();
                        Intent intent = new Intent();
                        intent.setAction("EDIT_PROBLEM_SUCCESS");
                        intent.putExtra("problemEntity", result.problemVO);
                        intent.putExtra("purpose", result.purpose);
                        RxBus.getInstance().post(intent);
                        finish();
                    }
                }
            }
        });

        registerFinishEvent();
    }

    /**
     * 初始化广播通知和接收Observable
     */
    private void registerFinishEvent() {

        addSubscription(
                RxBus.getInstance().toObservable(Intent.class).subscribe(new rx.Subscriber<Intent>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onNext(Intent intent) {
                        handleIntent(intent);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    private void handleIntent(Intent intent) {
                        // Every Intent posted on the bus arrives here; only FINISH_SUBMIT_ACTIVITY
                        // is acted on, and other actions such as EDIT_PROBLEM_SUCCESS are ignored.
                        if ("FINISH_SUBMIT_ACTIVITY".equals(intent.getAction())) {
                            finish();
                        }
                    }
                })
        );
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance undoes the success state, so the form and toolbar are shown again.
        setToolbarVisible(true);
        successLayout.setVisibility(View.GONE);
        // 新的problemEntity赋值后，通知fragment更新数据
        problemEntity = (ProblemEntity) intent.getSerializableExtra("problemEntity");
        if (detailFragment != null) {//通知题目详情fragment这个数据在activity重新赋值
            Bundle data = new Bundle();
            // The ACTIVITY_NEW_INTENT key marks this bundle as a new-intent refresh, unlike the
            // empty bundles that onClick posts for continue.
            data.putString("ACTIVITY_NEW_INTENT", "ACTIVITY_NEW_INTENT");
            data.putSerializable("problemEntity", problemEntity);
            detailFragment.onPostBundle(data);
        }
    }

    /**
     * 初始化视图
     */
    @Override
    protected void initView() {
        // Reads canEdit, problemEntity and knowledgeList, so those fields must already be filled
        // from the launch intent when this runs.
        setToolbarVisible(true);
        successLayout = findViewById(R.id.fl_success);
        //可以继续添加按钮的点击事件
        successLayout.setVisibility(View.GONE);
        findViewById(R.id.tv_continue).setOnClickListener(this);
        findViewById(R.id.tv_finish).setOnClickListener(this);

        TabLayout tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.vp_submit);
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        Bundle bundle = new Bundle();
        bundle.putSerializable("problemEntity", problemEntity);
        bundle.putBoolean("canEdit", canEdit);
        // The detail fragment is always added as page 0 and receives the same entity and edit
        // flag.
        detailFragment = ProblemDetailFragment.newInstance(ProblemDetailFragment.class, bundle);
        pagerAdapter.addFragment(detailFragment);

        // Read-only entries get no tag page, no second tab title and no next/save button.
        if (canEdit) {
            Bundle tagArgs = new Bundle();
            Type type = new TypeToken<List<KnowledgeModel>>() {
            }.getType();
            // Gson needs the TypeToken to recover the List<KnowledgeModel> element type at
            // runtime.
            ArrayList<KnowledgeModel> list = JsonUtils.fromJson(knowledgeList, type);
            if (!CollectionUtils.isEmpty(list)) {
                tagArgs.putParcelableArrayList("knowledgeModelList", list);
            }
            if (problemEntity != null) {
                tagArgs.putString("problemId", problemEntity.problemId);
            }
            tagArgs.putBoolean("canEdit", canEdit);
            tagFragment = ProblemTagFragment.newInstance(ProblemTagFragment.class, tagArgs);
            pagerAdapter.addFragment(tagFragment);
        }
        // Titles are added in page order, so the second title sits under the same canEdit check as
        // the tag fragment.
        pagerAdapter.addTitle(getString(R.string.problem_problem_detail));
        if (canEdit) {
            pagerAdapter.addTitle(getString(R.string.problem_problem_tag));
        }
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        final TextView tv = findViewById(R.id.tv_next);
        tv.setOnClickListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Page 0 offers next, which moves to the tag page; any other page offers save,
                // matching the branches in onClick.
                if (position == 0) {
                    tv.setText(getString(R.string.problem_next));
                } else {
                    tv.setText(getString(R.string.problem_save));
                }
            }
        });
        if (!canEdit) {
            tv.setVisibility(View.GONE);
        }
    }

    /**
     * 编辑模式下返回时提示保存
     */
    @Override
    public void onNavigateBack() {
        // Mirrors onBackPressed, so the toolbar arrow and the system back key behave alike: edit
        // mode on an existing entry prompts to save, and otherwise the screen leaves and the view
        // model state is cleared.
        if (editMode && problemEntity != null && !TextUtils.isEmpty(problemEntity.problemId)) {
            showSaveDialog();
        } else {
            super.onNavigateBack();
            submitVM.clear();
        }
    }

    /**
     * 编辑模式下返回时提示保存
     */
    @Override
    public void onBackPressed() {
        if (editMode && problemEntity != null && !TextUtils.isEmpty(problemEntity.problemId)) {
            showSaveDialog();
        } else {
            super.onBackPressed();
            submitVM.clear();
        }
    }

    private void showSaveDialog() {
        // Save submits the form and leaves the screen open until the add or update result arrives;
        // cancel discards the edits by finishing directly.
        DialogUtils.createTwoButtonDialog(this, getString(R.string.problem_modify_problem_tip), getString(R.string.problem_save),
                getString(R.string.problem_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        submitProblem();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }, true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.problem_activity_submit;
    }

    /**
     * 设置标题
     */
    @Override
    public String getTitleText() {
        return getString(R.string.problem_problem_detail);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to each existing fragment, whatever the requestCode.
        if (tagFragment != null) {
            tagFragment.onActivityResult(requestCode, resultCode, data);
        }
        // initView creates detailFragment unconditionally, so no null check is made here.
        detailFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The shared cache is dropped whenever the screen is destroyed, whether or not anything
        // was saved.
        super.onDestroy();
        //清除缓存
        CacheManager.getInstance().clear();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_next) {
            // A tap on page 0 only moves to the tag page with animation; submitting happens only
            // from the other page.
            if (viewPager.getCurrentItem() == 0) {
                viewPager.setCurrentItem(1, true);
            } else {
                submitProblem();
            }
        } else if (id == R.id.tv_finish) {
            // The screen closes either way; the question bank route is opened first only when the
            // save returned "1".
            String data = (String) successLayout.getTag();
            //tag为"1"时跳转到题库页
            if ("1".equals(data)) {
                ARouter.getInstance().build("/problem/question_bank").navigation();
                finish();
            } else {
                finish();
            }
        } else if (id == R.id.tv_continue) {
            // Continue posts empty bundles to both fragments, returns to page 0 and opens the
            // camera in ADD_PROBLEM_PART_1 mode without finishing this screen.
            Bundle data = new Bundle();
            detailFragment.onPostBundle(data);
            data = new Bundle();
            tagFragment.onPostBundle(data);
            viewPager.setCurrentItem(0);
            ARouter.getInstance().build("/camera/camera").withInt("mode", CameraMode.ADD_PROBLEM_PART_1.code).navigation();
        }
    }

    private void submitProblem() {
        // A null result bundle from either fragment stops the submit without any message.
        Bundle data = tagFragment.getResult();
        if (data != null) {
            //标签数据
            HashMap<Integer, String> tags = (HashMap<Integer, String>) data.getSerializable("tags");
            // At least one tag is required; an empty or missing tags map only shows a toast.
            if (tags == null || tags.size() == 0) {
                ToastUtils.show(this, "请选择错题标签");
            } else {
                Bundle detailData = detailFragment.getResult();
                if (detailData != null) {
                    String remark = detailData.getString("remark");
                    //匹配的题目id
                    Integer matchQuestionId = null;
                    // getInt would return 0 for a missing key, so containsKey keeps
                    // matchQuestionId null when the detail page matched no question.
                    if (detailData.containsKey("matchQuestionId")) {
                        matchQuestionId = detailData.getInt("matchQuestionId");
                    }
                    String problemId = detailData.getString("problemId");
                    //是否选择的官方题库添加的题目
                    boolean isRepoQuestion = detailData.getBoolean("useQuestionRepo");
                    String purpose = data.getString("purpose");
                    // The detail page's problemId picks the path. Null or empty, for example "",
                    // adds a new entry through submitProblem. Any other value, such as "42",
                    // updates that entry, and only the update sends isRepoQuestion.
                    if (TextUtils.isEmpty(problemId)) {
                        //添加
                        showLoading();
                        submitVM.submitProblem(remark, tags, matchQuestionId, purpose);
                    } else {
                        // showLoading is paired with the hideLoading calls in the saveResult and
                        // updateResult observers.
                        showLoading();
                        submitVM.updateProblem(problemId, remark, tags, isRepoQuestion, purpose);
                    }
                }
            }
        }
    }
}
