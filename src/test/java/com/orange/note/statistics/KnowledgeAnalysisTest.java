/*
 * Shows KnowledgeAnalysisFragment with a model parsed from JSON, position 0 and one courseware id,
 * then checks its figures, its radar chart and the "more" link. open builds the arguments and
 * returns the root view through RankingFragmentsTest.show. tap dispatches a down/up pair straight
 * to the chart, so label taps go through the chart's own touch handling.
 * RadarLabelBuilder.buildLabels gives the label texts and bounds the taps aim at. A model with no
 * knowledge points must show the empty view in place of the chart and the link.
 */
package com.orange.note.statistics;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.orange.note.AppTest;
import com.orange.note.common.util.JsonUtils;
import com.orange.note.home.R;
import com.orange.note.home.http.model.KnowledgeQuestionAnalyseModel;
import com.orange.note.home.ui.fragment.KnowledgeAnalysisFragment;
import com.orange.note.home.widget.radar.MyRadarChart;
import com.orange.note.home.widget.radar.RadarLabel;
import com.orange.note.home.widget.radar.RadarLabelBuilder;

import org.junit.Test;

import java.util.List;

/**
 * The knowledge-point radar of the study report (/home/knowledge_analysis_fragment, a page of the
 * report's knowledge pager), made as ARouter makes it for that route.
 */
public class KnowledgeAnalysisTest extends AppTest {

    /**
     * Four figures and five knowledge points. The fifth label is long and is expected to wrap
     * after its first 8 characters, 有理数的加减混合.
     */
    private static final String MODEL = "{label:'考试',categoryStatisticsList:["
        + "{label:'习题数',unit:'道',value:'36'},{label:'平均分',unit:'分',value:'82.5'},{label:'优秀率',unit:'%',value:'40'},{label:'及格率',unit:'%',value:'90'}],"
        + "scoreStatisticsList:["
        + "{label:'有理数',gotScoreRate:'85%',gotScoreRateValue:85,wrongCount:2},"
        + "{label:'绝对值',gotScoreRate:'60%',gotScoreRateValue:60,wrongCount:5},"
        + "{label:'数轴',gotScoreRate:'92%',gotScoreRateValue:92,wrongCount:1},"
        + "{label:'相反数',gotScoreRate:'70%',gotScoreRateValue:70,wrongCount:3},"
        + "{label:'有理数的加减混合运算',gotScoreRate:'55%',gotScoreRateValue:55,wrongCount:6}]}";

    /**
     * position 0 and one courseware id, "500", complete the route's arguments alongside the parsed
     * model.
     */
    private static View open(String model) {
        Bundle args = new Bundle();
        args.putParcelable("knowledgeQuestionAnalyseModel", JsonUtils.fromJson(model, KnowledgeQuestionAnalyseModel.class));
        args.putInt("position", 0);
        args.putStringArrayList("coursewareIdList", new java.util.ArrayList<>(java.util.Arrays.asList("500")));
        return RankingFragmentsTest.show(new KnowledgeAnalysisFragment(), args);
    }

    /**
     * Both events share the down time t, and the up event comes 50 ms later, which makes one short
     * tap at (x, y).
     */
    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        idle();
    }

    @Test
    public void radarOfKnowledgePointsWithFiguresAndLabelTaps() throws Exception {
        View root = open(MODEL);
        assertEquals("36", ((TextView) root.findViewById(R.id.problem_add_count)).getText().toString());
        assertEquals("平均分", ((TextView) root.findViewById(R.id.label_avg)).getText().toString());
        // tv_jiGe shows the 及格率 value, 90.
        assertEquals("90", ((TextView) root.findViewById(R.id.tv_jiGe)).getText().toString());
        MyRadarChart radar = root.findViewById(R.id.radar_chart);
        assertEquals(View.VISIBLE, radar.getVisibility());
        // One radar entry for each of the five knowledge points.
        assertEquals(5, radar.getData().getDataSetByIndex(0).getEntryCount());
        assertEquals(View.VISIBLE, root.findViewById(R.id.tv_more).getVisibility());

        // a knowledge point's label is a button: it picks that point, and the marker shows its score rate
        List<RadarLabel> labels = RadarLabelBuilder.buildLabels(radar);
        assertEquals(5, labels.size());
        assertEquals("有理数的加减混合\n运算", labels.get(4).text);
        // Tapping the center of label 1 highlights x 1. That entry's data object is the bean for
        // 绝对值, so the highlight follows the tapped label.
        tap(radar, labels.get(1).bounds.centerX(), labels.get(1).bounds.centerY());
        assertEquals(1f, radar.getHighlighted()[0].getX(), 0f);
        KnowledgeQuestionAnalyseModel.ScoreStatisticsListBean picked = (KnowledgeQuestionAnalyseModel.ScoreStatisticsListBean)
            radar.getData().getEntryForHighlight(radar.getHighlighted()[0]).getData();
        assertEquals("绝对值", picked.label);
        capture(root, "knowledge-radar");

        // more opens the class's knowledge-point detail
        click(root.findViewById(R.id.tv_more));
        // Only the route's target is checked; its extras are not read.
        routedTo(com.orange.note.home.ui.activity.KnowledgeAnalysisDetailActivity.class);
    }

    @Test
    public void noKnowledgePointsShowsTheEmptyView() {
        // Both lists are empty and there is no label field.
        View root = open("{categoryStatisticsList:[],scoreStatisticsList:[]}");
        assertEquals(View.VISIBLE, root.findViewById(R.id.tv_empty_view).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.radar_chart).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.tv_more).getVisibility());
    }
}
