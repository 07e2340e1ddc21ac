/*
 * Popup marker for class workbook points. refreshContent casts the entry data to a workbook bean
 * and shows the correction, revision and score rates. The "more" link opens the workbook detail
 * route with class, chapter and courseware ids. performMoreClick fires that link from code, so it
 * needs a prior refreshContent call to have a listener.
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
import com.orange.note.home.http.model.WorkBookStatisticQueryModel;

/**
 * 描述:  作业本 <br>
 */
public class WorkbookMarkerView extends BaseMarkerView {

    private final TextView correctView;
    private final TextView reviseRateView;
    private final TextView gotScoreView;
    private final TextView moreView;

    public WorkbookMarkerView(Context context) {
        super(context, R.layout.home_view_workbook_marker_view);
        correctView = findViewById(R.id.tv_correct);
        reviseRateView = findViewById(R.id.tv_reviseRate);
        gotScoreView = findViewById(R.id.tv_got_score);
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
        correctView.setText("批改率：" + bean.correctDoneRate + "%");
        reviseRateView.setText("订正率：" + bean.reviseRate + "%");
        // The score rate comes from gotScoreRate as it stands, with "%" appended.
        gotScoreView.setText("得分率：" + bean.gotScoreRate + "%");
        moreView.setText("查看班级详情 >");
        moreView.setOnClickListener(v -> {
            // classId goes as an int, while chapterId and coursewareId are converted to Strings,
            // so the target must read them with these types.
            ARouter.getInstance().build("/home/work_book_detail")
                    .withInt("classId", bean.classId)
                    .withString("chapterId", String.valueOf(bean.chapterId))
                    .withString("coursewareId", String.valueOf(bean.coursewareId))
                    .navigation();
        });
        super.refreshContent(entry, highlight);
    }

}
