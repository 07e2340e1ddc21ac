/*
 * Popup marker for class-score chart points. refreshContent casts the highlighted entry's data to
 * an exam statistics bean and fills the class and grade average texts. It also wires the "more"
 * link to the paper detail route, passing the bean's class id, courseware id and name.
 * performMoreClick fires that link from code, so it only navigates after refreshContent has set
 * the listener.
 */
package com.orange.note.home.widget.marker;

import android.content.Context;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.orange.note.common.util.DensityUtils;
import com.orange.note.home.R;
import com.orange.note.home.http.model.ExamStatisticQueryModel;

/**
 * 描述:  班级得分 <br>
 */
public class ClassScoreMarkerView extends BaseMarkerView {

    private final TextView classRankView;
    private final TextView gradeRankView;
    private final TextView moreView;

    public ClassScoreMarkerView(Context context) {
        super(context, R.layout.home_view_study_report_marker_view);
        classRankView = findViewById(R.id.tv_class_rank);
        gradeRankView = findViewById(R.id.tv_grade_rank);
        moreView = findViewById(R.id.tv_more);
    }

    @Override
    public void performMoreClick() {
        moreView.callOnClick();
    }

    @Override
    public MPPointF getOffset() {
        // Shifts the marker left by half its width minus 18dp, so the highlighted point sits 18dp
        // in from the marker's left edge; for a 200px-wide marker at density 3 the x offset is
        // -(100 - 54) = -46.
        return new MPPointF(-(this.getWidth() / 2f - DensityUtils.dp2px(this.getContext(), 18)), 0f);
    }

    @Override
    public void refreshContent(Entry entry, Highlight highlight) {
        // Entry data must be this bean type, or the cast throws ClassCastException.
        ExamStatisticQueryModel.ScoreStatisticsListBean bean = (ExamStatisticQueryModel.ScoreStatisticsListBean) entry.getData();
        classRankView.setText("班级平均分：" + bean.classAverageScore + "分");
        gradeRankView.setText("年级平均分：" + bean.gradeAverageScore + "分");
        moreView.setText("查看班级详情 >");
        // The listener is replaced on every refresh, so it always captures the bean of the current
        // highlight.
        moreView.setOnClickListener(v -> {
            ARouter.getInstance().build("/home/paper_detail")
                    .withInt("classId", bean.classId)
                    .withInt("coursewareId", bean.coursewareId)
                    .withString("name", bean.name)
                    .navigation();
        });
        super.refreshContent(entry, highlight);
    }

}
