/*
 * Shows one student's graded result for one courseware and lets the teacher change it. Route
 * parameters arrive in the annotated fields. onCreate binds observers on two presenters and starts
 * loadDetail. onDetailLoaded fills the header, the three score tiles and a grouped deduction list.
 * Before the group adapter reads them, resolveDeductionIds derives ids, selectedGroupId and
 * expandedIds. Successful score, answer, deduction and level results, and a switch to another
 * student, each end in another loadDetail, so the page is rebuilt from the server's result.
 */
package com.orange.note.home.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.orange.note.common.AppSettings;
import com.orange.note.common.arch.Result2;
import com.orange.note.common.base.BaseTitleActivity;
import com.orange.note.common.event.CorrectDetailClosedEvent;
import com.orange.note.common.event.StudentDetailCloseEvent;
import com.orange.note.common.util.CollectionUtils;
import com.orange.note.common.util.DensityUtils;
import com.orange.note.common.util.ToastUtils;
import com.orange.note.common.widget.CommonConfirmDialog;
import com.orange.note.home.R;
import com.orange.note.home.api2.AcademicService;
import com.orange.note.home.http.model.StudentAcademicModel;
import com.orange.note.home.http.model.StudentModel;
import com.orange.note.home.http.model.TotalStudentModel;
import com.orange.note.home.http.model.WorkBookLevelModel;
import com.orange.note.home.viewmodel.AcademicPresenter;
import com.orange.note.home.viewmodel.StatisticsPresenter;
import com.orange.note.home.widget.CorrectAnimationDialog;
import com.orange.note.home.widget.StudentDialog;
import com.orange.note.home.widget.WorkBookLevelDialog2;
import com.orange.note.net.exception.ApiException;
import com.orange.note.singleclick.SingleClickManager;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;

@Route(path = "/home/student_detail")
public class StudentDetailActivity extends BaseTitleActivity implements View.OnClickListener {
    /**
     * ApiException code that, on the detail load, replaces the usual toast with a notice whose
     * confirm button closes the screen.
     */
    private static final int NOT_REVIEWED_CODE = 5604;
    @Autowired(name = "classId")
    int classId;

    @Autowired(name = "studentId")
    String studentId;

    @Autowired(name = "coursewareId")
    int coursewareId;

    @Autowired(name = "contentType")
    int contentType;

    /**
     * -1 means no status dialog. showTypeDialog shows the dialog only for values above -1 and then
     * resets the field, so each injected value shows it once. ScrollToItemRunnable also reads this
     * field, and 10, 40, 50 or 60 makes it scroll to the top.
     */
    @Autowired(name = "type")
    int type = -1;

    @Autowired(name = "label")
    String label;

    @Autowired(name = "correctMode")
    int correctMode = 0;

    /**
     * mId of the deduction to select. resolveDeductionIds compares it with every item's mId, and
     * DeductionClickListener sets it back to null on any row click.
     */
    @Autowired(name = "selectedId")
    String selectedId = null;

    @Autowired(name = "reviseStatus")
    int reviseStatus = 0;

    @Autowired(name = "fromCorrect")
    Boolean fromCorrect = false;

    @Autowired(name = "showAnimation")
    Boolean showAnimation = true;

    /**
     * -1 means every group is collapsed. resolveDeductionIds sets it to the group of the selected
     * deduction, and onGroupClick toggles it. The group adapter expands only the group whose
     * groupId equals it.
     */
    int selectedGroupId = -1;
    String selectedItemId = "";
    /**
     * resolveDeductionIds appends the ancestor mIds of the selected deduction here. This class
     * never removes entries from it.
     */
    ArrayList<String> expandedIds = new ArrayList<>();

    /**
     * Package-visible because DeductionClickListener calls correctQuestion and saveScore on it
     * through adapter.activity.
     */
    AcademicPresenter detailViewModel;
    private StatisticsPresenter correctViewModel;

    /**
     * Also scrolled by ScrollToItemRunnable to bring a deduction row to the middle of the screen.
     */
    NestedScrollView scrollView;

    CorrectAnimationDialog correctDialog;

    private TextView finishView;
    private RecyclerView deductionList;

    private static JoinPoint.StaticPart onClickStaticPart;

