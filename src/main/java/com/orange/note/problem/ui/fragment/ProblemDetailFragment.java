/*
 * Shows one problem entry (problem picture or question text, original-error photos, answer photos
 * or answer text, and a remark) and sends edits to the camera, crop and remark screens. The entry
 * comes from the launch arguments or from onPostBundle. initBitmapStorageManager puts its image
 * URLs and aspect rates into the CacheManager singleton, and setProblem later reads the image
 * pairs back from that cache and picks a fill method by problem_type. Picking the switch's second
 * option asks SubmitVM to match the problem photo, and the problemResult observer copies the match
 * into the entity and redraws. The host must be a SubmitActivity: the edit handlers set its
 * editMode flag, and it reads the entry back through getResult.
 */
package com.orange.note.problem.ui.fragment;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.launcher.ARouter;
import com.orange.note.common.arch.Resource;
import com.orange.note.common.base.BaseFragment;
import com.orange.note.common.cache.CacheManager;
import com.orange.note.common.util.ImageUtils;
import com.orange.note.common.util.StringUtils2;
import com.orange.note.common.util.ToastUtils;
import com.orange.note.common.http.model.ProblemEntity;
import com.orange.note.common.widget.CGSwitchView;
import com.orange.note.widget.AspectRatioImageView;
import com.orange.note.common.widget.ProblemDetailView;
import com.orange.note.problem.ProblemResources;
import com.orange.note.camera.constant.CameraMode;
import com.orange.note.problem.ui.activity.SubmitActivity;
import com.orange.note.problem.vm.SubmitVM;

/**
 * 展示题目信息，包括题目照片、原始错误和答案等
 */
