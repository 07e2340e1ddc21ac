/*
 * Covers KnowledgeAnalysisDetailActivity and KnowledgeAnalysisDialogFragment against the recording
 * backend. The first test starts the activity with a class, a subject and paper and homework
 * id/name lists, waits for rows, and then checks the query body and the filter summary in the
 * title bar. The second shows the filter dialog on a bare host, changes the subject, checks a
 * paper in the tree, and reads what the listener receives on confirm. Both tests build their
 * inputs from the classModel and subject helpers and read rows only after a layout pass.
 */
package com.orange.note.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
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
import com.orange.note.home.ui.activity.KnowledgeAnalysisDetailActivity;
import com.orange.note.home.ui.fragment.KnowledgeAnalysisDialogFragment;
import com.orange.note.stub.backend.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The class's knowledge-point score rates (/home/knowledge_analysis_detail, from the radar's
 * "more") and its filter (/home/knowledge_analysis_dialog_fragment), started as ARouter starts
 * them for those routes.
 */
public class KnowledgeDetailTest extends AppTest {

    /**
     * A new model on each call, so a test that changes it cannot affect another test.
     */
    private static ClassModel classModel() {
        ClassModel c = new ClassModel();
        c.classId = 3;
        c.className = "七年级(1)班";
        return c;
    }

    private static SubjectModel subject() {
        SubjectModel s = new SubjectModel();
        s.id = 2;
        s.name = "数学";
        return s;
    }

    /**
     * A fixed 1080×1920 measure and layout pass, so list rows and pager pages exist before they
     * are read.
     */
    private static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        idle();
    }

    @Test
    public void scoreRatesOfTheChosenPapersAndHomework() throws Exception {
        // The cast picks the Parcelable overload of putExtra for the subject.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KnowledgeAnalysisDetailActivity.class)
            .putExtra("classModel", classModel()).putExtra("subjectModel", (android.os.Parcelable) subject())
            .putStringArrayListExtra("coursewareIdList", new ArrayList<>(Arrays.asList("500")))
            .putStringArrayListExtra("coursewareNameList", new ArrayList<>(Arrays.asList("第一单元测试")))
            .putStringArrayListExtra("coursewareHomeworkIdList", new ArrayList<>(Arrays.asList("600")))
            .putStringArrayListExtra("coursewareHomeworkNameList", new ArrayList<>(Arrays.asList("第一章作业")));
        KnowledgeAnalysisDetailActivity a = Robolectric.buildActivity(KnowledgeAnalysisDetailActivity.class, intent).setup().get();
        RecyclerView list = a.findViewById(R.id.rv_list);
        // The rows arrive asynchronously, so the test waits for them before the layout pass.
        XueQingSettingTest.waitFor(() -> list.getAdapter().getItemCount() > 0);
        layout(a.getWindow().getDecorView());
        BackendServer.Recorded sent = backend.requests().stream()
            .filter(r -> r.path().equals("/teacher-app/api/statistics/class/knowledge/list/analyse/query")).findFirst().get();
        // The body is checked as text. The ids are sent as JSON strings ("3", "2") even though the
        // models hold ints.
        assertTrue(sent.body(), sent.body().contains("\"classId\":\"3\""));
        assertTrue(sent.body(), sent.body().contains("\"subjectId\":\"2\""));
        // The paper id 500 and the homework id 600 are merged, in that order, into one
        // coursewareIdList.
        assertTrue(sent.body(), sent.body().contains("\"coursewareIdList\":[\"500\",\"600\"]"));
        // Three rows; the second is 绝对值 at 60%.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("绝对值", ((TextView) list.getChildAt(1).findViewById(R.id.tv_knowledge)).getText().toString());
        assertEquals("60%", ((TextView) list.getChildAt(1).findViewById(R.id.tv_got_score)).getText().toString());
        // the filter summary: class/subject/first paper, cut to 8 characters
        assertEquals("七年级(1)班/...", a.getTitleBar().getMenuTV().getText().toString());
    }

    @Test
    public void filterPicksClassSubjectAndPapers() throws Exception {
        Bundle args = new Bundle();
        args.putParcelable("classModel", classModel());
        args.putParcelable("subjectModel", subject());
        args.putStringArrayList("checkedIdList", new ArrayList<>());
        args.putStringArrayList("checkedNameList", new ArrayList<>());
        KnowledgeAnalysisDialogFragment dialog = new KnowledgeAnalysisDialogFragment();
        dialog.setArguments(args);
        final Object[] confirmed = new Object[3];
        // The listener receives six values. Only the subject, the paper ids and the homework ids
        // are kept, and the lists are copied.
        dialog.setListener((classModel, subjectModel, names, ids, homeworkNames, homeworkIds) -> {
            confirmed[0] = subjectModel;
            confirmed[1] = new ArrayList<>(ids);
            confirmed[2] = new ArrayList<>(homeworkIds);
        });
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        dialog.show(host.getSupportFragmentManager(), "knowledgeDialog");
        idle();
        View root = dialog.requireView();
        ViewPager pager = root.findViewById(R.id.viewPager);
        XueQingSettingTest.waitFor(() -> pager.getAdapter() != null);
        layout(root);
        // The subject list is requested as soon as the dialog opens.
        assertTrue(backend.requests().stream().anyMatch(r -> r.path().equals("/teacher-app/api/statistic/class/subject/list")));
        assertEquals(4, pager.getAdapter().getCount());

        // another subject asks for that subject's papers
        pager.setCurrentItem(1);
        layout(root);
        RecyclerView subjects = (RecyclerView) pager.getChildAt(1);
        // Tapping the second subject must send a second condition query; the count > 1 test tells
        // it apart from the first load.
        click(subjects.getChildAt(1));
        XueQingSettingTest.waitFor(() -> backend.requests().stream().filter(r -> r.path().endsWith("/exam/condition/query")).count() > 1);
        BackendServer.Recorded last = backend.requests().stream().filter(r -> r.path().endsWith("/exam/condition/query")).reduce((x, y) -> y).get();
        // The new subject's id, "3", is sent.
        assertEquals("3", last.params().get("subjectId"));
        idle();

        // a paper of the paper tree is checked
        pager.setCurrentItem(2);
        layout(root);
        RecyclerView papers = (RecyclerView) pager.getChildAt(2);
        // If only the tree's root row is showing, it is tapped to expand before a paper row is
        // read.
        if (papers.getAdapter().getItemCount() == 1) {
            click(papers.getChildAt(0));
            layout(root);
        }
        View paper = papers.getChildAt(1);
        assertEquals("第一单元测试", ((TextView) paper.findViewById(R.id.second_source_name)).getText().toString());
        click(paper.findViewById(R.id.second_select));
        click(root.findViewById(R.id.tv_confirm));
        // Confirm returns the subject 英语, the paper ids ["500"], and an empty homework id list
        // because no homework was checked.
        assertEquals("英语", ((SubjectModel) confirmed[0]).name);
        assertEquals(Arrays.asList("500"), confirmed[1]);
        assertEquals(new ArrayList<>(), confirmed[2]);
    }
}
