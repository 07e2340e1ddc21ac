/*
 * Shows one student's correcting details for a courseware and lets the user change states and
 * scores, submit, or close correcting. onCreate observes the view model's LiveData results and
 * starts a load; the StudentCorrectAcademicModel delivered on submitAcademicResult fills the tip,
 * student header, score summary and the group tree. Each successful state, detail, correct or
 * score result shows the loading indicator and reloads the record, so every edit is followed by a
 * fresh bind. The package's adapters and listeners share this activity's selectedId,
 * selectedGroupId, selectedItemId and pathIds to decide which rows are open, highlighted and
 * scrolled to.
 */
package com.orange.note.home.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.orange.note.common.AppSettings;
import com.orange.note.common.arch.Result2;
import com.orange.note.common.base.BaseTitleActivity;
import com.orange.note.common.util.CollectionUtils;
import com.orange.note.common.util.ToastUtils;
import com.orange.note.common.widget.CommonDialog;
import com.orange.note.home.R;
import com.orange.note.home.http.model.StudentCorrectAcademicModel;
import com.orange.note.home.viewmodel.AcademicPresenter;
import com.orange.note.home.widget.CorrectAnimationDialog;
import com.orange.note.singleclick.SingleClickManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.util.ArrayList;

@Route(path = "/home/school_correct")
public class SchoolCorrectActivity extends BaseTitleActivity implements View.OnClickListener {

    @Autowired(name = "classId")
    int classId;
    @Autowired(name = "coursewareId")
    int coursewareId;
    @Autowired(name = "studentId")
    String studentId;
    @Autowired(name = "contentType")
    int contentType;
    /**
     * -1 means no pending result dialog; showPendingCorrect only shows it when type is above -1
     * and then resets it, so one received value shows the dialog at most once.
     */
    @Autowired(name = "type")
    int type = -1;
    @Autowired(name = "label")
    String label;
    @Autowired(name = "correctMode")
    int correctMode = 0;
    /**
     * mId of the row to highlight and scroll to, in the format built by assignDeductionIds; null
     * turns highlighting off, and a tap on any state button sets it back to null.
     */
    @Autowired(name = "selectedId")
    String selectedId = null;
    @Autowired(name = "reviseStatus")
    int reviseStatus = 0;

    AcademicPresenter viewModel;
    private TextView tipView;
    private TextView closeCorrectView;
    private TextView finishView;
    CorrectAnimationDialog correctDialog;

