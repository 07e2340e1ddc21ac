/*
 * Lists knowledge points from the route's knowledgeRankVOList argument, one row each, with
 * light-grey dividers between rows. Each row shows the point's name, the number of students who
 * got it wrong and the questions that test it. The injected list is given to the adapter as is,
 * and nothing is loaded here. Tapping a row passes the point's id and name to the hosting
 * ClassStatisticsActivity through loadKnowledgeStudents.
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
 * 知识点排名: the chapter's knowledge points by how many students got them wrong, with the
 * questions that test each. Tapping a row shows in the host class statistics who got it wrong.
 */
@Route(path = "/home/class_statistics_knowledge_rank")
public class ClassStatisticsKnowledgeRankFragment extends BaseFragment {

    /**
     * Serves as the adapter's data, so its order is the row order. A null list shows no rows,
     * because the adapter substitutes an empty list.
     */
    @Autowired(name = "knowledgeRankVOList")
    ArrayList<TotalClassStatisticsModel.DetailStatisticsBean.KnowledgeRankVOListBean> knowledgeRankVOList;

    /**
     * Kept in a field so the click listener can read the tapped row's item by position.
     */
    private BaseQuickAdapter<TotalClassStatisticsModel.DetailStatisticsBean.KnowledgeRankVOListBean, BaseViewHolder> mAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.home_fragment_class_statistics_knowledge_rank;
    }

    @Override
    protected void initView(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        // Draws #F3F3F3 dividers between the vertical rows.
        recyclerView.addItemDecoration(new ListDividerDecoration2(requireContext(), RecyclerView.VERTICAL, Color.parseColor("#F3F3F3"), 1));
        // The list is passed to the adapter without a copy, so the rows reflect that same list.
        mAdapter = new BaseQuickAdapter<TotalClassStatisticsModel.DetailStatisticsBean.KnowledgeRankVOListBean, BaseViewHolder>(R.layout.home_view_class_statistics_knowledge_rank_item, knowledgeRankVOList) {
            @Override
            protected void convert(@NonNull BaseViewHolder helper, TotalClassStatisticsModel.DetailStatisticsBean.KnowledgeRankVOListBean item) {
                ((TextView) helper.getView(R.id.tv_knowledge)).setText(item.name);
                ((TextView) helper.getView(R.id.tv_problem_count)).setText(item.wrongPeopleNumber);
                // the questions testing it, e.g. ["3", "5"] gives "3,5"; the server's joined text otherwise
                String problems = item.questionList != null && !item.questionList.isEmpty()
                        ? String.join(",", item.questionList) : item.questionListStr;
                ((TextView) helper.getView(R.id.tv_problem)).setText(problems);
            }
        };
        // getItem returns null for a position outside the data, and the guard then skips the tap.
        // The cast requires the host to be ClassStatisticsActivity; any other host throws
        // ClassCastException on tap.
        mAdapter.setOnItemClickListener((adapter, v, position) -> {
            TotalClassStatisticsModel.DetailStatisticsBean.KnowledgeRankVOListBean item = mAdapter.getItem(position);
            if (item == null) {
                return;
            }
            ((ClassStatisticsActivity) requireActivity()).loadKnowledgeStudents(item.id, item.name);
        });
        recyclerView.setAdapter(mAdapter);
    }
}
