/*
 * Popup marker for a student's workbook point. refreshContent casts the entry data to a workbook
 * bean and shows the level and the wrong count. A revision-state line appears only when the bean
 * allows revision. The "more" link opens the student workbook statistics route and then posts a
 * REFRESH_CONTENT intent on RxBus. performMoreClick fires that link from code after
 * refreshContent.
 */
package com.orange.note.home.widget.marker;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.orange.note.common.RxBus;
import com.orange.note.common.util.DensityUtils;
import com.orange.note.home.R;
import com.orange.note.home.http.model.WorkBookStatisticQueryModel;

/**
 * 描述:  学生做题 - 作业本 <br>
 */
public class StudentWorkbookMarkerView extends BaseMarkerView {

    private final TextView rankView;
    private final TextView problemCountView;
    private final TextView correctStateView;
    private final TextView moreView;

    public StudentWorkbookMarkerView(Context context) {
        super(context, R.layout.home_view_student_workbook_marker_view);
        rankView = findViewById(R.id.tv_rank);
        problemCountView = findViewById(R.id.tv_problem_count);
        correctStateView = findViewById(R.id.tv_correct_state);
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
        WorkBookStatisticQueryModel.ScoreStatisticsListBean bean = (WorkBookStatisticQueryModel.ScoreStatisticsListBean) entry.getData();
        rankView.setText("等级：" + bean.level);
        problemCountView.setText("错题：" + bean.wrongCount + "题");
        // When revision is not allowed the line is GONE, not INVISIBLE, so it takes no space and
        // the marker shrinks.
        if (bean.canRevise) {
            correctStateView.setVisibility(View.VISIBLE);
            // reviseState 0 shows the not-revised text; any other value, including unexpected
            // ones, shows revised.
            correctStateView.setText("订正状态：" + (bean.reviseState == 0 ? "未订正" : "已订正"));
        } else {
            correctStateView.setVisibility(View.GONE);
        }
        moreView.setText("查看详情 >");
        // Listener captures the current bean and is replaced on every refresh.
        moreView.setOnClickListener(v -> {
            ARouter.getInstance().build("/home/public_work_book_student_statistics")
                    .withString("chapterId", String.valueOf(bean.chapterId))
                    .withInt("classId", bean.classId)
                    .withInt("studentId", bean.studentId)
                    .navigation();

            RxBus.getInstance().post(new Intent("REFRESH_CONTENT"));
        });
        super.refreshContent(entry, highlight);
    }

}
