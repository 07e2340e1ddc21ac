/*
 * Shows how many students of a class fell into each time-cost band as a level pie. The router
 * fills examTimeCostDetailVOList through @Autowired. initView then maps each band, in list order,
 * to a LevelPies.Level of title, student count and colour, and hands them all to LevelPies.show.
 */
package com.orange.note.home.ui.fragment;

import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.orange.note.common.base.BaseFragment;
import com.orange.note.home.R;
import com.orange.note.home.http.model.ExamClassAcademicModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 用时分析 (analysis tab of the class statistics): how many students took how long, by time band.
 */
@Route(path = "/home/time_cost_analysis")
public class TimeCostAnalysisFragment extends BaseFragment {

    @Autowired(name = "examTimeCostDetailVOList")
    ArrayList<ExamClassAcademicModel.ExamTimeCostStatisticVO> examTimeCostDetailVOList;

    @Override
    public int getLayoutId() {
        return R.layout.home_fragment_statistics_analysis;
    }

    @Override
    protected void initView(View view) {
        // The shared layout's list is hidden; this tab uses only the pie.
        view.findViewById(R.id.recyclerView_common).setVisibility(View.GONE);
        List<LevelPies.Level> levels = new ArrayList<>();
        // With no list passed, the pie is still shown, with no levels.
        if (examTimeCostDetailVOList != null) {
            for (ExamClassAcademicModel.ExamTimeCostStatisticVO band : examTimeCostDetailVOList) {
                levels.add(new LevelPies.Level(band.getTitle(), band.getStudentNumber(), band.getLevelColor()));
            }
        }
        LevelPies.show(view, "用时\n分布", levels);
    }
}
