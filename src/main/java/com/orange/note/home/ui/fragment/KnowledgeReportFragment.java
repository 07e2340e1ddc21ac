/*
 * Shows ranking rows for knowledge points, handed in through router arguments, under four column
 * titles taken from head. The @Autowired fields are filled from the arguments Bundle by the
 * generated injector; initView only reads them and fetches nothing itself. Each row's text is set
 * in the adapter's convert, which also joins the row's titleList into one comma-separated string.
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
import com.orange.note.home.widget.DividerItemDecoration;

import java.util.ArrayList;

@Route(path = "/home/knowledge_report")
public class KnowledgeReportFragment extends BaseFragment {
    /**
     * 班级id
     */
    @Autowired(name = "classId")
    int classId;

    /**
     * 课件id
     */
    @Autowired(name = "coursewareId")
    int coursewareId;

    /**
     * Filled from the "name" argument; nothing in this class reads it.
     */
    @Autowired(name = "name")
    String name;

    /**
     * 头部标题
     */
    @Autowired(name = "head")
    ArrayList<String> head;

    /**
     * 排名列表
     */
    @Autowired(name = "knowledgeRankVOList")
    ArrayList<ExamClassAcademicModel.TabVOSBean.KnowledgeRankVOListBean> knowledgeRankVOList;

    /**
     * Created in initView over the injected list and kept for the fragment's lifetime.
     */
    private BaseQuickAdapter<ExamClassAcademicModel.TabVOSBean.KnowledgeRankVOListBean, BaseViewHolder> mAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.home_fragment_knowledge_report;
    }

    @Override
    protected void initView(View view) {
        // The non-empty check alone guards the reads, so a non-empty head must hold at least four
        // entries, one per title view.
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
        // The injected list is passed straight in as the adapter's data, so rows appear in the
        // order the sender built them.
        mAdapter = new BaseQuickAdapter<ExamClassAcademicModel.TabVOSBean.KnowledgeRankVOListBean, BaseViewHolder>(R.layout.home_view_knowledge_report_item, knowledgeRankVOList) {
            @Override
            protected void convert(@NonNull BaseViewHolder helper, ExamClassAcademicModel.TabVOSBean.KnowledgeRankVOListBean item) {
                ((TextView) helper.getView(R.id.tv_student_name)).setText(item.name);
                ((TextView) helper.getView(R.id.tv_problem_count)).setText(item.wrongPeopleNumber);
                ((TextView) helper.getView(R.id.tv_class_score)).setText(item.classScore);
                ((TextView) helper.getView(R.id.tv_grade_score)).setText(item.gradeScore);
                TextView title = helper.getView(R.id.tv_problem);
                // Stays empty when titleList is null or empty, so the problem column then shows
                // nothing.
                String problem = "";
                if (item.titleList != null && item.titleList.size() > 0) {
                    for (int i = 0; i < item.titleList.size(); i++) {
                        // A comma follows every entry except the last, so ["1","3","5"] becomes
                        // "1,3,5" and a single entry has no comma.
                        if (i == item.titleList.size() - 1) {
                            problem += item.titleList.get(i);
                        } else {
                            problem += (item.titleList.get(i) + ",");
                        }
                    }
                }
                // The joined string is set on every bind, replacing the text left by the previous
                // row in a recycled view.
                title.setText(problem);
            }
        };
        recyclerView.setAdapter(mAdapter);
    }
}
