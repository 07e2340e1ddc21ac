/*
 * Parses the class statistics JSON from the route argument. It shows the common figures in a
 * single grid row and the score bands through LevelPies. If there is no parsed model or no score
 * statistics, only the pie's no-data text is set and neither list gets an adapter.
 */
package com.orange.note.home.ui.fragment;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.mikephil.charting.charts.PieChart;
import com.orange.note.common.base.BaseFragment;
import com.orange.note.common.util.JsonUtils;
import com.orange.note.home.R;
import com.orange.note.home.http.model.ExamClassAcademicModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 成绩分析 (analysis tab of the class statistics): the class's score figures (average, highest, ...)
 * and how many students fall in each score band, as a pie and a list.
 */
@Route(path = "/home/score_analysis")
public class ScoreAnalysisFragment extends BaseFragment {

    /** The class statistics as JSON; its scroeStatisticVO is shown. */
    @Autowired(name = "classAcademicModelStr")
    String classAcademicModelStr;

    @Override
    public int getLayoutId() {
        return R.layout.home_fragment_statistics_analysis;
    }

    @Override
    protected void initView(View view) {
        // A null model is handled below in the same way as missing score statistics.
        ExamClassAcademicModel model = JsonUtils.fromJson(classAcademicModelStr, ExamClassAcademicModel.class);
        ExamClassAcademicModel.ScroeStatisticVOBean score = model == null ? null : model.getScroeStatisticVO();
        PieChart pieChart = view.findViewById(R.id.pieChart);
        if (score == null) {
            // Returns before any adapter is set, so the common row and the band list keep their
            // layout defaults.
            LevelPies.empty(pieChart);
            return;
        }
        List<ExamClassAcademicModel.ScroeStatisticVOBean.ExamCommonVOSBean> common =
                score.getExamCommonVOS() == null ? new ArrayList<>() : score.getExamCommonVOS();
        RecyclerView commonView = view.findViewById(R.id.recyclerView_common);
        commonView.setVisibility(common.isEmpty() ? View.GONE : View.VISIBLE);
        // One column per figure keeps all figures in one row; for example, 4 figures give 4
        // columns. The max guards the empty case, because GridLayoutManager rejects a span count
        // below 1.
        commonView.setLayoutManager(new GridLayoutManager(requireContext(), Math.max(1, common.size())));
        commonView.setAdapter(new BaseQuickAdapter<ExamClassAcademicModel.ScroeStatisticVOBean.ExamCommonVOSBean, BaseViewHolder>(R.layout.home_view_exam_common_item, common) {
            @Override
            protected void convert(@NonNull BaseViewHolder helper, ExamClassAcademicModel.ScroeStatisticVOBean.ExamCommonVOSBean item) {
                ((TextView) helper.getView(R.id.tv_value)).setText(item.getValue());
                ((TextView) helper.getView(R.id.tv_label)).setText(item.getLabel());
            }
        });

        // A missing band list becomes empty, which gives the no-data pie and an empty band list.
        List<ExamClassAcademicModel.ScroeStatisticVOBean.ScroeStatisticDetailVOListBean> bands =
                score.getScroeStatisticDetailVOList() == null ? new ArrayList<>() : score.getScroeStatisticDetailVOList();
        List<LevelPies.Level> levels = new ArrayList<>();
        for (ExamClassAcademicModel.ScroeStatisticVOBean.ScroeStatisticDetailVOListBean band : bands) {
            // Bands keep their given order in both the slices and the list.
            levels.add(new LevelPies.Level(band.getTitle(), band.getStudentNumber(), band.getLevelColor()));
        }
        LevelPies.show(view, "分数\n分布", levels);
    }
}
