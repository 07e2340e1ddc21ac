/*
 * Shows a class's exam score table: column titles and score rows arrive as route arguments, and
 * the rows are shown in a list that can be re-sorted by tapping the score column header. An
 * activity-scoped view model pushes a new title set and row set, which replace the list contents
 * and are re-sorted in the current direction. Tapping a row opens that student's detail page,
 * while its operation button asks for confirmation and then asks a fragment-scoped view model to
 * flip the student's missed-exam mark. When that reply arrives, the matching row is found by
 * student id, patched in place and redrawn.
 */
package com.orange.note.home.ui.fragment;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.orange.note.common.base.BaseFragment;
import com.orange.note.common.util.CollectionUtils;
import com.orange.note.common.util.ToastUtils;
import com.orange.note.common.widget.CommonDialog;
import com.orange.note.home.R;
import com.orange.note.home.http.model.ExamClassAcademicModel;
import com.orange.note.home.viewmodel.ExamClassViewModel;
import com.orange.note.home.viewmodel.ExamRankViewModel;
import com.orange.note.home.widget.ListDividerDecoration;
import com.orange.note.singleclick.SingleClick;

import java.util.ArrayList;
import java.util.Collections;

@Route(path = "/home/score_report")
public class ScoreReportFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Scoped to this fragment, so its missed-exam replies reach only this screen.
     */
    private ExamRankViewModel missStatusVM;
    private ExamClassViewModel wholeClassVM;
    private TextView title2View;
    /**
     * Column titles for the header; when non-empty, initView reads indexes 0 to 4, so the list
     * needs at least five entries.
     */
    @Autowired(name = "head")
    ArrayList<String> head;
    @Autowired(name = "scoreRankVOList")
    ArrayList<ExamClassAcademicModel.TabVOSBean.ScoreRankVOListBean> scoreRankVOList;
    @Autowired(name = "classId")
    int classId;
    @Autowired(name = "coursewareId")
    int coursewareId;
    @Override
    public int getLayoutId() {
        return R.layout.home_fragment_score_report;
    }

    @Override
    protected void initView(View view) {
        // title2View and the header click listener are set only in this branch, so onClick can
        // reach title2View only after they exist.
        if (!CollectionUtils.isCollectionEmpty(head)) {
            TextView title1View = view.findViewById(R.id.title_1);
            title1View.setText(head.get(0));
            title2View = view.findViewById(R.id.title_2);
            title2View.setText(head.get(1));
            view.findViewById(R.id.ll_title2).setOnClickListener(this);
            TextView title3View = view.findViewById(R.id.title_3);
            title3View.setText(head.get(2));
            TextView title4View = view.findViewById(R.id.title_4);
            title4View.setText(head.get(3));
            TextView title5View = view.findViewById(R.id.title_5);
            title5View.setText(head.get(4));
        }

        RecyclerView rv = view.findViewById(R.id.recyclerView);
        rv.setLayoutManager(new LinearLayoutManager(requireContext()));
        rv.addItemDecoration(new ListDividerDecoration(requireContext(), RecyclerView.VERTICAL, 0, 1));
        // A missing argument leaves the field null; an empty list gives the adapter, the sort and
        // the later clear() a list to work on.
        if (scoreRankVOList == null) {
            scoreRankVOList = new ArrayList<>();
        }
        mAdapter = new BaseQuickAdapter<ExamClassAcademicModel.TabVOSBean.ScoreRankVOListBean,
                BaseViewHolder>(R.layout.home_view_score_report_item, scoreRankVOList) {
            @Override
            protected void convert(@NonNull BaseViewHolder helper, ExamClassAcademicModel.TabVOSBean.ScoreRankVOListBean item) {
                TextView tvStudentName = helper.getView(R.id.tv_student_name);
                tvStudentName.setText(item.name);
                TextView tvScore = helper.getView(R.id.tv_score);
                tvScore.setText(item.score);
                // An empty or null color string leaves the text color as it was, so
                // Color.parseColor only sees a set value.
                if (!TextUtils.isEmpty(item.scoreColor)) {
                    tvScore.setTextColor(Color.parseColor(item.scoreColor));
                }
                TextView tvClassRank = helper.getView(R.id.tv_rank);
                tvClassRank.setText(item.classRank);
                if (!TextUtils.isEmpty(item.classRankColor)) {
                    tvClassRank.setTextColor(Color.parseColor(item.classRankColor));
                }
                TextView tvGradeRank = helper.getView(R.id.tv_grade_rank);
                tvGradeRank.setText(item.gradeRank);
                if (!TextUtils.isEmpty(item.gradeRankColor)) {
                    tvGradeRank.setTextColor(Color.parseColor(item.gradeRankColor));
                }

                TextView operation = helper.getView(R.id.tv_caozuo);
                // Taps on the operation button go to the child click listener below instead of the
                // row click listener.
                helper.addOnClickListener(R.id.tv_caozuo);
                // A marked student shows a filled orange "cancel mark" button; an unmarked one
                // shows an outlined "mark absent" button in the theme color.
                if (item.missExam){
                    operation.setText("取消标记");
                    operation.setTextColor(Color.WHITE);
                    operation.setBackground(ContextCompat.getDrawable(requireContext(),
                            R.drawable.home_bg_orange_solid_button_radius_12));

                }else {
                    operation.setText("标记缺考");
                    operation.setTextColor(ContextCompat.getColor(requireContext(),
                            R.color.theme_color));
                    operation.setBackground(ContextCompat.getDrawable(requireContext(),
                            R.drawable.home_bg_orange_button_radius_12));
                }
            }
        };
        // A row tap opens the student detail page, passing this fragment's class and courseware
        // ids and the row's name and id; a null item from getItem is ignored.
        mAdapter.setOnItemClickListener((adapter, itemView, position) -> {
            ExamClassAcademicModel.TabVOSBean.ScoreRankVOListBean item = mAdapter.getItem(position);
            if (item == null) {
                return;
            }
            ARouter.getInstance()
                    .build("/home/student_detail")
                    .withInt("classId", classId)
                    .withInt("coursewareId", coursewareId)
                    .withString("studentName", item.name)
                    .withString("studentId", String.valueOf(item.studentId))
                    .navigation();
        });
        mAdapter.setOnItemChildClickListener((adapter, childView, position) -> {
            ExamClassAcademicModel.TabVOSBean.ScoreRankVOListBean item = mAdapter.getItem(position);
            if (item == null) {
                return;
            }
            // Only the operation button is registered as a child view, but the id check keeps
            // other child views from opening the dialog.
            if (childView.getId() == R.id.tv_caozuo){
                // Title and message follow the row's current state: clearing an existing mark, or
                // setting a new one.
                CommonDialog dialog = new CommonDialog(requireContext(),
                        item.missExam?"取消标记":"标记缺考",
                        item.missExam?"确定要取消标记该学生缺考状态吗？":"确定要将该学生标记为缺考状态吗 ？",
                        "取消", "确定");
                dialog.setListener(new CommonDialog.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        // Requests the opposite of the current state. The student id is passed
                        // along with the request.
                        missStatusVM.fetchMissRank(coursewareId, item.studentId,
                                classId, !item.missExam, item.studentId);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dialog.show();
            }
        });
        rv.setAdapter(mAdapter);
        // The empty view is shown when the initial list is empty; later refills show or hide it
        // again.
        if (CollectionUtils.isCollectionEmpty(scoreRankVOList)) {
            view.findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Built in initView and used by the click handler and both observers, so those need initView
     * to have run first.
     */
    private BaseQuickAdapter<ExamClassAcademicModel.TabVOSBean.ScoreRankVOListBean, BaseViewHolder> mAdapter;
    /**
     * Starts descending, so the first header tap switches to ascending.
     */
    private boolean scoreOrderDesc = true;
    @SingleClick
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_title2) {
            scoreOrderDesc = !scoreOrderDesc;
            // entries with scoreSort == -1 always go after scored entries
            Collections.sort(scoreRankVOList, (o1, o2) -> {
                // Rows with scoreSort of -1 sort after all others in both directions; only the
                // remaining rows follow the chosen order.
                if (o1.scoreSort == -1 && o2.scoreSort != -1) {
                    return 1;
                } else if (o1.scoreSort != -1 && o2.scoreSort == -1) {
                    return -1;
                }
                // With scores 90, -1 and 75, ascending gives 75, 90, -1 and descending gives 90,
                // 75, -1.
                if (!scoreOrderDesc) {
                    return Float.compare(o1.scoreSort,
                            o2.scoreSort);
                } else {
                    return -Float.compare(o1.scoreSort,
                            o2.scoreSort);
                }
            });
            // The whole list may have moved, so every row is redrawn rather than single items.
            mAdapter.notifyDataSetChanged();
            Drawable drawable;
            // The header icon marks the direction just applied: home_icon_sort_no for descending,
            // home_icon_sort_no_asc for ascending.
            if (scoreOrderDesc) {
                drawable = ContextCompat.getDrawable(requireContext(), R.drawable.home_icon_sort_no);
            } else {
                drawable = ContextCompat.getDrawable(requireContext(), R.drawable.home_icon_sort_no_asc);
            }
            // setCompoundDrawables draws the drawable using its own bounds, so they are set to its
            // minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            title2View.setCompoundDrawables(null, null, drawable, null);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        missStatusVM = ViewModelProviders.of(this).get(ExamRankViewModel.class);
        // Scoped to the activity, so this observer gets the tab data that the activity's other
        // users of the same view model load.
        wholeClassVM = ViewModelProviders.of(requireActivity()).get(ExamClassViewModel.class);
        wholeClassVM.primaryTab.observe(this, result -> {
            head = result.getData().getHead();
            // The list is cleared and refilled rather than reassigned, keeping the same object
            // that was handed to the adapter in initView.
            scoreRankVOList.clear();
            scoreRankVOList.addAll(result.getData().getScoreDetailList());
            // entries with scoreSort == -1 always go after scored entries
            Collections.sort(scoreRankVOList, (o1, o2) -> {
                if (o1.scoreSort == -1 && o2.scoreSort != -1) {
                    return 1;
                } else if (o1.scoreSort != -1 && o2.scoreSort == -1) {
                    return -1;
                }
                if (!scoreOrderDesc) {
                    return Float.compare(o1.scoreSort,
                            o2.scoreSort);
                } else {
                    return -Float.compare(o1.scoreSort,
                            o2.scoreSort);
                }
            });
            mAdapter.notifyDataSetChanged();
            // The observer can run when the fragment has no view, so the empty view is only
            // toggled when one exists.
            if (getView() != null) {
                getView().findViewById(R.id.empty_view).setVisibility(CollectionUtils.isCollectionEmpty(scoreRankVOList) ? View.VISIBLE : View.GONE);
            }
        });
        missStatusVM.getMissRankResult().observe(this, result -> {
            dismissProgress();
            // On error the message is shown as a toast and no row is changed.
            if (result.getError() != null) {
                ToastUtils.showMessage(requireContext(), result.getError().getMessage());
                return;
            }
            ExamClassAcademicModel.TabVOSBean.ScoreRankVOListBean bean = result.getData()
                    .getFirst();
            // The row is found by the student id in the result's second value, not by a saved
            // position, so a re-sort between request and reply still updates the right student; a
            // negative index counts as not found.
            int position = ExamClassAcademicModel.TabVOSBean.ScoreRankVOListBean.indexOfStudent(
                    mAdapter.getData(), result.getData().getSecond());
            ExamClassAcademicModel.TabVOSBean.ScoreRankVOListBean item = position < 0 ? null : mAdapter.getItem(position);
            if (item != null) {
                // The row's fields are copied from the returned bean one by one so the row object
                // stays the same, and only that position is redrawn.
                item.score = bean.score;
                item.classRankColor = bean.classRankColor;
                item.scoreSort = bean.scoreSort;
                item.gradeRank = bean.gradeRank;
                item.gradeRankColor = bean.gradeRankColor;
                item.scoreColor = bean.scoreColor;
                item.correctStatus = bean.correctStatus;
                item.missExam = bean.missExam;
                item.classRank = bean.classRank;
                mAdapter.notifyItemChanged(position);
            }

        });
    }
}
