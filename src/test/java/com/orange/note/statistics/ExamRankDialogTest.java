/*
 * Shows ExamRankDialogFragment on a bare FragmentActivity with a preset class and subject and
 * empty checked lists, then works through its three-page ViewPager, whose first page lists classes
 * and whose third lists exams. The listener passed to setListener stores what confirm hands back
 * and copies the lists, so later changes inside the dialog cannot alter them. Picking another
 * class must re-query exam conditions for it and replace the exam tree. Confirming after checking
 * a unit must return that class with the unit's id.
 */
package com.orange.note.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.orange.note.AppTest;
import com.orange.note.home.R;
import com.orange.note.home.http.model.ClassModel;
import com.orange.note.home.http.model.SubjectModel;
import com.orange.note.home.ui.fragment.ExamRankDialogFragment;
import com.orange.note.stub.backend.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The exam-rank filter (/home/exam_rank_dialog_fragment: class, subject and exams), made as ARouter
 * makes it for that route.
 */
public class ExamRankDialogTest extends AppTest {

    /**
     * A fixed 1080×1920 measure and layout pass, so the pager pages and their list rows exist
     * before they are read.
     */
    private static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        idle();
    }

    @Test
    public void filterPicksClassAndExams() throws Exception {
        ClassModel c = new ClassModel();
        c.classId = 3;
        c.className = "七年级(1)班";
        SubjectModel s = new SubjectModel();
        s.id = 2;
        s.name = "数学";
        Bundle args = new Bundle();
        args.putParcelable("classModel", c);
        args.putParcelable("subjectModel", s);
        args.putStringArrayList("checkedIdList", new ArrayList<>());
        args.putStringArrayList("checkedNameList", new ArrayList<>());
        ExamRankDialogFragment dialog = new ExamRankDialogFragment();
        dialog.setArguments(args);
        // The lambda cannot assign captured locals, so it writes into this array instead.
        final Object[] confirmed = new Object[3];
        dialog.setListener((classModel, subjectModel, names, ids) -> {
            confirmed[0] = classModel;
            confirmed[1] = new ArrayList<>(ids);
            confirmed[2] = new ArrayList<>(names);
        });
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        dialog.show(host.getSupportFragmentManager(), "examRank");
        idle();
        View root = dialog.requireView();
        ViewPager pager = root.findViewById(R.id.viewPager);
        // The adapter is set only once the dialog's data has loaded, so the test waits for it
        // before laying out.
        XueQingSettingTest.waitFor(() -> pager.getAdapter() != null);
        layout(root);
        assertEquals(3, pager.getAdapter().getCount());

        // another class asks for its exams, and its exam tree replaces the first one
        RecyclerView exams = (RecyclerView) pager.getChildAt(2);
        // Kept for its identity. The wait below passes only when a different object heads the exam
        // list, which shows that the tree was replaced and not just redrawn.
        Object firstTree = ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) exams.getAdapter()).getData().get(0);
        RecyclerView classes = (RecyclerView) pager.getChildAt(0);
        // The second class row; its request is expected to send classId 4.
        click(classes.getChildAt(1));
        XueQingSettingTest.waitFor(() -> ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) exams.getAdapter()).getData().get(0) != firstTree);
        // reduce((x, y) -> y) keeps the last matching request, which is the one sent after the
        // class change and not the first load.
        BackendServer.Recorded last = backend.requests().stream().filter(r -> r.path().equals("/teacher-app/api/statistics/exam/condition/query")).reduce((x, y) -> y).get();
        assertEquals("4", last.params().get("classId"));

        pager.setCurrentItem(2);
        layout(root);
        // If only the root row is showing, it is tapped to expand. In either case more than one
        // row must show afterwards.
        if (exams.getAdapter().getItemCount() == 1) {
            // the tree opens from its root
            click(exams.getChildAt(0));
            layout(root);
        }
        assertTrue(exams.getAdapter().getItemCount() > 1);
        View unit = exams.getChildAt(1);
        // Checks the unit row. Confirm then passes class 七年级(2)班 and an id list that contains
        // "unit".
        click(unit.findViewById(R.id.second_select));
        click(root.findViewById(R.id.tv_confirm));
        assertEquals("七年级(2)班", ((ClassModel) confirmed[0]).className);
        assertTrue(((ArrayList<?>) confirmed[1]).contains("unit"));
    }
}
