/*
 * Builds the three analysis fragments with the arguments their routes carry and checks what each
 * draws from one statistics model. The score tab takes the whole model as a JSON string. The
 * time-cost and revise tabs take parcelable band lists that the test parses from the same MODEL
 * with JsonUtils. Each fragment is shown through RankingFragmentsTest.show, which returns its root
 * view, and rows are read straight from the RecyclerViews' children.
 */
package com.orange.note.statistics;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.PieChart;
import com.orange.note.AppTest;
import com.orange.note.common.util.JsonUtils;
import com.orange.note.home.R;
import com.orange.note.home.http.model.ExamClassAcademicModel;
import com.orange.note.home.ui.fragment.ReviseAnalysisFragment;
import com.orange.note.home.ui.fragment.ScoreAnalysisFragment;
import com.orange.note.home.ui.fragment.TimeCostAnalysisFragment;

import org.junit.Test;

/**
 * The analysis tabs of the class statistics (/home/score_analysis, /home/time_cost_analysis,
 * /home/revise_analysis, built by AcademicPagerAdapter from the statistics answer), made as
 * ARouter makes them for those routes.
 */
public class AnalysisTabsTest extends AppTest {

    /**
     * The score bands hold 5, 12 and 0 students, the time-cost bands 4 and 13, and the revise
     * bands 9 and 8; every count and sum asserted below follows from these numbers.
     */
    private static final String MODEL = "{scroeStatisticVO:{title:'成绩分析',"
        + "examCommonVOS:[{label:'平均分',value:'81.5'},{label:'最高分',value:'98'}],"
        + "scroeStatisticDetailVOList:[{title:'90-100',studentNumber:5,levelColor:'#47d738'},{title:'60-89',studentNumber:12,levelColor:'#ffaa00'},"
        + "{title:'0-59',studentNumber:0,levelColor:'#ff1f1f'}]},"
        + "reviseStatistic:{title:'订正分析',examReviseDetailVOList:[{reviseState:'已订正',studentNumber:9,levelColor:'#47d738'},{reviseState:'未订正',studentNumber:8,levelColor:'#999999'}]},"
        + "timeCostStatistic:{title:'用时分析',examTimeCostDetailVOList:[{title:'10分钟内',studentNumber:4,levelColor:'#47d738'},{title:'10-20分钟',studentNumber:13,levelColor:'#ffaa00'}]}}";

    /**
     * Returns the text of one view inside a list row; the cast fails if the id does not name a
     * TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void scoreFiguresAndBands() {
        Bundle args = new Bundle();
        // The score tab reads the model as raw JSON under this key, not as a parcelable.
        args.putString("classAcademicModelStr", MODEL);
        View root = RankingFragmentsTest.show(new ScoreAnalysisFragment(), args);
        RecyclerView common = root.findViewById(R.id.recyclerView_common);
        assertEquals(2, common.getAdapter().getItemCount());
        assertEquals("81.5", text(common.getChildAt(0), R.id.tv_value));
        assertEquals("平均分", text(common.getChildAt(0), R.id.tv_label));
        PieChart pie = root.findViewById(R.id.pieChart);
        // the empty band gets no slice but stays in the list
        assertEquals(2, pie.getData().getDataSet().getEntryCount());
        RecyclerView bands = root.findViewById(R.id.recyclerView);
        assertEquals(3, bands.getAdapter().getItemCount());
        // The third band has studentNumber 0, so its row reads "0人", the count followed by 人.
        assertEquals("0人", text(bands.getChildAt(2), R.id.tv_value));
    }

    @Test
    public void timeCostAndReviseBands() {
        ExamClassAcademicModel model = JsonUtils.fromJson(MODEL, ExamClassAcademicModel.class);
        Bundle args = new Bundle();
        // Only the time-cost list is passed, with no common figures, and the tab is expected to
        // hide the common-figures list (GONE).
        args.putParcelableArrayList("examTimeCostDetailVOList", model.getTimeCostStatistic().getExamTimeCostDetailVOList());
        View root = RankingFragmentsTest.show(new TimeCostAnalysisFragment(), args);
        assertEquals(View.GONE, root.findViewById(R.id.recyclerView_common).getVisibility());
        RecyclerView bands = root.findViewById(R.id.recyclerView);
        assertEquals("10-20分钟", text(bands.getChildAt(1), R.id.tv_title));
        assertEquals("13人", text(bands.getChildAt(1), R.id.tv_value));
        // 4 + 13 = 17, so the pie's value sum equals the sum of the band counts.
        assertEquals(17f, ((PieChart) root.findViewById(R.id.pieChart)).getData().getYValueSum(), 0f);

        // A new Bundle keeps the time-cost list out of the revise tab's arguments.
        args = new Bundle();
        args.putParcelableArrayList("examReviseDetailVOList", model.getReviseStatistic().getExamReviseDetailVOList());
        root = RankingFragmentsTest.show(new ReviseAnalysisFragment(), args);
        bands = root.findViewById(R.id.recyclerView);
        assertEquals("未订正", text(bands.getChildAt(1), R.id.tv_title));
        // The second revise band, 未订正 with 8 students, shows its count as "8人".
        assertEquals("8人", text(bands.getChildAt(1), R.id.tv_value));
    }
}
