/*
 * Lists per-problem ranking rows passed in through router arguments, under four column titles from
 * head, and on a row tap asks the hosting WholeClassActivity to load that problem's ranking page.
 * The two @Autowired fields are filled from the arguments Bundle by the generated injector before
 * initView reads them. The click path uses the adapter's item at the tapped position, so it always
 * reflects the list the adapter holds.
 */
package com.orange.note.home.ui.fragment;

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
import com.orange.note.common.utils.CollectionUtils;
import com.orange.note.home.R;
import com.orange.note.home.http.model.ExamClassAcademicModel;
import com.orange.note.home.ui.activity.WholeClassActivity;
import com.orange.note.home.widget.DividerItemDecoration;

import java.util.ArrayList;

@Route(path = "/home/problem_report")
public class ProblemReportFragment extends BaseFragment {

    /**
     * 头部标题
     */
    @Autowired(name = "head")
    ArrayList<String> head;

    /**
     * 排名列表
     */
    @Autowired(name = "problemRankVOList")
    ArrayList<ExamClassAcademicModel.TabVOSBean.ProblemRankVOListBean> problemRankVOList;

    /**
     * Created in initView; the click listener reads rows back through it.
     */
    BaseQuickAdapter<ExamClassAcademicModel.TabVOSBean.ProblemRankVOListBean, BaseViewHolder> mAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.home_fragment_problem_report;
    }

    @Override
    protected void initView(View view) {
        // As with the knowledge report, a non-empty head must have at least four entries, because
        // indexes 0 to 3 are read.
        if (!CollectionUtils.isEmpty(head)) {
            ((TextView) view.findViewById(R.id.title_1)).setText(head.get(0));
            ((TextView) view.findViewById(R.id.title_2)).setText(head.get(1));
            ((TextView) view.findViewById(R.id.title_3)).setText(head.get(2));
            ((TextView) view.findViewById(R.id.title_4)).setText(head.get(3));
        }

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(requireContext(),
                1, 0, 1));
        // Rows follow the order of the injected problemRankVOList.
        mAdapter = new BaseQuickAdapter<ExamClassAcademicModel.TabVOSBean.ProblemRankVOListBean, BaseViewHolder>(R.layout.home_view_problem_report_item, problemRankVOList) {
            // Reuses column ids that match the knowledge report layout: tv_student_name gets
            // wrongProblemNumber, followed by people count, class score and grade score.
            @Override
            protected void convert(@NonNull BaseViewHolder helper, ExamClassAcademicModel.TabVOSBean.ProblemRankVOListBean item) {
                ((TextView) helper.getView(R.id.tv_student_name)).setText(item.wrongProblemNumber);
                ((TextView) helper.getView(R.id.tv_problem_count)).setText(item.wrongPeopleNumber);
                ((TextView) helper.getView(R.id.tv_class_score)).setText(item.classScore);
                ((TextView) helper.getView(R.id.tv_grade_score)).setText(item.gradeScore);
            }
        };
        recyclerView.setAdapter(mAdapter);
        // requireActivity() is cast to WholeClassActivity, so this fragment may only be hosted by
        // that activity.
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ExamClassAcademicModel.TabVOSBean.ProblemRankVOListBean item = mAdapter.getItem(position);
                // getItem gives null when the adapter has no item at that position, and the tap is
                // then dropped.
                if (item == null) {
                    return;
                }
                ((WholeClassActivity) requireActivity()).loadRankingPage(item.questionNo,
                        item.subNo,
                        item.wrongProblemNumber,
                        item.scoreUnitNo);
            }
        });
    }
}
