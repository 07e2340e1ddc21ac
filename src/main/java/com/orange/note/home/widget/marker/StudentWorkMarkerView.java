/*
 * Popup marker for class homework points. refreshContent casts the entry data to a student work
 * bean and shows the correction rate and the share of each level from A to E. The "more" link
 * opens the class statistics route with the class and task ids. Unlike the per-student markers,
 * this link posts nothing on RxBus. performMoreClick triggers the link from code after
 * refreshContent has installed it.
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
import com.orange.note.home.http.model.StudentWorkStatisticQueryModel;

/**
 * 描述:  学生作业情况 <br>
 */
public class StudentWorkMarkerView extends BaseMarkerView {

    private final TextView correctView;
    private final TextView levelOneView;
    private final TextView levelTwoView;
    private final TextView levelThreeView;
    private final TextView levelFourView;
    private final TextView levelFiveView;
    private final TextView moreView;

    /**
     * Each level field is bound to its own view id, from tv_level_1 to tv_level_5, matching levels
     * A to E in refreshContent.
     */
    public StudentWorkMarkerView(Context context) {
        super(context, R.layout.home_view_student_work_marker_view);
        correctView = findViewById(R.id.tv_correct);
        levelOneView = findViewById(R.id.tv_level_1);
        levelTwoView = findViewById(R.id.tv_level_2);
        levelThreeView = findViewById(R.id.tv_level_3);
        levelFourView = findViewById(R.id.tv_level_4);
        levelFiveView = findViewById(R.id.tv_level_5);
        moreView = findViewById(R.id.tv_more);
    }

    @Override
    public void performMoreClick() {
        moreView.callOnClick();
    }

    @Override
    public MPPointF getOffset() {
        // Offset keeps the point 18dp in from the marker's left edge.
        return new MPPointF(-(this.getWidth() / 2f - DensityUtils.dp2px(this.getContext(), 18)), 0f);
    }

    @Override
    public void refreshContent(Entry entry, Highlight highlight) {
        // Entry data must be this bean type, or the cast throws ClassCastException.
        StudentWorkStatisticQueryModel.ScoreStatisticsListBean bean = (StudentWorkStatisticQueryModel.ScoreStatisticsListBean) entry.getData();
        correctView.setText("批改率：" + bean.correctDoneRate + "%");
        // Rates are concatenated as the bean holds them, with a percent sign appended; no rounding
        // or scaling happens here.
        levelOneView.setText("A占比：" + bean.levelOneRate + "%");
        levelTwoView.setText("B占比：" + bean.levelTwoRate + "%");
        levelThreeView.setText("C占比：" + bean.levelThreeRate + "%");
        levelFourView.setText("D占比：" + bean.levelFourRate + "%");
        levelFiveView.setText("E占比：" + bean.levelFiveRate + "%");
        moreView.setText("查看班级详情 >");
        // Replaced each refresh so the link uses the current bean's class and task ids.
        moreView.setOnClickListener(v -> {
            ARouter.getInstance().build("/home/class_statistics")
                    .withInt("classId", bean.classId)
                    .withInt("taskId", bean.taskId)
                    .navigation();
        });
        super.refreshContent(entry, highlight);
    }

}