    /**
     * Runs once from the static block below, so every click reuses the same onClickStaticPart.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("StudentDetailActivity.java", StudentDetailActivity.class);
        onClickStaticPart = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("1", "onClick", "com.orange.note.home.ui.activity.StudentDetailActivity", "android.view.View", "v", "", "void"), 591);
    }

    static {
        initJoinPoints();
    }

    @Override
    public void onClick(View v) {
        // Woven single-click aspect; the click body runs in onClickBody through the closure.
        try {
            JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, v);
            SingleClickManager manager = SingleClickManager.aspectOf();
            Object[] args = {this, v, joinPoint};
            manager.aroundClick(new StudentDetailClickInvoker(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Handles the two views registered in initViews and ignores any other id. Finish sends
     * finishCorrect for the current student. Revise-level opens WorkBookLevelDialog2 with
     * reviseStatus, which onDetailLoaded keeps in step with the server.
     */
    static final void onClickBody(StudentDetailActivity activity, View view, JoinPoint joinPoint) {
        if (view.getId() == R.id.tv_finish) {
            activity.showLoading();
            activity.detailViewModel.finishCorrect(activity.classId, activity.studentId, activity.coursewareId);
        } else if (view.getId() == R.id.tv_revise_level) {
            WorkBookLevelDialog2 dialog = new WorkBookLevelDialog2(activity, activity.coursewareId, Integer.valueOf(activity.reviseStatus));
            dialog.setCallback(new WorkBookLevelListener(activity));
            dialog.show();
        }
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        // The screen stays on while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        scrollView = findViewById(R.id.nestedScrollView);
        finishView = findViewById(R.id.tv_finish);
        // The finish and revise-level views share this activity's onClick, and onClickBody tells
        // them apart by view id.
        finishView.setOnClickListener(this);
        findViewById(R.id.tv_revise_level).setOnClickListener(this);

        deductionList = findViewById(R.id.recyclerView);
        deductionList.setLayoutManager(new LinearLayoutManager(this));

        // Created once and reused by showTypeDialog on every detail load.
        correctDialog = new CorrectAnimationDialog(this);

    }

