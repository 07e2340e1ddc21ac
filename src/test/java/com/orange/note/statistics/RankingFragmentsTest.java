/*
 * Renders each ranking fragment inside a bare FragmentActivity and checks what its lists, pie and
 * label views show for the arguments it is given. Each test builds a Bundle under the key the
 * fragment reads and passes it to show, which attaches the fragment, lays the window out at a
 * fixed size and returns the decor view. Assertions then look up rows by view id, and a click on a
 * row or label is followed by routedTo from AppTest to read the Intent that was started. The last
 * test measures a MyLabelsView on its own.
 */
package com.orange.note.statistics;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.PieChart;
import com.orange.note.AppTest;
import com.orange.note.home.R;
import com.orange.note.home.http.model.ExamScoreRankModel;
import com.orange.note.home.ui.fragment.ExamRankFragment;
import com.orange.note.home.ui.fragment.ImproveRankFragment;
import com.orange.note.home.ui.fragment.RankAnalysisFragment;
import com.orange.note.home.widget.MyLabelsView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

/**
 * The ranking pages of the study report and the exam report: top students, most improved, and the
 * grade-rank pie with the progress students. Their routes (/home/exam_rank_fragment,
 * /home/improve_rank_fragment, /home/rank_analysis): each is made as ARouter makes it for that
 * route (new instance, the route's extras as arguments) and shown in a plain host.
 */
public class RankingFragmentsTest extends AppTest {

    /**
     * The fragments take their data from their arguments, so the arguments are set before the add;
     * commitNow runs the transaction at once, so the fragment's view exists before the first idle.
     */
    static View show(Fragment fragment, Bundle args) {
        fragment.setArguments(args);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle();
        View root = activity.getWindow().getDecorView();
        // An exact 1080 by 1920 measure and layout gives the RecyclerViews a real size so they
        // create their row views, which the tests then read with getChildAt; the second idle runs
        // whatever the layout posted.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        idle();
        return root;
    }

