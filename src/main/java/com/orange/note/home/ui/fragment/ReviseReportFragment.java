/*
 * Shows a per-student revise report with four column titles and two sortable columns. Routed
 * arguments supply the titles and the first rows, and initView builds the list on that same
 * ArrayList. Header clicks re-sort the list in place and swap the arrow icons. Rows pushed through
 * the activity-scoped ExamClassViewModel's secondaryTab replace the list contents and reapply the
 * current sort. The two Boolean flags form one sort state: after construction and after every
 * click, exactly one of them is non-null.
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
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.orange.note.common.base.BaseFragment;
import com.orange.note.common.util.CollectionUtils;
import com.orange.note.home.R;
import com.orange.note.home.http.model.ExamClassAcademicModel;
import com.orange.note.home.viewmodel.ExamClassViewModel;
import com.orange.note.home.widget.ListDividerDecoration;

import java.util.ArrayList;
import java.util.Collections;

@Route(path = "/home/revise_report")
public class ReviseReportFragment extends BaseFragment implements View.OnClickListener {

    @Autowired(name = "classId")
    int classId;
    @Autowired(name = "coursewareId")
    int coursewareId;
    @Autowired(name = "name")
    String name;

    /**
     * When not empty, head must hold at least four entries, one per column title, or initView
     * fails on get(3).
     */
    @Autowired(name = "head")
    ArrayList<String> head;

    // 为空：不按复习排序；True：降序；False：升序
    private Boolean reviseOrderDesc = null;
    // null：取消分数排序；True：分数降序；False：分数升序
    private Boolean scoreOrderDesc = Boolean.TRUE;

    // 填充列表数据
    @Autowired(name = "reviseRankVOList")
    ArrayList<ExamClassAcademicModel.TabVOSBean.ScoreRankVOListBean> reviseRankVOList;

    /**
     * Assigned only when head is non-empty, in the same branch that wires the header clicks, so
     * onClick can only run once both are set.
     */
    private TextView title2View;
    private TextView title4View;

    /**
     * The arrow shown next to a sortable title: descDrawable for descending, ascDrawable for
     * ascending, nullDrawable when that column is not the active sort.
     */
    private Drawable descDrawable;
    private Drawable ascDrawable;
    private Drawable nullDrawable;

    @Override
    public int getLayoutId() {
        // 复习报告
        return R.layout.home_fragment_revise_report;
    }

    /**
     * Taken from the activity's ViewModelProvider, so it is the instance shared with other
     * fragments of the same activity.
     */
    private ExamClassViewModel wholeClassVM;
    /**
     * Built on reviseRankVOList itself, so sorting or refilling that list and calling
     * notifyDataSetChanged is how the rows change.
     */
    private BaseQuickAdapter<ExamClassAcademicModel.TabVOSBean.ScoreRankVOListBean, BaseViewHolder> mAdapter;

    @Override
    protected void initView(View rootView) {

        descDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.home_icon_sort_no);
        ascDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.home_icon_sort_no_asc);
        nullDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.home_icon_sort_no_null);
        // setCompoundDrawables uses each drawable's own bounds, so without these calls the arrows
        // would draw with empty bounds and not appear.
        if (descDrawable != null) {
            descDrawable.setBounds(0, 0, descDrawable.getMinimumWidth(), descDrawable.getMinimumHeight());
        }
        if (ascDrawable != null) {
            ascDrawable.setBounds(0, 0, ascDrawable.getMinimumWidth(), ascDrawable.getMinimumHeight());
        }
        if (nullDrawable != null) {
            nullDrawable.setBounds(0, 0, nullDrawable.getMinimumWidth(), nullDrawable.getMinimumHeight());
        }

        // If head is empty or null, no column titles are set and no header is clickable, so the
        // list keeps its initial order.
        if (!CollectionUtils.isCollectionEmpty(head)) {

            TextView title1View = rootView.findViewById(R.id.title_1);
            title1View.setText(head.get(0));
            title2View = rootView.findViewById(R.id.title_2);
            title2View.setText(head.get(1));
            rootView.findViewById(R.id.ll_title_2).setOnClickListener(this);
            TextView title3View = rootView.findViewById(R.id.title_3);
            title3View.setText(head.get(2));
            title4View = rootView.findViewById(R.id.title_4);
            title4View.setText(head.get(3));
            rootView.findViewById(R.id.ll_title_4).setOnClickListener(this);
        }

        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.addItemDecoration(new ListDividerDecoration(requireContext(), RecyclerView.VERTICAL, 0, 1));

        recyclerView.setAdapter(mAdapter = new BaseQuickAdapter<ExamClassAcademicModel.TabVOSBean.ScoreRankVOListBean, BaseViewHolder>(R.layout.home_view_revise_report_item, reviseRankVOList) {
            @Override
            protected void convert(@NonNull BaseViewHolder helper, ExamClassAcademicModel.TabVOSBean.ScoreRankVOListBean item) {

                TextView studentNameView = helper.getView(R.id.tv_student_name);
                studentNameView.setText(item.name);

                TextView scoreView = helper.getView(R.id.tv_score);
                scoreView.setText(item.score);
                // A color is applied only when the row supplies a non-empty string;
                // Color.parseColor throws IllegalArgumentException on a string it cannot read.
                if (!TextUtils.isEmpty(item.scoreColor)) {
                    scoreView.setTextColor(Color.parseColor(item.scoreColor));
                }

                TextView rankView = helper.getView(R.id.tv_rank);
                // The view ids do not match the fields they show: tv_rank gets wrongCount and
                // tv_grade_rank gets reviseStatus.
                rankView.setText(item.wrongCount);
                if (!TextUtils.isEmpty(item.wrongCountColor)) {
                    rankView.setTextColor(Color.parseColor(item.wrongCountColor));
                }

                TextView gradeRankView = helper.getView(R.id.tv_grade_rank);
                gradeRankView.setText(item.reviseStatus);
                if (!TextUtils.isEmpty(item.reviseColor)) {
                    gradeRankView.setTextColor(Color.parseColor(item.reviseColor));
                }
            }
        });

        // Only shows the empty view; hiding it again when rows arrive is left to the secondaryTab
        // observer.
        if (CollectionUtils.isCollectionEmpty(reviseRankVOList)) {
            rootView.findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Toggles the score direction and clears the revise sort. Starting from the initial TRUE,
        // the first click gives FALSE (ascending) and the next gives TRUE again; null, left by the
        // revise cycle, becomes TRUE.
        if (v.getId() == R.id.ll_title_2) {
            scoreOrderDesc = scoreOrderDesc == null || !scoreOrderDesc;
            reviseOrderDesc = null;
            title2View.setCompoundDrawables(null, null, scoreOrderDesc ? descDrawable : ascDrawable, null);
            title4View.setCompoundDrawables(null, null, nullDrawable, null);

            // A scoreSort of -1 goes after any other value in both directions. TRUE puts the
            // larger scoreSort first: 1, 3, -1 sorts to 3, 1, -1, and FALSE gives 1, 3, -1. A
            // scoreSort of 0 also stays ahead of -1.
            Collections.sort(reviseRankVOList, (o1, o2) -> {
                if (o1.scoreSort == -1 && o2.scoreSort != -1) {
                    return 1;
                } else if (o1.scoreSort != -1 && o2.scoreSort == -1) {
                    return -1;
                }
                int priority = Float.compare(o1.scoreSort, o2.scoreSort);
                // The lambda reads scoreOrderDesc at compare time, so it sees the value updated
                // just above.
                return scoreOrderDesc ? -priority : priority;
            });

            // The list was reordered in place, so the whole adapter is refreshed rather than
            // single items.
            mAdapter.notifyDataSetChanged();
        } else if (v.getId() == R.id.ll_title_4) {
            // Each click cycles through three states: revise descending, revise ascending, then
            // back to score descending with the revise sort cleared.
            if (reviseOrderDesc == null) {
                reviseOrderDesc = Boolean.TRUE;
                scoreOrderDesc = null;
            } else if (reviseOrderDesc) {
                reviseOrderDesc = Boolean.FALSE;
                scoreOrderDesc = null;
            } else {
                reviseOrderDesc = null;
                scoreOrderDesc = Boolean.TRUE;
            }
            // Each title gets the arrow for its own flag, with the neutral icon for whichever flag
            // is null.
            title4View.setCompoundDrawables(null, null, reviseOrderDesc == null ? nullDrawable : reviseOrderDesc ? descDrawable : ascDrawable, null);
            title2View.setCompoundDrawables(null, null, scoreOrderDesc == null ? nullDrawable : scoreOrderDesc ? descDrawable : ascDrawable, null);

            Collections.sort(reviseRankVOList, (o1, o2) -> {
                // The revise flag is null only in the third step of the cycle, where
                // scoreOrderDesc is TRUE, so unboxing it below cannot meet null.
                if (reviseOrderDesc == null) {
                    if (o1.scoreSort == -1 && o2.scoreSort != -1) {
                        return 1;
                    } else if (o1.scoreSort != -1 && o2.scoreSort == -1) {
                        return -1;
                    }
                    int priority = Float.compare(o1.scoreSort, o2.scoreSort);
                    return scoreOrderDesc ? -priority : priority;
                } else {
                    // Integer.compare(0, priority) flips the sign, so TRUE puts the larger
                    // reviseSort first. This is the same convention as the score flag, and
                    // reviseSort has no -1 handling.
                    int priority = Float.compare(o1.reviseSort, o2.reviseSort);
                    return reviseOrderDesc ? Integer.compare(0, priority) : priority;
                }
            });

            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wholeClassVM = ViewModelProviders.of(requireActivity()).get(ExamClassViewModel.class);
        // Because the observer is registered with the fragment as owner, it stops receiving
        // updates once the fragment is destroyed.
        wholeClassVM.secondaryTab.observe(this, result -> {

            head = result.getData().getHead();
            // Cleared and refilled rather than reassigned, so the adapter keeps pointing at the
            // list it was built on.
            reviseRankVOList.clear();
            reviseRankVOList.addAll(result.getData().getReviseDetailList());

            // The same comparator as the revise-header branch, so incoming rows keep whichever
            // sort the user last chose. For example, after one click on ll_title_4 they arrive
            // ordered by reviseSort, largest first.
            Collections.sort(reviseRankVOList, (o1, o2) -> {
                if (reviseOrderDesc == null) {
                    if (o1.scoreSort == -1 && o2.scoreSort != -1) {
                        return 1;
                    } else if (o1.scoreSort != -1 && o2.scoreSort == -1) {
                        return -1;
                    }
                    int priority = Float.compare(o1.scoreSort, o2.scoreSort);
                    return scoreOrderDesc ? -priority : priority;
                } else {
                    int priority = Float.compare(o1.reviseSort, o2.reviseSort);
                    return reviseOrderDesc ? Integer.compare(0, priority) : priority;
                }
            });

            mAdapter.notifyDataSetChanged();
            // The observer can run while the fragment has no view; unlike initView, this branch
            // also hides the empty view when rows exist.
            if (getView() != null) {
                getView().findViewById(R.id.empty_view).setVisibility(CollectionUtils.isCollectionEmpty(reviseRankVOList) ? View.VISIBLE : View.GONE);
            }
        });
    }
}