@Keep
public class ProblemDetailFragment extends BaseFragment implements CGSwitchView.OnSwitchSelectListener,
        ProblemDetailView.OnClickImageListener {

    /**
     * Request code for the remark screen; onActivityResult acts only on a result that carries this
     * code together with RESULT_OK.
     */
    private static final int REQ_REMARK_CODE = 1;

    @BindView(ProblemResources.id.tv_add_problem)
    LinearLayout tvAddProblem;
    @BindView(ProblemResources.id.tv_add_right)
    LinearLayout tvAddRight;
    @BindView(ProblemResources.id.right_detail)
    ProblemDetailView rightDetail;
    @BindView(ProblemResources.id.switch_match)
    CGSwitchView switchView;
    @BindView(ProblemResources.id.problem_detail)
    ProblemDetailView problemDetail;
    /**
     * Entry being shown; null means a new problem, which setProblem draws with fillNewProblemView.
     * onPostBundle can replace it, and the switch and match handlers change its question fields in
     * place.
     */
    @Autowired(name = "problemEntity")
    ProblemEntity mProblemEntity;

    /**
     * When false, onClick and onClickImage do nothing, and setProblem hides every edit control
     * after the fill method has run.
     */
    @Autowired(name = "canEdit")
    boolean canEdit = true;

    @BindView(ProblemResources.id.origin_detail)
    ProblemDetailView originDetail;

    @BindView(ProblemResources.id.tv_right_edit)
    TextView tvRightEdit;
    @BindView(ProblemResources.id.tv_problem_edit)
    TextView tvProblemEdit;
    @BindView(ProblemResources.id.tv_original_edit)
    TextView tvOriginalEdit;
    @BindView(ProblemResources.id.tv_remark_edit)
    TextView tvRemarkEdit;
    @BindView(ProblemResources.id.tv_remark)
    TextView tvRemark;

    @BindView(ProblemResources.id.ll_original)
    ViewGroup originalLayout;

    @BindView(ProblemResources.id.ll_answer)
    ViewGroup answerLayout;

    @BindView(ProblemResources.id.sv_container)
    ScrollView scrollView;

    private SubmitVM submitVM;

    @Override
    public int getLayoutId() {
        return ProblemResources.layout.problem_vp_item_photo;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to this fragment, so the same SubmitVM is returned across configuration changes;
        // both observers use the fragment as lifecycle owner and get values only while it is at
        // least started.
        submitVM = ViewModelProviders.of(this).get(SubmitVM.class);
        submitVM.imageResult.observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object result) {
                handleImageResult((Resource<Pair<String, Integer>>) result);
            }

            // Ends the progress shown by onClickImage. On success the pair holds the saved file's
            // path and the camera mode that onClickImage chose, and both go to the crop screen; on
            // failure only the error message is shown.
            public void handleImageResult(@Nullable Resource<Pair<String, Integer>> pairResource) {
                dismissProgress();
                if (pairResource != null) {
                    Throwable throwable = pairResource.getError();
                    if (throwable != null) {
                        ToastUtils.show(requireContext(), throwable.getMessage());
                    } else {
                        Pair<String, Integer> pair = pairResource.getData();
                        Postcard postcard = ARouter.getInstance()
                                .build("/camera/crop")
                                .withString("filePath", pair.first)
                                .withInt("mode", pair.second);
                        postcard.navigation();
                    }
                }
            }
        });
        submitVM.problemResult.observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object result) {
                handleEntityResult((Resource<ProblemEntity>) result);
            }

            public void handleEntityResult(@Nullable Resource<ProblemEntity> entityResource) {
                dismissProgress();
                if (entityResource != null) {
                    Throwable throwable = entityResource.getError();
                    if (throwable != null) {
                        ToastUtils.show(requireContext(), throwable.getMessage());
                        // The switch goes back to its first option, so it does not stay on the
                        // match side when no match was applied.
                        switchView.selectFirst();
                    } else {
                        ProblemEntity entity = entityResource.getData();
                        // A result without an error and without data means no original question
                        // was found, and it is handled like an error.
                        if (entity == null) {
                            ToastUtils.show(requireContext(), "未匹配到原题");
                            switchView.selectFirst();
                        } else {
                            // Only the matched fields are copied, so problemId, images and remark
                            // of the current entry are kept. setProblem also requires
                            // matchQuestionRepo for the text view.
                            mProblemEntity.useQuestionRepo = true;
                            mProblemEntity.matchQuestionRepo = true;
                            mProblemEntity.questionId = entity.questionId;

                            mProblemEntity.question = entity.question;
                            mProblemEntity.answer = entity.answer;
                            setProblem();
                        }
                    }
                }
            }

        });
    }

    @Override
    protected void initView(View view) {
        // Binding must run first: it fills the bound view fields, and the listener calls below
        // would otherwise act on null fields.
        new ProblemDetailFragment_ViewBinding<>(this, view);
        // Seeds the image cache before onResume calls setProblem, which reads the image pairs from
        // it.
        initBitmapStorageManager();
        problemDetail.setOnClickImageListener(this);
        originDetail.setOnClickImageListener(this);
        rightDetail.setOnClickImageListener(this);
        switchView.setOnSwitchSelectListener(this);
    }

    /**
     * Puts the entry's three image sets into CacheManager with their aspect rates. With an empty
     * imgUrl, the original photo's URL and size stand in for the problem picture, so the same
     * image appears in both sections; otherwise imgUrl is used with imgWidth and imgHight. A null
     * entity leaves the cache as it is.
     */
    private void initBitmapStorageManager() {
        if (mProblemEntity != null) {
            if (TextUtils.isEmpty(mProblemEntity.imgUrl)) {
                float rate = ImageUtils.getAspectRate(mProblemEntity.originalUrlSize);
                CacheManager.getInstance().putProblemImage(rate, mProblemEntity.originalUrl);
            } else {
                float rate = ImageUtils.getAspectRate(mProblemEntity.imgWidth, mProblemEntity.imgHight);
                CacheManager.getInstance().putProblemImage(rate, mProblemEntity.imgUrl);
            }
            float originalRate = ImageUtils.getAspectRate(mProblemEntity.originalUrlSize);
            CacheManager.getInstance().putOriginalImage(originalRate, mProblemEntity.originalUrl);
            float rightRate = ImageUtils.getAspectRate(mProblemEntity.rightUrlSize);
            CacheManager.getInstance().putRightImage(rightRate, mProblemEntity.rightUrl);
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws each time the fragment resumes, so the views match the cache and entity as they
        // stand then, for example after a camera, crop or remark screen closes.
        setProblem();
    }

    @OnClick({ProblemResources.id.tv_add_problem, ProblemResources.id.tv_add_right, ProblemResources.id.tv_remark})
    public void onClick(View view) {
        // A read-only view ignores every click. Otherwise the host's editMode flag is set before
        // the branch runs, even when the branch only shows a toast, and the cast requires the host
        // to be a SubmitActivity.
        if (canEdit) {
            int viewId = view.getId();
            ((SubmitActivity) requireActivity()).editMode = true;
            if (viewId == ProblemResources.id.tv_add_problem) {
                // A full problem view only shows a tip; otherwise the camera always opens in the
                // mode for a second problem part.
                if (problemDetail.isFull()) {
                    ToastUtils.show(requireContext(), ProblemResources.string.problem_add_problem_tip);
                } else {
                    ARouter.getInstance()
                            .build("/camera/camera")
                            .withInt("mode", CameraMode.ADD_PROBLEM_PART_2.code)
                            .navigation();
                }
            } else if (viewId == ProblemResources.id.tv_add_right) {
                if (rightDetail.isFull()) {
                    ToastUtils.show(requireContext(), ProblemResources.string.problem_add_right_tip);
                } else {
                    int mode;
                    // The mode follows what is already there: with no first answer image the
                    // camera takes part one, with part one present it takes part two, and a full
                    // view gets the tip above instead.
                    if (rightDetail.hasPartOne()) {
                        mode = CameraMode.RIGHT_PART_2.code;
                    } else {
                        mode = CameraMode.RIGHT_PART_1.code;
                    }
                    ARouter.getInstance()
                            .build("/camera/camera")
                            .withInt("mode", mode)
                            .navigation();
                }

            } else if (viewId == ProblemResources.id.tv_remark) {
                // The current remark text goes to the remark screen, which is started for a result
                // through the host activity with REQ_REMARK_CODE.
                ARouter.getInstance()
                        .build("/problem/remark")
                        .withString("remark", tvRemark.getText().toString())
                        .navigation(getActivity(), REQ_REMARK_CODE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_REMARK_CODE && resultCode == android.app.Activity.RESULT_OK) {
            String remark = data.getStringExtra("remark");
            // getResult later reads the remark back from this label, so the label is the only
            // store of an edited remark.
            tvRemark.setText(remark);
        }
    }

    /**
     * The first option drops the match: the question fields are cleared and useQuestionRepo is set
     * to false, so setProblem falls back to fillPhotoProblemView for a photo entry, while
     * matchQuestionRepo is left as it was. The second option sends the first problem image to
     * matchProblem, and the problemResult observer ends the progress and applies or rejects the
     * match.
     */
    @Override
    public void onSwitchSelect(View view, boolean isFirst) {
        ((SubmitActivity) requireActivity()).editMode = true;
        if (isFirst) {
            mProblemEntity.useQuestionRepo = false;
            mProblemEntity.questionId = null;
            mProblemEntity.question = null;
            mProblemEntity.answer = null;

            setProblem();
        } else {
            showProgress();
            Bitmap bitmap = problemDetail.getImagePartOne();
            submitVM.matchProblem(bitmap);
        }
    }

    /**
     * Opens the crop screen for the tapped image. viewId names the detail view, part 0 means its
     * first image and any other part the second, and together they pick the camera mode and the
     * cached pair; for example, a tap on the second original-error image gives ORIGINAL_PART_2 and
     * getOriginalPartTwo. An HTTP URL is first saved from the view's bitmap through submitVM, and
     * the imageResult observer opens crop; a local path goes straight to crop.
     */
    @Override
    public void onClickImage(int viewId, AspectRatioImageView view, int part) {
        if (canEdit) {
            ((SubmitActivity) requireActivity()).editMode = true;
            // Mode stays 0 and pair stays null when viewId matches none of the three detail views,
            // which leads to the error toast.
            int mode = 0;
            Pair<Float, String> pair = null;
            if (viewId == ProblemResources.id.problem_detail) {
                if(part == 0) {
                    mode = CameraMode.EDIT_PROBLEM_PART_1.code;
                } else {
                    mode = CameraMode.EDIT_PROBLEM_PART_2.code;
                }
                pair = part == 0 ? CacheManager.getInstance().getProblemPartOne() : CacheManager.getInstance().getProblemPartTwo();
            } else if (viewId == ProblemResources.id.origin_detail) {
                if(part == 0) {
                    mode = CameraMode.ORIGINAL_PART_1.code;
                } else {
                    mode = CameraMode.ORIGINAL_PART_2.code;
                }
                pair = part == 0 ? CacheManager.getInstance().getOriginalPartOne() : CacheManager.getInstance().getOriginalPartTwo();
            } else if (viewId == ProblemResources.id.right_detail) {
                if(part == 0) {
                    mode = CameraMode.RIGHT_PART_1.code;
                } else {
                    mode = CameraMode.RIGHT_PART_2.code;
                }
                pair = part == 0 ? CacheManager.getInstance().getRightPartOne() : CacheManager.getInstance().getRightPartTwo();
            }
            if(pair == null) {
                ToastUtils.show(requireContext(), "程序发生错误");
            }else {
                if(StringUtils2.isHttpUrl(pair.second)) {
                    showProgress();
                    submitVM.saveImage(view.getImageBitmap(), mode);
                }else {
                    Postcard postcard = ARouter.getInstance()
                            .build("/camera/crop")
                            .withInt("mode", mode)
                            .withString("filePath", pair.second);
                    postcard.navigation();
                }
            }
        }
    }

    /** The question and answer text open nothing here. */
    @Override
    public void onClickHTML(int parentId, String html) {
    }

    @Override
    public void onClickText(int parentId, String text) {
    }

    /**
     * Deletes the cached image for the tapped part and redraws. Problem parts are both removed and
     * released in CacheManager, while answer parts are only removed; a deletion reported by the
     * original-error view changes no cache entry and only redraws. editMode is set even when
     * canEdit is false.
     */
    @Override
    public void onDeleteImage(int viewId, int part) {
        ((SubmitActivity) requireActivity()).editMode = true;
        if (viewId == ProblemResources.id.problem_detail) {
            if(part == 0) {
                CacheManager.getInstance().removeProblemPartOne();
                CacheManager.getInstance().releaseProblemPartOne();
            } else{
                CacheManager.getInstance().removeProblemPartTwo();
                CacheManager.getInstance().releaseProblemPartTwo();
            }
        } else if (viewId == ProblemResources.id.right_detail) {
            if(part == 0) {
                CacheManager.getInstance().removeRightPartOne();
            } else{
                CacheManager.getInstance().removeRightPartTwo();
            }
        }
        setProblem();
    }

    /**
     * Builds the bundle the host reads back. The remark always comes from the label, so an empty
     * label yields an empty string, and a null entity adds nothing more.
     */
    @NonNull
    @Override
    public Bundle getResult() {
        Bundle bundle = new Bundle();
        bundle.putString("remark", tvRemark.getText().toString());
        if (mProblemEntity != null) {
            // An entry without a problemId reports only the matched question id. It is unboxed for
            // putInt, so it is only put when non-null.
            if (TextUtils.isEmpty(mProblemEntity.problemId)) {
                if (mProblemEntity.questionId != null) {
                    bundle.putInt("matchQuestionId", mProblemEntity.questionId);
                }
            } else {
                // An entry with a problemId reports it together with useQuestionRepo but no
                // question id, even after a match.
                bundle.putString("problemId", mProblemEntity.problemId);
                bundle.putBoolean("useQuestionRepo", mProblemEntity.useQuestionRepo);
            }
        }
        return bundle;
    }

    /**
     * With ACTIVITY_NEW_INTENT and an entity, the new entity replaces the old one and the cache is
     * seeded from it; with ACTIVITY_NEW_INTENT but no entity, nothing changes. Without that key
     * the fragment resets to a new problem: empty remark, scroll to top, null entity. Nothing is
     * redrawn here; the next setProblem call, such as the one in onResume, draws the new state.
     */
    @Override
    public void onPostBundle(@NonNull Bundle bundle) {
        if (bundle.containsKey("ACTIVITY_NEW_INTENT")) {
            if (bundle.containsKey("problemEntity")) {
                mProblemEntity = (ProblemEntity) bundle.getSerializable("problemEntity");
                // The fill methods copy the entity's remark only into an empty label, so clearing
                // it lets the new entry's remark appear.
                tvRemark.setText("");
                initBitmapStorageManager();
            }
        } else {
            tvRemark.setText("");
            scrollView.scrollTo(0, 0);
            mProblemEntity = null;
        }
    }

    /**
     * Picks a fill method by problem_type: scan draws fillSimilarProblemView, source draws
     * fillSourceProblemView, photo draws the text or photo view, and a null entity draws the
     * new-problem view. Any other type draws nothing but still gets the read-only hiding. The
     * hiding must come after the fill, since the fill methods set several of these controls
     * visible.
     */
    private void setProblem() {
        if (mProblemEntity != null) {
            if ("scan".equals(mProblemEntity.problem_type)) {
                fillSimilarProblemView(mProblemEntity);
            } else if ("photo".equals(mProblemEntity.problem_type)) {
                // Both flags are needed: after a successful match both are true and the question
                // text is shown, while the switch's first option sets useQuestionRepo to false and
                // brings back the photos.
                if (mProblemEntity.useQuestionRepo && mProblemEntity.matchQuestionRepo) {
                    fillTextProblemView(mProblemEntity);
                } else {
                    fillPhotoProblemView(mProblemEntity);
                }
            } else if ("source".equals(mProblemEntity.problem_type)) {
                fillSourceProblemView(mProblemEntity);
            }
        } else {
            fillNewProblemView();
        }
        if (!canEdit) {
            tvAddProblem.setVisibility(View.GONE);
            switchView.setVisibility(View.GONE);
            tvAddRight.setVisibility(View.GONE);
            tvOriginalEdit.setVisibility(View.GONE);
            tvProblemEdit.setVisibility(View.GONE);
            tvRightEdit.setVisibility(View.GONE);
            tvRemarkEdit.setVisibility(View.GONE);
        }
    }

    /**
     * Draws a matched photo entry. The switch sits on its second option, the problem area shows
     * the matched question text with its edit and add controls hidden, and the answer area shows
     * the cached answer photos with the matched answer text. The question is read from the field
     * and the answer from the argument; setProblem passes the same object.
     */
    private void fillTextProblemView(ProblemEntity problemEntity) {
        switchView.setVisibility(View.VISIBLE);
        switchView.selectSecond();
        tvProblemEdit.setVisibility(View.GONE);
        tvAddProblem.setVisibility(View.GONE);
        problemDetail.setTextMode(mProblemEntity.question);

        originalLayout.setVisibility(View.VISIBLE);
        tvOriginalEdit.setVisibility(View.VISIBLE);
        originDetail.setVisibility(View.VISIBLE);
        Pair<Float, String> originPairFirst = CacheManager.getInstance().getOriginalPartOne();
        Pair<Float, String> originPairSecond = CacheManager.getInstance().getOriginalPartTwo();
        originDetail.setImages(originPairFirst, originPairSecond);

        answerLayout.setVisibility(View.VISIBLE);
        tvRightEdit.setVisibility(View.VISIBLE);
        Pair<Float, String> pairFirst = CacheManager.getInstance().getRightPartOne();
        Pair<Float, String> pairSecond = CacheManager.getInstance().getRightPartTwo();

        rightDetail.setImagesWithAnswer(pairFirst, pairSecond, problemEntity.answer);

        // The add button shows only while the answer view has room, and the view's full or partial
        // state follows the same check.
        tvAddRight.setVisibility(rightDetail.isFull() ? View.GONE : View.VISIBLE);
        if (rightDetail.isFull()) {
            rightDetail.applyFullState();
        } else {
            rightDetail.applyPartialState();
        }
        // The entity's remark fills only an empty label, so a remark edited through the remark
        // screen survives the redraw on each resume.
        if (!TextUtils.isEmpty(problemEntity.remark)
                && TextUtils.isEmpty(tvRemark.getText().toString())) {
            tvRemark.setText(problemEntity.remark);
        }

    }

    /**
     * Draws an unmatched photo entry: the switch is on its first option, and all three image
     * sections are filled from the cache with their edit controls shown.
     */
    private void fillPhotoProblemView(ProblemEntity problemEntity){
        switchView.setVisibility(View.VISIBLE);
        switchView.selectFirst();
        tvProblemEdit.setVisibility(View.VISIBLE);
        Pair<Float, String> pairFirst = CacheManager.getInstance().getProblemPartOne();
        Pair<Float, String> pairSecond = CacheManager.getInstance().getProblemPartTwo();

        problemDetail.setVisibility(View.VISIBLE);
        problemDetail.setImages(pairFirst, pairSecond);
        if (problemDetail.isFull()) {
            problemDetail.applyFullState();
        } else {
            problemDetail.applyPartialState();
        }
        tvAddProblem.setVisibility(problemDetail.isFull() ? View.GONE : View.VISIBLE);

        originalLayout.setVisibility(View.VISIBLE);
        tvOriginalEdit.setVisibility(View.VISIBLE);
        originDetail.setVisibility(View.VISIBLE);
        Pair<Float, String> originPairFirst = CacheManager.getInstance().getOriginalPartOne();
        Pair<Float, String> originPairSecond = CacheManager.getInstance().getOriginalPartTwo();
        originDetail.setImages(originPairFirst, originPairSecond);

        answerLayout.setVisibility(View.VISIBLE);
        tvRightEdit.setVisibility(View.VISIBLE);
        Pair<Float, String> pairFirstRight = CacheManager.getInstance().getRightPartOne();
        Pair<Float, String> pairSecondRight = CacheManager.getInstance().getRightPartTwo();

        rightDetail.setVisibility(View.VISIBLE);
        rightDetail.setImages(pairFirstRight, pairSecondRight);

        tvAddRight.setVisibility(rightDetail.isFull() ? View.GONE : View.VISIBLE);
        if (rightDetail.isFull()) {
            rightDetail.applyFullState();
        } else {
            rightDetail.applyPartialState();
        }
        if (!TextUtils.isEmpty(problemEntity.remark)
                && TextUtils.isEmpty(tvRemark.getText().toString())) {
            tvRemark.setText(problemEntity.remark);
        }
    }

    /**
     * Draws a scan entry: no switch and no original-error section, the question text in the
     * problem area, and the cached answer photos with the entity's answer text. originalLayout is
     * hidden, but tvOriginalEdit is left untouched here and is hidden only by setProblem for a
     * read-only view.
     */
    private void fillSimilarProblemView(ProblemEntity problemEntity) {
        switchView.setVisibility(View.GONE);
        tvProblemEdit.setVisibility(View.GONE);
        problemDetail.setTextMode(problemEntity.question);
        tvAddProblem.setVisibility(View.GONE);

        originalLayout.setVisibility(View.GONE);
        originDetail.setVisibility(View.GONE);

        answerLayout.setVisibility(View.VISIBLE);
        tvRightEdit.setVisibility(View.VISIBLE);
        Pair<Float, String> pairFirst = CacheManager.getInstance().getRightPartOne();
        Pair<Float, String> pairSecond = CacheManager.getInstance().getRightPartTwo();

        rightDetail.setImagesWithAnswer(pairFirst, pairSecond, problemEntity.answer);
        tvAddRight.setVisibility(rightDetail.isFull() ? View.GONE : View.VISIBLE);

        if (rightDetail.isFull()) {
            rightDetail.applyFullState();
        } else {
            rightDetail.applyPartialState();
        }
        if (!TextUtils.isEmpty(problemEntity.remark)
                && TextUtils.isEmpty(tvRemark.getText().toString())) {
            tvRemark.setText(problemEntity.remark);
        }
    }

    /**
     * Draws a source entry like the matched photo view: question text, cached original-error
     * photos, and answer photos with answer text. The switch is hidden here but is still set to
     * its second option.
     */
    private void fillSourceProblemView(ProblemEntity problemEntity) {
        switchView.setVisibility(View.GONE);
        switchView.selectSecond();
        tvProblemEdit.setVisibility(View.GONE);
        problemDetail.setTextMode(problemEntity.question);
        tvAddProblem.setVisibility(View.GONE);

        originalLayout.setVisibility(View.VISIBLE);
        tvOriginalEdit.setVisibility(View.VISIBLE);
        originDetail.setVisibility(View.VISIBLE);
        Pair<Float, String> originPairFirst = CacheManager.getInstance().getOriginalPartOne();
        Pair<Float, String> originPairSecond = CacheManager.getInstance().getOriginalPartTwo();
        originDetail.setImages(originPairFirst, originPairSecond);

        answerLayout.setVisibility(View.VISIBLE);
        tvRightEdit.setVisibility(View.VISIBLE);
        Pair<Float, String> pairFirst = CacheManager.getInstance().getRightPartOne();
        Pair<Float, String> pairSecond = CacheManager.getInstance().getRightPartTwo();

        rightDetail.setImagesWithAnswer(pairFirst, pairSecond, problemEntity.answer);

        tvAddRight.setVisibility(rightDetail.isFull() ? View.GONE : View.VISIBLE);
        if (rightDetail.isFull()) {
            rightDetail.applyFullState();
        } else {
            rightDetail.applyPartialState();
        }
        if (!TextUtils.isEmpty(problemEntity.remark)
                && TextUtils.isEmpty(tvRemark.getText().toString())) {
            tvRemark.setText(problemEntity.remark);
        }
    }

    private void fillNewProblemView() {
        // The switch is hidden; the problem label and the original-photo section are shown. The
        // other sections keep the visibility left by an earlier draw.
        switchView.setVisibility(View.GONE);
        tvProblemEdit.setVisibility(View.VISIBLE);
        originalLayout.setVisibility(View.VISIBLE);
        originDetail.setVisibility(View.VISIBLE);

        // With no entity, all three image sets are whatever CacheManager holds at this point.
        Pair<Float, String> pairFirst = CacheManager.getInstance().getProblemPartOne();
        Pair<Float, String> pairSecond = CacheManager.getInstance().getProblemPartTwo();

        problemDetail.setImages(pairFirst, pairSecond);
        tvAddProblem.setVisibility(problemDetail.isFull() ? View.GONE : View.VISIBLE);

        if (problemDetail.isFull()) {
            problemDetail.applyFullState();
        } else {
            problemDetail.applyPartialState();
        }

        Pair<Float, String> originPairFirst = CacheManager.getInstance().getOriginalPartOne();
        Pair<Float, String> originPairSecond = CacheManager.getInstance().getOriginalPartTwo();
        originDetail.setImages(originPairFirst, originPairSecond);

        Pair<Float, String> pairFirstRight = CacheManager.getInstance().getRightPartOne();
        Pair<Float, String> pairSecondRight = CacheManager.getInstance().getRightPartTwo();

        // With no entity there is no answer text, so the answer view gets images only.
        rightDetail.setImages(pairFirstRight, pairSecondRight);
        tvAddRight.setVisibility(rightDetail.isFull() ? View.GONE : View.VISIBLE);

        if (rightDetail.isFull()) {
            rightDetail.applyFullState();
        } else {
            rightDetail.applyPartialState();
        }

    }
}
