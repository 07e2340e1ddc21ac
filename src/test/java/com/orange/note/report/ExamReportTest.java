/*
 * Builds the exam report's score and revise fragments, and the workbook chapter score fragment,
 * directly with the arguments their routes carry. Each is hosted in a plain FragmentActivity. row
 * makes one student's ranking bean. show adds the shared ids and two students, commits the
 * fragment synchronously and settles pending work. It returns the decor view, where rows are found
 * by a student's text. The mark-absent tests click a row's action, confirm the dialog and check
 * the request.
 */
package com.orange.note.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.orange.note.home.http.model.ExamClassAcademicModel.TabVOSBean.ScoreRankVOListBean;
import com.orange.note.home.ui.fragment.ReviseReportFragment;
import com.orange.note.home.ui.fragment.ScoreReportFragment;
import com.orange.note.home.ui.fragment.WorkBookScoreReportFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The exam report's score and revise tabs (/home/score_report, /home/revise_report) and the
 * workbook chapter report's score tab (/home/work_book_score_report). Their host screens hand each
 * tab the arguments of its route (head, the rows as a Serializable list, the ids); the fragments
 * are made here with those arguments, as ARouter makes them for the route.
 */
public class ExamReportTest extends ReportTestBase {

    /**
     * classRank is the id as text and gradeRank the id plus 10, so students 7 and 8 rank "7"/"17"
     * and "8"/"18". score is kept both as text and as the sort number.
     */
    private static ScoreRankVOListBean row(int id, String name, String score, int sort, String wrong, String revise) {
        ScoreRankVOListBean bean = new ScoreRankVOListBean();
        bean.studentId = id;
        bean.name = name;
        bean.score = score;
        bean.scoreSort = sort;
        bean.classRank = String.valueOf(id);
        bean.gradeRank = String.valueOf(id + 10);
        bean.wrongCount = wrong;
        bean.reviseStatus = revise;
        return bean;
    }

    private static View show(Fragment fragment, Bundle args) throws InterruptedException {
        // Every fragment gets classId 301, coursewareId 41 and the same two students, ids 7 and 8;
        // callers add only head and any extra ids.
        args.putInt("classId", 301);
        args.putInt("coursewareId", 41);
        args.putSerializable("scoreRankVOList", new ArrayList<>(Arrays.asList(
            row(7, "张小明", "85", 85, "2", "已订正"), row(8, "李华", "92", 92, "1", "未订正"))));
        fragment.setArguments(args);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow creates the fragment's views before settle, so the first lookup finds them.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        settle();
        return activity.getWindow().getDecorView();
    }

    @Test
    public void scoreTabMarksAStudentAbsent() throws Exception {
        Bundle args = new Bundle();
        args.putSerializable("head", new ArrayList<>(Arrays.asList("姓名", "分数", "班级排名", "年级排名", "操作")));
        View root = show(new ScoreReportFragment(), args);
        assertNotNull(findText(root, "张小明"));
        assertNotNull(findText(root, "年级排名"));
        capture(root, "score-report");
        // The action is looked up inside student 8's own row, so the request must carry that row's
        // studentId.
        click(findText(rowOf(findText(root, "李华")), "标记缺考"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(com.orange.note.common.R.id.tv_confirm).performClick();
        settle();
        // The exam route sends miss=true together with the student and the coursewareId given in
        // the arguments.
        assertEquals("true", sent("/teacher-app/api/exam/change/miss/status").params().get("miss"));
        assertEquals("8", sent("/teacher-app/api/exam/change/miss/status").params().get("studentId"));
        assertEquals("41", sent("/teacher-app/api/exam/change/miss/status").params().get("coursewareId"));
        // the row shows what the server answered
        assertNotNull(findText(rowOf(findText(root, "李华")), "缺考"));
        assertNotNull(findText(rowOf(findText(root, "李华")), "取消标记"));
    }

    @Test
    public void workbookScoreTabMarksAStudentAbsentByChapter() throws Exception {
        Bundle args = new Bundle();
        // chapterId is set only for the workbook tab, whose request goes to the workbook path and
        // carries it.
        args.putInt("chapterId", 51);
        args.putSerializable("head", new ArrayList<>(Arrays.asList("姓名", "分数", "错题数", "操作")));
        View root = show(new WorkBookScoreReportFragment(), args);
        click(findText(rowOf(findText(root, "张小明")), "标记缺考"));
        ShadowDialog.getLatestDialog().findViewById(com.orange.note.common.R.id.tv_confirm).performClick();
        settle();
        assertEquals("51", sent("/teacher-app/api/workbook/change/miss/status").params().get("chapterId"));
        assertEquals("7", sent("/teacher-app/api/workbook/change/miss/status").params().get("studentId"));
    }

    @Test
    public void reviseTabListsWrongCountsAndRevisions() throws Exception {
        Bundle args = new Bundle();
        args.putSerializable("head", new ArrayList<>(Arrays.asList("姓名", "分数", "错题数", "订正情况")));
        // The revise tab reads its own list key, set alongside the scoreRankVOList that show
        // always adds.
        args.putSerializable("reviseRankVOList", new ArrayList<>(Arrays.asList(
            row(7, "张小明", "85", 85, "2", "已订正"), row(8, "李华", "92", 92, "1", "未订正"))));
        View root = show(new ReviseReportFragment(), args);
        // Each row shows its student's reviseStatus text.
        assertNotNull(findText(rowOf(findText(root, "李华")), "未订正"));
        assertNotNull(findText(rowOf(findText(root, "张小明")), "已订正"));
    }
}
