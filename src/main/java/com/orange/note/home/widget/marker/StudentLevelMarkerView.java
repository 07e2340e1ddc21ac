/*
 * Popup marker for a student's homework level point. refreshContent casts the entry data to a
 * student work bean, shows the level and wires the "more" link. The link opens the student
 * statistics route with class, task and student ids, then posts a REFRESH_CONTENT intent on RxBus.
 * performMoreClick triggers the same link from code once refreshContent has run.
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
import com.orange.note.home.http.model.StudentWorkStatisticQueryModel;

/**
 * 描述:  学生作业 - 等级 <br>
 */
public class StudentLevelMarkerView extends BaseMarkerView {

    private final TextView levelView;
    private final TextView moreView;

    public StudentLevelMarkerView(Context context) {
        super(context, R.layout.home_view_student_student_work_marker_view);
        levelView = findViewById(R.id.tv_rank);
        moreView = findViewById(R.id.tv_more);
    }

    @Override
    public void performMoreClick() {
        moreView.callOnClick();
    }

    @Override
    public MPPointF getOffset() {
        // Places the highlighted point 18dp in from the marker's left edge instead of at its
        // center.
        return new MPPointF(-(this.getWidth() / 2f - DensityUtils.dp2px(this.getContext(), 18)), 0f);
    }

    @Override
    public void refreshContent(Entry entry, Highlight highlight) {
        // Entry data must be this bean type, or the cast throws ClassCastException.
        StudentWorkStatisticQueryModel.ScoreStatisticsListBean bean = (StudentWorkStatisticQueryModel.ScoreStatisticsListBean) entry.getData();
        levelView.setText("等级：" + bean.level);
        moreView.setText("查看详情 >");
        // A new listener is set on each refresh so it captures the current bean's ids.
        moreView.setOnClickListener(v -> {
            ARouter.getInstance().build("/home/student_work_student_statistics")
                    .withInt("classId", bean.classId)
                    .withInt("taskId", bean.taskId)
                    .withInt("studentId", bean.studentId)
                    .navigation();

            // The broadcast goes out after the navigation call, to whatever subscribers listen on
            // the bus for this action.
            RxBus.getInstance().post(new Intent("REFRESH_CONTENT"));
        });

        super.refreshContent(entry, highlight);
    }

}