    /**
     * For example, an injected type of 30 shows the dialog on the first successful load and then
     * becomes -1, so later reloads skip it. The dialog is not shown on a finishing activity, but
     * the reset still happens.
     */
    public void showTypeDialog() {
        if (type > -1) {
            if (correctDialog != null && !isFinishing()) {
                correctDialog.show();
                correctDialog.showStatus(contentType, type, label, correctMode, reviseStatus);
            }
        }
        type = -1;
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both presenters come from ViewModelProviders.of(this), so they are scoped to this
        // activity. The observers below are tied to its lifecycle, and each result is routed to
        // one handler.
        correctViewModel = ViewModelProviders.of(this).get(StatisticsPresenter.class);

        detailViewModel = ViewModelProviders.of(this).get(AcademicPresenter.class);

        correctViewModel.levelResult.observe(this, this::onRefreshResult);

        detailViewModel.detailResult.observe(this, this::onDetailLoaded);

        detailViewModel.submitScoreResult.observe(this, this::onSubmitScoreResult);

        detailViewModel.answerSavedResult.observe(this, this::onAnswerSavedResult);

        detailViewModel.deductionSavedResult.observe(this, this::onDeductionSavedResult);

        // Shows a spinner for the first load only when the animation setting is turned off. The
        // setting defaults to true.
        if (!AppSettings.getBooleanOrDefault("animation_switch", true)) {
            showLoading();
        }

        detailViewModel.loadDetail(classId, coursewareId, studentId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // fromCorrect decides which close event is posted. Any exception from posting is
            // printed and swallowed, so destruction still completes.
            if (fromCorrect) {
                EventBus.getDefault().post(new CorrectDetailClosedEvent());
            } else {
                EventBus.getDefault().post(new StudentDetailCloseEvent());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * level sets the indent used by DeductionAdapter. With null or empty items, the RecyclerView's
     * adapter is cleared.
     */
    public void bindDeductionItems(ArrayList<StudentAcademicModel.DeductionModel> items, RecyclerView recyclerView, int level) {
        if (items != null && items.size() > 0) {
            // A new adapter is built on each call, and level is passed through unchanged.
            DeductionAdapter.ForStudent adapter = new DeductionAdapter.ForStudent(this, R.layout.home_view_correct_item2, items, level);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
        } else {
            recyclerView.setAdapter(null);
        }
    }

    private void bindScoreStatistics(List<StudentAcademicModel.AcademicCommonModel> scoreStatistic, StudentAcademicModel.AcademicStudentInfoModel academicStudentInfoVO, int correctStatus) {
        // A null or empty list leaves the tiles as they were. Otherwise at least three entries are
        // needed, since get(1) and get(2) are not guarded.
        if (CollectionUtils.isCollectionEmpty(scoreStatistic)) {
            return;
        }
        StudentAcademicModel.AcademicCommonModel item1 = scoreStatistic.get(0);
        {
            TextView tvCountView = findViewById(R.id.tv_score_count);
            tvCountView.setText(item1.value);
            ((TextView) findViewById(R.id.tv_score)).setText(item1.label);
            ((TextView) findViewById(R.id.tv_score_count_unit)).setText(item1.remark);
            // An empty color keeps whatever color an earlier load set. A malformed color string
            // makes Color.parseColor throw IllegalArgumentException.
            if (!TextUtils.isEmpty(item1.valueColor)) {
                tvCountView.setTextColor(Color.parseColor(item1.valueColor));
            }

            // With no student info the text size is left unchanged.
            if (academicStudentInfoVO != null) {
                // The score tile drops to dp_16 when the student missed or correctStatus is 0 or
                // 10. The two rank tiles below drop only for a miss or status 0.
                if (academicStudentInfoVO.miss || correctStatus == 0 || correctStatus == 10) {
                    tvCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.dp_16));
                } else {
                    tvCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.dp_28));
                }
            }
        }
        StudentAcademicModel.AcademicCommonModel item2 = scoreStatistic.get(1);
        {
            TextView tvCountView = findViewById(R.id.tv_rank_count);
            tvCountView.setText(item2.value);
            ((TextView) findViewById(R.id.tv_rank)).setText(item2.label);
            ((TextView) findViewById(R.id.tv_rank_count_unit)).setText(item2.remark);
            if (!TextUtils.isEmpty(item2.valueColor)) {
                tvCountView.setTextColor(Color.parseColor(item2.valueColor));
            }

            if (academicStudentInfoVO != null) {
                if (academicStudentInfoVO.miss || correctStatus == 0) {
                    tvCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.dp_16));
                } else {
                    tvCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.dp_28));
                }
            }
        }
        StudentAcademicModel.AcademicCommonModel item3 = scoreStatistic.get(2);
        {
            TextView tvCountView = findViewById(R.id.tv_grade_rank_count);
            tvCountView.setText(item3.value);
            ((TextView) findViewById(R.id.tv_grade_rank)).setText(item3.label);
            ((TextView) findViewById(R.id.tv_grade_rank_count_unit)).setText(item3.remark);
            if (!TextUtils.isEmpty(item3.valueColor)) {
                tvCountView.setTextColor(Color.parseColor(item3.valueColor));
            }

            if (academicStudentInfoVO != null) {
                if (academicStudentInfoVO.miss || correctStatus == 0) {
                    tvCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.dp_16));
                } else {
                    tvCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.dp_28));
                }
            }
        }
    }

    /**
     * Walks the deduction tree depth first and stamps each item with its group, its depth and a
     * fresh copy of its ancestors' mIds. For example, item 3/1/2 with children at level 1 gets mId
     * "1_3_1_2", and its children are stamped at level 2 with fId ["1_3_1_2"].
     */
    public void resolveDeductionIds(ArrayList<StudentAcademicModel.DeductionModel> deductionVOList, int level, ArrayList<String> fId, int groupId) {
        for (StudentAcademicModel.DeductionModel item : deductionVOList) {
            item.groupId = groupId;
            item.fLevel = level;
            item.fId = new ArrayList<>();
            if (fId != null) {
                item.fId.addAll(fId);
            }

            // Leaf ids omit the level, for example "3_1_2". Items with a child list get a level
            // prefix.
            if (item.subDeductionVO == null) {
                item.mId = item.questionNo + "_" + item.subNo + "_" + item.scoreUnitNo;
            } else {
                item.mId = level + "_" + item.questionNo + "_" + item.subNo + "_" + item.scoreUnitNo;
            }
            // On a match, the group and the ancestors of the selected item are recorded. Its own
            // mId is appended to fId only later, so expandedIds receives ancestors only.
            if (selectedId != null) {

                if (selectedId.equals(item.mId)) {
                    selectedGroupId = item.groupId;
                    if (item.fId != null) {
                        expandedIds.addAll(item.fId);
                    }
                }
            }
            // The ancestor list is extended in place, but each child copies it into its own list,
            // so siblings do not share or alter it.
            if (item.subDeductionVO != null && item.subDeductionVO.size() > 0) {
                //下一级item不为null,递归
                item.fId.add(item.mId);
                resolveDeductionIds(item.subDeductionVO, level + 1, item.fId, groupId);
            }
        }
    }

    /**
     * A null record leaves the list as it was. A record without groups clears the list.
     */
    private void bindDeductionRecord(final StudentAcademicModel.AcademicDeductionRecordModel deductionRecord) {
        if (deductionRecord == null) {
            return;
        }
        ArrayList<String> head = deductionRecord.head;
        // A non-empty head needs at least three entries.
        if (!CollectionUtils.isCollectionEmpty(head)) {
            ((TextView) findViewById(R.id.tv_title1)).setText(head.get(0));
            ((TextView) findViewById(R.id.tv_title2)).setText(head.get(1));
            ((TextView) findViewById(R.id.tv_title3)).setText(head.get(2));
        }

        if (!CollectionUtils.isCollectionEmpty(deductionRecord.deductionGroupVOList)) {

            // Ids must be resolved before the adapter is set, because convert reads
            // selectedGroupId to decide which group is expanded.
            for (StudentAcademicModel.DeductionGroupModel deductionGroup : deductionRecord.deductionGroupVOList) {
                if (deductionGroup.deductionVOList != null && deductionGroup.deductionVOList.size() > 0) {
                    for (int i = 0; i < deductionGroup.deductionVOList.size(); i++) {
                        resolveDeductionIds(deductionGroup.deductionVOList, 1, null, deductionGroup.groupId);
                    }
                }
            }

            BaseQuickAdapter<StudentAcademicModel.DeductionGroupModel, BaseViewHolder> groupAdapter= new BaseQuickAdapter<StudentAcademicModel.DeductionGroupModel, BaseViewHolder>(R.layout.home_view_deduction_group_item, deductionRecord.deductionGroupVOList) {

                // Clicking the expanded group sets the id to -1 and collapses it. Clicking another
                // group makes that group the only expanded one. notifyDataSetChanged then rebinds
                // every row, so the arrow icons and the nested lists follow.
                private void onGroupClick(StudentAcademicModel.DeductionGroupModel deductionGroupModel, View v) {
                    if (selectedGroupId == deductionGroupModel.groupId) {
                        selectedGroupId=-1;
                    } else {
                        selectedGroupId = deductionGroupModel.groupId;
                    }
                    notifyDataSetChanged();
                }

                @Override
                protected void convert(@NonNull BaseViewHolder helper, final StudentAcademicModel.DeductionGroupModel item) {
                    TextView titleView = helper.getView(R.id.tv_name);
                    titleView.setText(item.groupName);

                    TextView scoreView = helper.getView(R.id.tv_lable);
                    if (TextUtils.isEmpty(item.scoreLabel)) {
                        scoreView.setText("");
                    } else {
                        scoreView.setText(item.scoreLabel);
                    }

                    ImageView switchView = helper.getView(R.id.iv_sub_switch);

                    // The listener is replaced on every bind, so it always captures the item now
                    // bound to this row.
                    helper.itemView.setOnClickListener(v -> onGroupClick(item,v));
                    RecyclerView recyclerView = helper.getView(R.id.recyclerView);
                    if (selectedGroupId == item.groupId) {
                        switchView.setImageResource(R.drawable.home_icon_sub_hide);
                        recyclerView.setVisibility(View.VISIBLE);
                    } else {
                        switchView.setImageResource(R.drawable.home_icon_sub_show);
                        recyclerView.setVisibility(View.GONE);
                    }
                    // The nested list gets a new adapter on every bind at level 1, even while it
                    // is hidden.
                    bindDeductionItems(item.deductionVOList, recyclerView, 1);
                }
            };

            deductionList.setAdapter(groupAdapter);
        } else {
            deductionList.setAdapter(null);
        }
    }

    /**
     * Passed to StudentDialog as a lambda, so each call builds a new getTotalStudents request for
     * the current classId.
     */
    private Observable<TotalStudentModel> createCorrectSource() {
        return new AcademicService().getTotalStudents(classId);
    }

    /**
     * studentId must parse as an int, or Integer.parseInt throws NumberFormatException. The
     * dialog's choice comes back through StudentDetailDataListener.
     */
    @Override
    public void onMenuClick() {
        //切换学生,刷新整页
        StudentDialog studentListDialog = new StudentDialog(this, Integer.parseInt(studentId), () -> createCorrectSource());

        studentListDialog.setCallback(new StudentDetailDataListener(this));
        studentListDialog.show();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come before inject, because injection reads getIntent(). Keys missing
        // from the new intent keep their previous field values.
        setIntent(intent);
        ARouter.getInstance().inject(this);
        if (!AppSettings.getBooleanOrDefault("animation_switch", true)) {
            showLoading();
        }
        detailViewModel.loadDetail(classId, coursewareId, studentId);
    }

    @Nullable
    @Override
    public String getTitleText() {
        return "批改详情";
    }

    @Override
    public int getLayoutId2() {
        return R.layout.home_activity_student_detail;
    }

    /**
     * Receives the result of updateWorkBookLevel. On success it reloads the whole detail, and on
     * failure it shows the error.
     */
    private void onRefreshResult(Result2 value) {
        dismissLoading();
        Throwable error = value.getError();
        if (error != null) {
            ToastUtils.showMessage(this, error.getMessage());
            return;
        }
        showLoading();
        detailViewModel.loadDetail(classId, coursewareId, studentId);
    }

    /**
     * Load order matters here. Errors return before anything is bound, the status dialog runs
     * before the null-data check, and the revise-related reviseStatus is updated before the tiles
     * and list are bound.
     */
    private void onDetailLoaded(Result2 value) {
        dismissLoading();
        Throwable error = value.getError();
        if (error != null) {
            if (error instanceof ApiException && ((ApiException) error).errCode == NOT_REVIEWED_CODE) {
                // show alert
                CommonConfirmDialog dialog = new CommonConfirmDialog(this, null, "还未批改，暂不能查看成绩！", "知道了", false);
                dialog.setListener(() -> {
                    finish();
                });
                dialog.show();
            } else {
                ToastUtils.showMessage(this, error.getMessage());
            }
            return;
        }
        if (showAnimation) {
            showTypeDialog();
        }

        StudentAcademicModel studentAcademicModel = (StudentAcademicModel) value.getData();
        if (studentAcademicModel == null) {
            return;
        }

        StudentAcademicModel.AcademicStudentInfoModel academicStudentInfoVO = studentAcademicModel.academicStudentInfoVO;
        {
            if (academicStudentInfoVO != null) {
                //标题
                setMenuText(academicStudentInfoVO.studentName);
                // setCompoundDrawables draws using the drawable's own bounds, so they are set from
                // its minimum size. A null drawable leaves no arrow.
                Drawable arrowDrawable = ContextCompat.getDrawable(this, R.drawable.home_icon_dowm_arrow2);
                if (arrowDrawable != null) {
                    int intrinsicWidth = arrowDrawable.getMinimumWidth();
                    int intrinsicHeight = arrowDrawable.getMinimumHeight();
                    arrowDrawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
                }

                menuView.setCompoundDrawablePadding(DensityUtils.dp2px(this, 5.0f));
                menuView.setCompoundDrawables(null, null, arrowDrawable, null);

                //标题-workbook名称
                ((TextView) findViewById(R.id.tv_name)).setText(studentAcademicModel.academicStudentInfoVO.coursewareName);

                if (studentAcademicModel.academicStudentInfoVO.miss) {//缺考
                    findViewById(R.id.cv_score_list).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.cv_score_list).setVisibility(View.VISIBLE);
                }
                if (studentAcademicModel.academicStudentInfoVO.displayRevise) {
                    findViewById(R.id.tv_revise_label).setVisibility(View.VISIBLE);
                    final TextView textView = findViewById(R.id.tv_revise);
                    textView.setVisibility(View.VISIBLE);
                    // Stored so the revise-level dialog opens with the server's value. 0 selects
                    // the first label, and any other value selects the second. reviseStatusColor
                    // must be a parseable color string.
                    reviseStatus = studentAcademicModel.academicStudentInfoVO.reviseStatus;
                    if (reviseStatus == 0) {
                        textView.setText("未订正");
                    } else {
                        textView.setText("已订正");
                    }
                    findViewById(R.id.tv_revise_level).setVisibility(View.VISIBLE);
                    textView.setTextColor(Color.parseColor(studentAcademicModel.academicStudentInfoVO.reviseStatusColor));
                } else {
                    findViewById(R.id.tv_revise_label).setVisibility(View.GONE);
                    findViewById(R.id.tv_revise).setVisibility(View.GONE);
                    findViewById(R.id.tv_revise_level).setVisibility(View.GONE);
                }
            }
        }
        bindScoreStatistics(studentAcademicModel.scoreStatistic, studentAcademicModel.academicStudentInfoVO, studentAcademicModel.correctStatus);
        bindDeductionRecord(studentAcademicModel.deductionRecord);

        // The finish button is hidden when correctStatus is 20 or the student missed. Otherwise it
        // is shown.
        if (studentAcademicModel.correctStatus == 20 || (academicStudentInfoVO != null && academicStudentInfoVO.miss)) {
            finishView.setVisibility(View.GONE);
        } else {
            finishView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A studentId of -1 opens /home/paper_detail for the same class and courseware and closes this
     * screen. Any other id becomes studentId, and the detail is reloaded for that student.
     */
    private Unit handleStudentSelected(Object item) {
        StudentModel model = (StudentModel) item;
        if (model.studentId == -1) {
            ARouter.getInstance().build("/home/paper_detail").withInt("classId", classId).withInt("coursewareId", coursewareId).navigation();
            finish();
            return null;
        }

        studentId = String.valueOf(model.studentId);
        showLoading();
        detailViewModel.loadDetail(classId, coursewareId, studentId);
        return null;
    }

    /**
     * Sends the chosen sort. The outcome arrives through levelResult in onRefreshResult, which
     * reloads the detail.
     */
    private Unit applySortSelection(Object item) {
        WorkBookLevelModel value = (WorkBookLevelModel) item;
        correctViewModel.updateWorkBookLevel(classId, Integer.parseInt(studentId), coursewareId, value.sort);
        return null;
    }

    public Unit onSortSelected(Object item) {
        applySortSelection(item);
        return null;
    }

    public Unit onStudentSelected(Object item) {
        handleStudentSelected(item);
        return null;
    }

    /**
     * A null value is ignored after the spinner is dismissed. An error is shown as a toast, and
     * success reloads the detail.
     */
    private void onSubmitScoreResult(Result2 value) {
        dismissLoading();
        if (value == null) {
            return;
        }
        Throwable error = value.getError();
        if (error != null) {
            ToastUtils.showMessage(this, error.getMessage());
            return;
        }

        showLoading();
        detailViewModel.loadDetail(classId, coursewareId, studentId);
    }

    private void onAnswerSavedResult(Result2 value) {
        dismissLoading();
        Throwable error = value.getError();
        if (error != null) {
            ToastUtils.showMessage(this, error.getMessage());
            return;
        }

        //保存、批改结果成功后重新刷新列表
        showLoading();
        detailViewModel.loadDetail(classId, coursewareId, studentId);
    }

    /**
     * Handles results the same way as onSubmitScoreResult, but for the deductionSavedResult
     * stream.
     */
    private void onDeductionSavedResult(Result2 value) {
        dismissLoading();
        if (value == null) {
            return;
        }
        Throwable error = value.getError();
        if (error != null) {
            ToastUtils.showMessage(this, error.getMessage());
            return;
        }

        //保存、批改结果成功后重新刷新列表
        showLoading();
        detailViewModel.loadDetail(classId, coursewareId, studentId);
    }

    /**
     * Erasure makes the cast to T a no-op, so a checked Throwable from aroundClick is rethrown as
     * is. The return type only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
