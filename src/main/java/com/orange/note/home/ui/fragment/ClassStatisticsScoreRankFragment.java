/*
 * Displays a class's score ranking as two side-by-side lists, a name column and a detail column,
 * both built on the same scoreRankVOList received as route arguments. initView shows the optional
 * header columns according to hasTimeCost, hasRevise and correctResultMode, creates both adapters
 * and ties their scrolling together. onClick sorts that shared list in place by the tapped header
 * and refreshes both adapters, so names and details stay on matching rows. Tapping a row in either
 * list opens the per-student statistics route with chapterId, classId and the row's studentId.
 */
package com.orange.note.home.ui.fragment;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.orange.note.common.base.BaseFragment;
import com.orange.note.home.R;
import com.orange.note.home.http.model.TotalClassStatisticsModel;
import com.orange.note.home.widget.ListDividerDecoration2;

import java.util.ArrayList;
import java.util.Collections;

@Route(path = "/home/class_statistics_score_rank")
public class ClassStatisticsScoreRankFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Detail-column adapter; it and mAdapterName hold the same list, so one in-place sort reorders
     * both.
     */
    private BaseQuickAdapter<TotalClassStatisticsModel.DetailStatisticsBean.ScoreRankVOListBean, BaseViewHolder> mAdapter;
    private BaseQuickAdapter<TotalClassStatisticsModel.DetailStatisticsBean.ScoreRankVOListBean, BaseViewHolder> mAdapterName;

    @Autowired(name = "chapterId")
    String chapterId;
    @Autowired(name = "classId")
    int classId;
    @Autowired(name = "correctResultMode")
    int correctResultMode = 0;
    @Autowired(name = "scoreRankVOList")
    ArrayList<TotalClassStatisticsModel.DetailStatisticsBean.ScoreRankVOListBean> scoreRankVOList;
    @Autowired(name = "hasRevise")
    boolean hasRevise;
    @Autowired(name = "hasTimeCost")
    boolean hasTimeCost;
    /**
     * Direction flags for the three sortable headers. onClick flips the tapped one before sorting,
     * so scoreOrderDesc starting true makes the first score tap sort ascending, while the other
     * two start false and their first tap sorts descending.
     */
    private boolean scoreOrderDesc = true;
    private boolean timeOrderDesc = false;
    private boolean reviseOrderDesc = false;

    @Override
    public int getLayoutId() {
        return R.layout.home_fragment_class_statistics_score_rank;
    }

    @Override
    protected void initView(View rootView) {
        TextView timeCostTitle = rootView.findViewById(R.id.title_4);
        TextView reviseTitle = rootView.findViewById(R.id.title_5);
        TextView scoreTitle = rootView.findViewById(R.id.title_6);
        TextView rankTitle = rootView.findViewById(R.id.title_7);

        // Headers get a click listener only when their column is enabled, so onClick sorts only by
        // columns that are shown.
        if (hasTimeCost) {
            timeCostTitle.setVisibility(View.VISIBLE);
            timeCostTitle.setOnClickListener(this);
        }
        if (hasRevise) {
            reviseTitle.setVisibility(View.VISIBLE);
            reviseTitle.setOnClickListener(this);
        }
        if (correctResultMode == 1) {
            scoreTitle.setVisibility(View.VISIBLE);
            scoreTitle.setOnClickListener(this);

            // The rank header is shown but gets no click listener, so there is no sort by rank.
            rankTitle.setVisibility(View.VISIBLE);
        }

        RecyclerView nameRecyclerView = rootView.findViewById(R.id.recyclerView_name);
        nameRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        nameRecyclerView.addItemDecoration(new ListDividerDecoration2(requireContext(), RecyclerView.VERTICAL, Color.parseColor("#F3F3F3"), 1));
        mAdapterName = new BaseQuickAdapter<TotalClassStatisticsModel.DetailStatisticsBean.ScoreRankVOListBean, BaseViewHolder>(R.layout.home_view_score_report_student_name_item, scoreRankVOList) {
            @Override
            protected void convert(@NonNull BaseViewHolder helper, final TotalClassStatisticsModel.DetailStatisticsBean.ScoreRankVOListBean item) {
                ((TextView) helper.getView(R.id.tv_student_name)).setText(item.studentName);

                TextView stateView = helper.getView(R.id.tv_correct_state);
                // Labels the correction state codes 0, 10 and 20 with the matching status text;
                // ScoreRankAdapter branches on the same three codes.
                if (item.state == 0) {
                    stateView.setText("(未批改)");
                } else if (item.state == 10) {
                    stateView.setText("(批改中)");
                } else if (item.state == 20) {
                    stateView.setText("(已批改)");
                }

            }
        };
        mAdapterName.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Reads from mAdapter although the click came from the name list. This works
                // because both adapters hold the same list in the same order, so a position means
                // the same student in both.
                TotalClassStatisticsModel.DetailStatisticsBean.ScoreRankVOListBean item = mAdapter.getItem(position);
                ARouter.getInstance().build("/home/public_work_book_student_statistics")
                    .withString("chapterId", chapterId)
                    .withInt("classId", classId)
                    .withInt("studentId", item.studentId)
                    .navigation();
            }
        });
        nameRecyclerView.setAdapter(mAdapterName);

        final RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.addItemDecoration(new ListDividerDecoration2(requireContext(), RecyclerView.VERTICAL, Color.parseColor("#F3F3F3"), 1));
        // Passes the fragment so the adapter can read hasTimeCost, hasRevise and correctResultMode
        // while binding rows.
        mAdapter = new ScoreRankAdapter(this, R.layout.home_view_class_statistics_score_rank_item, scoreRankVOList);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                TotalClassStatisticsModel.DetailStatisticsBean.ScoreRankVOListBean item = mAdapter.getItem(position);
                ARouter.getInstance().build("/home/public_work_book_student_statistics")
                    .withString("chapterId", chapterId)
                    .withInt("classId", classId)
                    .withInt("studentId", item.studentId)
                    .navigation();
            }
        });
        recyclerView.setAdapter(mAdapter);

        // Keep the name list and the detail list scrolling together; each listener
        // detaches the other one while mirroring the scroll to avoid a feedback loop.
        final RecyclerView.OnScrollListener[] scrollListeners = new RecyclerView.OnScrollListener[2];
        // The array lets each listener reach the other even though neither exists when the first
        // is created, since anonymous classes can only capture effectively final locals.
        scrollListeners[0] = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView r, int dx, int dy) {
                super.onScrolled(r, dx, dy);
                nameRecyclerView.removeOnScrollListener(scrollListeners[1]);
                nameRecyclerView.scrollBy(dx, dy);
                nameRecyclerView.addOnScrollListener(scrollListeners[1]);
            }
        };
        scrollListeners[1] = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView r, int dx, int dy) {
                super.onScrolled(r, dx, dy);
                recyclerView.removeOnScrollListener(scrollListeners[0]);
                recyclerView.scrollBy(dx, dy);
                recyclerView.addOnScrollListener(scrollListeners[0]);
            }
        };
        recyclerView.addOnScrollListener(scrollListeners[0]);
        nameRecyclerView.addOnScrollListener(scrollListeners[1]);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_4) {
            timeOrderDesc = !timeOrderDesc;
            Collections.sort(scoreRankVOList, (o1, o2) -> {
                int compare = Integer.compare(o1.timeCostSort, o2.timeCostSort);
                // Integer.compare(0, compare) flips the sign to reverse the order. With
                // timeCostSort 3 and 5, compare is -1 when ascending and 1 when descending, which
                // puts 5 first.
                return timeOrderDesc ? Integer.compare(0, compare) : compare;
            });
            // Resetting the other flags to false means the next tap on any other header sorts it
            // descending, including the score header, whose very first tap sorts ascending.
            reviseOrderDesc = false;
            scoreOrderDesc = false;
            mAdapter.notifyDataSetChanged();
            mAdapterName.notifyDataSetChanged();
        } else if (v.getId() == R.id.title_5) {
            reviseOrderDesc = !reviseOrderDesc;
            Collections.sort(scoreRankVOList, (o1, o2) -> {
                int compare = Integer.compare(o1.reviseSort, o2.reviseSort);
                return reviseOrderDesc ? Integer.compare(0, compare) : compare;
            });
            timeOrderDesc = false;
            scoreOrderDesc = false;
            mAdapter.notifyDataSetChanged();
            mAdapterName.notifyDataSetChanged();
        } else if (v.getId() == R.id.title_6) {
            scoreOrderDesc = !scoreOrderDesc;
            Collections.sort(scoreRankVOList, (o1, o2) -> {
                // "-" marks a missing score and sorts as -1
                float score1 = "-".equals(o1.gotScore) ? -1.0F : Float.parseFloat(o1.gotScore);
                // Float.parseFloat throws for a null gotScore or any text other than "-" that is
                // not a number, which aborts the sort. Example: "-" against "85.5" compares -1
                // with 85.5, so in descending order the missing score goes last.
                float score2 = "-".equals(o2.gotScore) ? -1.0F : Float.parseFloat(o2.gotScore);

                int compare = Float.compare(score1, score2);
                return scoreOrderDesc ? Integer.compare(0, compare) : compare;
            });
            // Both adapters must be refreshed because the sort reorders the list they share;
            // refreshing only one would misalign names and details.
            mAdapter.notifyDataSetChanged();
            mAdapterName.notifyDataSetChanged();
            timeOrderDesc = false;
            reviseOrderDesc = false;
        }
    }
}
