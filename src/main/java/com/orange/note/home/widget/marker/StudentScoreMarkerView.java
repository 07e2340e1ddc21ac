/*
 * Popup marker for a student's exam score point. refreshContent casts the entry data to an exam
 * statistics bean and shows the score, the class rank and the grade rank. The "more" link opens
 * the student detail route and then posts a REFRESH_CONTENT intent on RxBus. performMoreClick
 * fires that link from code, so refreshContent must run first to install the listener.
 */
package com.orange.note.home.widget.marker;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.orange.note.common.RxBus;
import com.orange.note.common.util.DensityUtils;
import com.orange.note.home.R;
import com.orange.note.home.http.model.ExamStatisticQueryModel;

/**
 * 描述:  学生得分 <br>
 */
public class StudentScoreMarkerView extends BaseMarkerView {

    private final TextView scoreView;
    private final TextView classRankView;
    private final TextView gradeRankView;
    private final TextView moreView;

    public StudentScoreMarkerView(Context context) {
        super(context, R.layout.home_view_student_study_report_marker_view);
        scoreView = findViewById(R.id.tv_score);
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
        // Offset keeps the highlighted point 18dp in from the marker's left edge, as in the other
        // report markers.
        return new MPPointF(-(this.getWidth() / 2f - DensityUtils.dp2px(this.getContext(), 18)), 0f);
    }

    @Override
    public void refreshContent(Entry entry, Highlight highlight) {
        // Entry data must be this bean type, or the cast throws ClassCastException.
        ExamStatisticQueryModel.ScoreStatisticsListBean bean = (ExamStatisticQueryModel.ScoreStatisticsListBean) entry.getData();
        scoreView.setText("分数：" + bean.gotScore + "分");
        classRankView.setText("班级排名：" + bean.classRank + "名");
        gradeRankView.setText("年级排名：" + bean.gradeRank + "名");
        moreView.setText("查看详情 >");
        // Listener is rebuilt each refresh to capture the current bean.
        moreView.setOnClickListener(v -> {
            ARouter.getInstance().build("/home/student_detail")
                    .withInt("classId", bean.classId)
                    .withInt("coursewareId", bean.coursewareId)
                    .withString("name", bean.name)
                    .withString("studentId", String.valueOf(bean.studentId))
                    .withString("studentName", bean.studentName)
                    .navigation();

            // Posted after navigation, with REFRESH_CONTENT as the intent action.
            RxBus.getInstance().post(new Intent("REFRESH_CONTENT"));
        });
        super.refreshContent(entry, highlight);
    }

}
