/*
 * Lists the questions from the route's problemRankVOList argument, one row each, with light-grey
 * dividers. Each row shows the question number, the number of students who got it wrong and its
 * knowledge points as one joined text from the server. The injected list goes to the adapter
 * unchanged. A tap passes the question number, sub number, shown question number and score unit
 * number to the hosting ClassStatisticsActivity through loadProblemStudents.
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
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.orange.note.common.base.BaseFragment;
import com.orange.note.home.R;
import com.orange.note.home.http.model.TotalClassStatisticsModel;
import com.orange.note.home.ui.activity.ClassStatisticsActivity;
import com.orange.note.home.widget.ListDividerDecoration2;

import java.util.ArrayList;

/**
 * 错题排名: the chapter's questions by how many students got them wrong. Tapping a row shows in the
 * host class statistics who got that question wrong.
 */
@Route(path = "/home/class_statistics_problem_rank")
public class ClassStatisticsProblemRankFragment extends BaseFragment {

    /**
     * Serves as the adapter's data, so its order is the row order. A null list shows no rows,
     * because the adapter substitutes an empty list.
     */
    @Autowired(name = "problemRankVOList")
    ArrayList<TotalClassStatisticsModel.DetailStatisticsBean.ProblemRankVOListBean> problemRankVOList;

    /**
     * Kept in a field so the click listener can look up the tapped row's item.
     */
    private BaseQuickAdapter<TotalClassStatisticsModel.DetailStatisticsBean.ProblemRankVOListBean, BaseViewHolder> mAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.home_fragment_class_statistics_problem_rank;
    }

    @Override
    protected void initView(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        // Draws #F3F3F3 dividers between the vertical rows.
        recyclerView.addItemDecoration(new ListDividerDecoration2(requireContext(), RecyclerView.VERTICAL, Color.parseColor("#F3F3F3"), 1));
        // Knowledge points are shown only as knowledgeListStr, with no joining on this side.
        mAdapter = new BaseQuickAdapter<TotalClassStatisticsModel.DetailStatisticsBean.ProblemRankVOListBean, BaseViewHolder>(R.layout.home_view_class_statistics_problem_rank_item, problemRankVOList) {
            @Override
            protected void convert(@NonNull BaseViewHolder helper, TotalClassStatisticsModel.DetailStatisticsBean.ProblemRankVOListBean item) {
                ((TextView) helper.getView(R.id.tv_problem)).setText(item.wrongProblemNumber);
                ((TextView) helper.getView(R.id.tv_problem_count)).setText(item.wrongPeopleNumber);
                ((TextView) helper.getView(R.id.tv_knowledge)).setText(item.knowledgeListStr);
            }
        };
        // getItem returns null for a position outside the data, and the guard then ignores the
        // tap. The cast requires a ClassStatisticsActivity host; any other host throws
        // ClassCastException.
        mAdapter.setOnItemClickListener((adapter, v, position) -> {
            TotalClassStatisticsModel.DetailStatisticsBean.ProblemRankVOListBean item = mAdapter.getItem(position);
            if (item == null) {
                return;
            }
            ((ClassStatisticsActivity) requireActivity()).loadProblemStudents(item.questionNo, item.subNo,
                    item.wrongProblemNumber, item.scoreUnitNo);
        });
        recyclerView.setAdapter(mAdapter);
    }
}
