/*
 * Turns the injected revise bands into LevelPies levels and draws them as a pie and a list under
 * the "订正\n分布" label. The layout's common-figures row is hidden here.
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
 * 订正分析 (analysis tab of the class statistics): how many students are in each revise state.
 */
@Route(path = "/home/revise_analysis")
public class ReviseAnalysisFragment extends BaseFragment {

    /**
     * Null when the argument is absent. initView then draws the no-data pie and an empty list.
     */
    @Autowired(name = "examReviseDetailVOList")
    ArrayList<ExamClassAcademicModel.ExamReviseStatisticVO> examReviseDetailVOList;

    @Override
    public int getLayoutId() {
        return R.layout.home_fragment_statistics_analysis;
    }

    @Override
    protected void initView(View view) {
        view.findViewById(R.id.recyclerView_common).setVisibility(View.GONE);
        List<LevelPies.Level> levels = new ArrayList<>();
        if (examReviseDetailVOList != null) {
            for (ExamClassAcademicModel.ExamReviseStatisticVO band : examReviseDetailVOList) {
                // A band without a title is labelled with its revise state.
                String title = band.getTitle() != null ? band.getTitle() : band.getReviseState();
                levels.add(new LevelPies.Level(title, band.getStudentNumber(), band.getLevelColor()));
            }
        }
        LevelPies.show(view, "订正\n分布", levels);
    }
}