    /**
     * The cast is unchecked, so the id must name a TextView inside row, or this throws.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void topStudentsListedAndOpenTheirReport() throws Exception {
        // Four rows ranked 1 to 4; for i = 4 the row gets score "96", problemCount 2 * 4 = 8 and
        // studentId 70 + 4 = 74, which the asserts below read back.
        ArrayList<ExamScoreRankModel.ExcellentRankBean> rows = new ArrayList<>();
        for (int i = 1; i <= 4; i++) {
            ExamScoreRankModel.ExcellentRankBean b = new ExamScoreRankModel.ExcellentRankBean();
            b.rank = i;
            b.name = "学生" + i;
            b.score = String.valueOf(100 - i);
            b.wrongKnowledgeCount = i;
            b.problemCount = 2 * i;
            b.studentId = 70 + i;
            rows.add(b);
        }
        Bundle args = new Bundle();
        args.putSerializable("excellentRankBeanList", rows);
        View root = show(new ExamRankFragment(), args);
        RecyclerView list = root.findViewById(R.id.rv_list);
        assertEquals(4, list.getAdapter().getItemCount());
        // Index 3 is the fourth row here because all four rows fit in the 1920 pixel window, so
        // none are scrolled off or recycled.
        View fourth = list.getChildAt(3);
        assertEquals("学生4", text(fourth, R.id.tv_name));
        assertEquals("4", text(fourth, R.id.tv_rank));
        // Rank 4 shows its number in tv_rank with iv_rank gone, while rank 1 shows iv_rank, so the
        // row picks between the image and the number by rank.
        assertEquals(View.GONE, fourth.findViewById(R.id.iv_rank).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.iv_rank).getVisibility());
        assertEquals("8", text(fourth, R.id.tv_problem_count));
        // Clicking the fourth row routes to the study report with the int extra studentId 74 and
        // that row's name.
        click(fourth);
        Intent report = routedTo(com.orange.note.home.ui.activity.StudentStudyReportActivity.class);
        assertEquals(74, report.getIntExtra("studentId", 0));
        assertEquals("学生4", report.getStringExtra("studentName"));
    }

    @Test
    public void mostImprovedListed() throws Exception {
        ArrayList<ExamScoreRankModel.ProgressRankBean> rows = new ArrayList<>();
        ExamScoreRankModel.ProgressRankBean b = new ExamScoreRankModel.ProgressRankBean();
        b.rank = 5;
        b.name = "李四";
        b.score = "88";
        b.progressCount = 12;
        b.classRank = "3";
        b.studentId = 9;
        rows.add(b);
        Bundle args = new Bundle();
        args.putSerializable("progressRankBeanList", rows);
        View root = show(new ImproveRankFragment(), args);
        RecyclerView list = root.findViewById(R.id.rv_list);
        assertEquals(1, list.getAdapter().getItemCount());
        // progressCount, classRank and rank go to three separate TextViews, and the distinct
        // values 12, 3 and 5 show which field lands in which view.
        assertEquals("12", text(list.getChildAt(0), R.id.tv_progress_rank));
        assertEquals("3", text(list.getChildAt(0), R.id.tv_sort));
        assertEquals("5", text(list.getChildAt(0), R.id.tv_rank));
    }

    @Test
    public void gradeRankPieAndProgressStudents() throws Exception {
        // This fragment takes its model as a JSON string: three levels out of 20 students with 3,
        // 0 and 17 students, then two progress groups, the first holding two students and the
        // second none.
        String model = "{\"rankStatisticVO\":{\"rankStatisticDetailVOList\":["
            + "{\"title\":\"前10名\",\"studentNumber\":3,\"levelColor\":\"#47d738\",\"totalNumber\":20},"
            + "{\"title\":\"11-30名\",\"studentNumber\":0,\"levelColor\":\"#ffaa00\",\"totalNumber\":20},"
            + "{\"title\":\"30名以后\",\"studentNumber\":17,\"levelColor\":\"#ff1f1f\",\"totalNumber\":20}],"
            + "\"progressStatisticVOList\":[{\"label\":\"进步\",\"studentList\":[{\"studentId\":7,\"studentName\":\"张三\"},{\"studentId\":8,\"studentName\":\"王五\"}]},"
            + "{\"label\":\"退步\",\"studentList\":[]}]}}";
        Bundle args = new Bundle();
        args.putString("classAcademicModelStr", model);
        // coursewareId 500 comes back as an extra on the student detail Intent below.
        args.putInt("classId", 3);
        args.putInt("coursewareId", 500);
        View root = show(new RankAnalysisFragment(), args);
        PieChart pie = root.findViewById(R.id.pieChart);
        // a level without students gets no slice
        assertEquals(2, pie.getData().getDataSet().getEntryCount());
        RecyclerView levels = root.findViewById(R.id.recyclerView);
        // The level list keeps all three levels, including the empty one that the pie leaves out,
        // and that row shows its zero count.
        assertEquals(3, levels.getAdapter().getItemCount());
        assertEquals("0人", text(levels.getChildAt(1), R.id.tv_value));
        RecyclerView progress = root.findViewById(R.id.recyclerView2);
        // The first progress group has one label view per student, so two children for its two
        // students.
        MyLabelsView students = progress.getChildAt(0).findViewById(R.id.myLabelsView);
        assertEquals(2, students.getChildCount());
        // The second label is the second student; unlike the study report, the detail page gets
        // studentId as the String "8".
        click(students.getChildAt(1));
        Intent detail = routedTo(com.orange.note.home.ui.activity.StudentDetailActivity.class);
        assertEquals("8", detail.getStringExtra("studentId"));
        assertEquals("王五", detail.getStringExtra("studentName"));
        assertEquals(500, detail.getIntExtra("coursewareId", 0));
        capture(root, "rank-analysis");
    }

    @Test
    public void labelAddedWithoutMarginsIsMeasured() {
        // Built straight from the application context, with a plain TextView added without any
        // margin layout params.
        MyLabelsView labels = new MyLabelsView(org.robolectric.RuntimeEnvironment.getApplication());
        TextView label = new TextView(labels.getContext());
        label.setText("张三");
        labels.addView(label);
        // Exact width but UNSPECIFIED height lets the view pick its own height, which the assert
        // ties to the single label's measured height.
        labels.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(label.getMeasuredHeight(), labels.getMeasuredHeight());
    }
}
