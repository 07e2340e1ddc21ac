/*
 * Lists homework statistics passed in as a route argument, one row per student with name, number
 * and score. Nothing is loaded here, because the adapter wraps the injected list directly. The
 * arguments must therefore be set before initView builds the adapter. Tapping a row opens that
 * student's statistics with this fragment's classId and taskId.
 */
package com.orange.note.home.ui.fragment;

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
import com.orange.note.home.http.model.ExamClassAcademicModel;

import java.util.ArrayList;

/**
 * 作业统计 tab of the class statistics (/home/homework_analysis): each student's homework with its
 * score; tapping a student opens that student's homework result.
 */
@Route(path = "/home/homework_analysis")
public class HomeworkDetailFragment extends BaseFragment {

    /**
     * Passed unchanged to the student statistics route, together with taskId.
     */
    @Autowired(name = "classId")
    int classId;

    @Autowired(name = "taskId")
    int taskId;

    @Autowired(name = "homeworkStatisticDetailVOList")
    ArrayList<ExamClassAcademicModel.HomeworkStatisticDetailVO> homeworkStatisticDetailVOList;

    @Override
    public int getLayoutId() {
        return R.layout.home_fragment_homework_detail;
    }

    @Override
    protected void initView(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        // The injected list is the adapter's data, so the rows follow that list's order.
        BaseQuickAdapter<ExamClassAcademicModel.HomeworkStatisticDetailVO, BaseViewHolder> adapter =
                new BaseQuickAdapter<ExamClassAcademicModel.HomeworkStatisticDetailVO, BaseViewHolder>(R.layout.home_view_homework_detail_item, homeworkStatisticDetailVOList) {
            // A null score shows as "--"; any other score shows as String.valueOf of its value.
            @Override
            protected void convert(@NonNull BaseViewHolder helper, ExamClassAcademicModel.HomeworkStatisticDetailVO item) {
                ((TextView) helper.getView(R.id.tv_name)).setText(item.getStudentName());
                ((TextView) helper.getView(R.id.tv_student_no)).setText(item.getStudentNo());
                ((TextView) helper.getView(R.id.tv_score)).setText(item.getScoreValue() == null ? "--" : String.valueOf(item.getScoreValue()));
            }
        };
        adapter.setOnItemClickListener((a, v, position) -> {
            ExamClassAcademicModel.HomeworkStatisticDetailVO item = adapter.getItem(position);
            // The id is unboxed for withInt, so a row without a student id cannot be routed and
            // its tap does nothing.
            if (item == null || item.getStudentId() == null) {
                return;
            }
            ARouter.getInstance().build("/home/student_work_student_statistics")
                    .withInt("classId", classId)
                    .withInt("taskId", taskId)
                    .withInt("studentId", item.getStudentId())
                    .navigation();
        });
        recyclerView.setAdapter(adapter);
    }
}