    /**
     * When true, each non-error submitAcademicResult calls showPendingCorrect; it is distinct from
     * the local of the same name in onCreate and onNewIntent, which reads the app setting.
     */
    @Autowired(name = "showAnimation")
    Boolean showAnimation = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = ViewModelProviders.of(this).get(AcademicPresenter.class);
        viewModel.submitAcademicResult.observe(this, new Observer<Result2<StudentCorrectAcademicModel>>() {
            @Override
            public void onChanged(Result2<StudentCorrectAcademicModel> liveResult) {
                // Called before any check so the loading indicator is cleared on null, failed and
                // successful results alike.
                hideLoading();
                if (liveResult == null) {
                    return;
                }
                Throwable error = liveResult.getError();
                if (error != null) {
                    ToastUtils.showMessage(SchoolCorrectActivity.this, error.getMessage());
                    return;
                }
                // Runs before the data null check, so the dialog can show even when the result
                // carries no data.
                if (showAnimation) {
                    showPendingCorrect();
                }
                // Null data leaves all views as they were.
                StudentCorrectAcademicModel data = liveResult.getData();
                if (data == null) {
                    return;
                }
                tipView.setText(data.tips);
                if (data.closeCorrect) {
                    closeCorrectView.setVisibility(View.VISIBLE);
                } else {
                    closeCorrectView.setVisibility(View.GONE);
                }
                // The bind methods dereference academicStudentInfoVO and deductionRecord directly,
                // so both must be present in the model.
                bindStudentInfo(data.academicStudentInfoVO);
                bindScoreStatistic(data);
                bindDeductionRecord(data.deductionRecord);
            }
        });
        // A successful state change reloads the record so the rows show the new state.
        viewModel.stateResult.observe(this, new Observer<Result2<Object>>() {
            @Override
            public void onChanged(Result2<Object> liveResult) {
                hideLoading();
                if (liveResult == null) {
                    return;
                }
                Throwable error = liveResult.getError();
                if (error != null) {
                    ToastUtils.showMessage(SchoolCorrectActivity.this, error.getMessage());
                    return;
                }
                showLoading();
                viewModel.loadCorrectAcademic(classId, coursewareId, studentId);
            }
        });
        // Same reload-on-success handling for detail results.
        viewModel.detailResult.observe(this, new Observer<Result2<Object>>() {
            @Override
            public void onChanged(Result2<Object> liveResult) {
                hideLoading();
                if (liveResult == null) {
                    return;
                }
                Throwable error = liveResult.getError();
                if (error != null) {
                    ToastUtils.showMessage(SchoolCorrectActivity.this, error.getMessage());
                    return;
                }
                showLoading();
                viewModel.loadCorrectAcademic(classId, coursewareId, studentId);
            }
        });
        viewModel.stateResult.observe(this, new Observer<Result2<Object>>() {
            @Override
            public void onChanged(Result2<Object> liveResult) {
                hideLoading();
                if (liveResult == null) {
                    return;
                }
                Throwable error = liveResult.getError();
                if (error != null) {
                    ToastUtils.showMessage(SchoolCorrectActivity.this, error.getMessage());
                    return;
                }
                showLoading();
                viewModel.loadCorrectAcademic(classId, coursewareId, studentId);
            }
        });
        // Same reload-on-success handling for correct results.
        viewModel.correctAcademicResult.observe(this, new Observer<Result2<Object>>() {
            @Override
            public void onChanged(Result2<Object> liveResult) {
                hideLoading();
                if (liveResult == null) {
                    return;
                }
                Throwable error = liveResult.getError();
                if (error != null) {
                    ToastUtils.showMessage(SchoolCorrectActivity.this, error.getMessage());
                    return;
                }
                showLoading();
                viewModel.loadCorrectAcademic(classId, coursewareId, studentId);
            }
        });
        // Same reload-on-success handling for score results.
        viewModel.scoreResult.observe(this, new Observer<Result2<Object>>() {
            @Override
            public void onChanged(Result2<Object> liveResult) {
                hideLoading();
                if (liveResult == null) {
                    return;
                }
                Throwable error = liveResult.getError();
                if (error != null) {
                    ToastUtils.showMessage(SchoolCorrectActivity.this, error.getMessage());
                    return;
                }
                showLoading();
                viewModel.loadCorrectAcademic(classId, coursewareId, studentId);
            }
        });
        // This local reads the "animation_switch" setting and only decides whether a loading
        // indicator is shown before the first load; the field of the same name is not changed.
        boolean showAnimation = AppSettings.getBooleanOrDefault("animation_switch", true);
        if (!showAnimation) {
            showLoading();
        }
        // First load for the class, courseware and student ids.
        viewModel.loadCorrectAcademic(classId, coursewareId, studentId);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come before inject, because the injector reads getIntent; without it the
        // fields would be refilled from the old intent.
        setIntent(intent);
        ARouter.getInstance().inject(this);
        boolean showAnimation = AppSettings.getBooleanOrDefault("animation_switch", true);
        if (!showAnimation) {
            showLoading();
        }
        viewModel.loadCorrectAcademic(classId, coursewareId, studentId);
    }

    @Override
    public int getLayoutId2() {
        return R.layout.home_activity_school_correct;
    }

    @Override
    public String getTitleText() {
        return "批改详情";
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        // Keeps the screen on while this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        tipView = findViewById(R.id.tv_tip);
        closeCorrectView = findViewById(R.id.tv_close_correct);
        closeCorrectView.setOnClickListener(this);
        finishView = findViewById(R.id.tv_finish);
        finishView.setOnClickListener(this);
        scrollView = findViewById(R.id.nestedScrollView);
        nameView = findViewById(R.id.tv_name);
        // Created once; showPendingCorrect still checks it for null before use.
        correctDialog = new CorrectAnimationDialog(this);
    }

    private TextView nameView;

    private void bindStudentInfo(StudentCorrectAcademicModel.AcademicStudentInfoModel academicStudentInfoVO) {
        // menuContainer and menuView come from the base title activity; the student name goes into
        // the menu view and the courseware name into nameView.
        menuContainer.setVisibility(View.VISIBLE);
        menuView.setVisibility(View.VISIBLE);
        menuView.setText(academicStudentInfoVO.studentName);
        nameView.setText(academicStudentInfoVO.coursewareName);
    }


    private void bindScoreStatistic(StudentCorrectAcademicModel data) {
        // correctStatus 20 hides the finish button and any other value shows it.
        if (data.correctStatus == 20) {
            finishView.setVisibility(View.GONE);
        } else {
            finishView.setVisibility(View.VISIBLE);
        }
        // With no statistics the score views keep their previous text; only the first entry is
        // ever shown.
        if (CollectionUtils.isCollectionEmpty(data.scoreStatistic)) {
            return;
        }
        StudentCorrectAcademicModel.AcademicCommonModel scoreStatistic = data.scoreStatistic.get(0);
        TextView scoreCountView = findViewById(R.id.tv_score_count);
        scoreCountView.setText(scoreStatistic.value);
        TextView scoreLabelView = findViewById(R.id.tv_score);
        scoreLabelView.setText(scoreStatistic.label);
        TextView scoreUnitView = findViewById(R.id.tv_score_count_unit);
        scoreUnitView.setText(scoreStatistic.remark);
        // correctStatus 0 or 10 uses the smaller dp_16 text size; every other status uses dp_28.
        if (data.correctStatus == 0 || data.correctStatus == 10) {
            scoreCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.dp_16));
        } else {
            scoreCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.dp_28));
        }
    }

    private void bindDeductionRecord(StudentCorrectAcademicModel.AcademicDeductionRecordModel deductionRecord) {
        ArrayList<String> head = deductionRecord.head;
        // The first three head entries become the three column titles.
        if (!CollectionUtils.isCollectionEmpty(head)) {
            ((TextView) findViewById(R.id.tv_title1)).setText(head.get(0));
            ((TextView) findViewById(R.id.tv_title2)).setText(head.get(1));
            ((TextView) findViewById(R.id.tv_title3)).setText(head.get(2));
        }
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        if (!CollectionUtils.isCollectionEmpty(deductionRecord.deductionGroupVOList)) {
            // Ids are assigned before the adapter is built because rows compare mId, and
            // assignDeductionIds may also set selectedGroupId and pathIds from selectedId, which
            // the first bind reads.
            for (final StudentCorrectAcademicModel.DeductionGroupModel item : deductionRecord.deductionGroupVOList) {
                if (!CollectionUtils.isCollectionEmpty(item.deductionVOList)) {
                    for (int i = 0; i < item.deductionVOList.size(); i++) {
                        assignDeductionIds(item.deductionVOList, 1, null, item.groupId);
                    }
                }
            }
            // The adapter is replaced when there is at least one group. With none, the recycler's
            // adapter is cleared.
            DeductionGroupAdapter adapter = new DeductionGroupAdapter(this, R.layout.home_view_deduction_group_item2, deductionRecord.deductionGroupVOList);
            recyclerView.setAdapter(adapter);
        } else {
            recyclerView.setAdapter(null);
        }
    }

    NestedScrollView scrollView;

    /**
     * Binds one nesting level. For a null or empty list it clears the recycler's adapter. level
     * sets the indent of the rows.
     */
    public void bindSubDeductions(ArrayList<StudentCorrectAcademicModel.DeductionModel> deductionVOList, final RecyclerView recyclerView, final int level) {
        if (!CollectionUtils.isCollectionEmpty(deductionVOList)) {
            // A new adapter and layout manager are made on every call, which happens each time a
            // parent row binds.
            DeductionAdapter adapter = new DeductionAdapter(this, R.layout.home_view_correct_item2, deductionVOList, level);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
        } else {
            recyclerView.setAdapter(null);
        }
    }

    /**
     * -1 means no open group; DeductionGroupAdapter compares it with each groupId.
     */
    int selectedGroupId = -1;
    /**
     * "" means no open row; it must never be null because adapters call equals on it.
     */
    String selectedItemId = "";

    /**
     * mIds of the ancestors of the row matching selectedId, filled by assignDeductionIds; adapters
     * open rows found here, and a row tap clears it.
     */
    ArrayList<String> pathIds = new ArrayList<>();

    /**
     * Walks the tree depth first, giving each item its groupId, fLevel, fId (its ancestors' mIds)
     * and mId. Leaves get questionNo_subNo_scoreUnitNo and rows with a non-null child list get the
     * level prefixed: with questionNo 3, subNo 1 and scoreUnitNo 2, a leaf gets "3_1_2" and a
     * level 2 parent gets "2_3_1_2".
     */
    public void assignDeductionIds(ArrayList<StudentCorrectAcademicModel.DeductionModel> deductionVOList, int level, ArrayList<String> fId, int groupId) {
        for (StudentCorrectAcademicModel.DeductionModel item : deductionVOList) {
            item.groupId = groupId;
            item.fLevel = level;
            // Each item gets its own copy, so adding its mId below for its children does not
            // change its siblings' lists.
            item.fId = new ArrayList<>();
            if (fId != null) {
                item.fId.addAll(fId);
            }
            if (item.subDeductionVO == null) {
                item.mId = item.questionNo + "_" + item.subNo + "_" + item.scoreUnitNo;
            } else {
                item.mId = level + "_" + item.questionNo + "_" + item.subNo + "_" + item.scoreUnitNo;
            }
            // The match is checked before the item adds its own mId, so pathIds receives only
            // ancestors: a leaf B under root A whose mId matches selectedId adds A's mId and opens
            // B's group.
            if (selectedId != null && selectedId.equals(item.mId)) {
                selectedGroupId = item.groupId;
                if (item.fId != null) {
                    pathIds.addAll(item.fId);
                }
            }
            // A non-null but empty child list gets the prefixed mId yet is not descended into.
            if (!CollectionUtils.isCollectionEmpty(item.subDeductionVO)) {
                item.fId.add(item.mId);
                assignDeductionIds(item.subDeductionVO, level + 1, item.fId, groupId);
            }
        }
    }

    /**
     * The dialog shows only for a type above -1, an existing dialog and a window that is not
     * finishing; type is reset to -1 either way, so a later result does not show it again.
     */
    public void showPendingCorrect() {
        if (type > -1 && correctDialog != null && !isFinishing()) {
            correctDialog.show();
            correctDialog.showStatus(contentType, type, label, correctMode, reviseStatus);
        }
        type = -1;
    }

    // The click is routed through the single-click aspect, which then runs the static body below.
    @Override
    public void onClick(View v) {
        try {
            JoinPoint point = Factory.makeJP(clickJoinPoint, this, this, v);
            SingleClickManager manager = SingleClickManager.aspectOf();
            Object[] args = {this, v, point};
            manager.aroundClick(new CorrectClickClosure(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            // Any Throwable from the aspect is rethrown unchanged.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The close-correct button asks for confirmation first, and ConfirmListener then sets the
     * correct flag; the finish button submits the record at once behind the loading indicator.
     */
    static final void onClick(SchoolCorrectActivity activity, View v, JoinPoint point) {

        if (v.getId() == R.id.tv_close_correct) {
            CommonDialog dialog = new CommonDialog(activity, "确定关闭批改功能吗？", "关闭后，将不能继续批改！", "取消", "确定");
            dialog.setListener(new ConfirmListener(activity));
            dialog.show();
        } else if (v.getId() == R.id.tv_finish) {
            activity.showLoading();
            activity.viewModel.submitAcademic(activity.classId, activity.studentId, activity.coursewareId);
        }
    }

    /**
     * Built once in the static block below and reused by every onClick.
     */
    private static JoinPoint.StaticPart clickJoinPoint;

    static {
        initClickJoinPoints();
    }

    private static void initClickJoinPoints() {
        Factory factory = new Factory("SchoolCorrectActivity.java", SchoolCorrectActivity.class);
        clickJoinPoint = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("1", "onClick", "com.orange.note.home.ui.activity.SchoolCorrectActivity", "android.view.View", "v", "", "void"), 537);
    }

    // Rethrows any Throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
