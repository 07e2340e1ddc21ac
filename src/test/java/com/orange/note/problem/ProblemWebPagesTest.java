package com.orange.note.problem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.orange.note.AppTest;
import com.orange.note.common.AppConfig;
import com.orange.note.common.RxBus;
import com.orange.note.problem.ui.activity.MyPaperActivity;
import com.orange.note.problem.ui.activity.PaperDetailActivity;
import com.orange.note.problem.ui.activity.QuestionBankActivity;
import com.orange.note.problem.ui.activity.StudentProblemActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

/**
 * The problem module's H5 pages: the question bank (its right button leads to the teacher's papers)
 * and one paper's page, whose title follows a rename.
 */
public class ProblemWebPagesTest extends AppTest {

    @Test
    public void theQuestionBankLeadsToThePapers() throws Exception {
        AppConfig.put(AppConfig.QUESTION_BANK_URL, "http://127.0.0.1:18080/h5/bank.html");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestionBankActivity.class);
        QuestionBankActivity bank = Robolectric.buildActivity(QuestionBankActivity.class, intent).setup().get();
        idle();
        assertEquals("http://127.0.0.1:18080/h5/bank.html", shadowOf(bank.getWebView()).getLastLoadedUrl());
        assertEquals("教学题库", bank.getTitleBar().getTitleTV().getText().toString());

        // The right menu button starts MyPaperActivity from the application context.
        bank.onMenuClick();
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(MyPaperActivity.class.getName(), next[0].getComponent().getClassName());

        // With barState "2" the first back press leaves the screen open and only the second one
        // finishes it.
        bank.barState = "2";
        bank.onBack();
        assertFalse(bank.isFinishing());
        bank.onBack();
        assertTrue(bank.isFinishing());
    }

    @Test
    public void aRenamedPaperRetitlesItsPage() throws Exception {
        // The paper page's URL is read from this config key.
        AppConfig.put("teacher.testPaperDetail.url", "http://127.0.0.1:18080/h5/paper.html");
        List<Intent> bus = new ArrayList<>();
        // onBus collects every intent posted on RxBus until unsubscribed.
        Subscription s = onBus(bus);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaperDetailActivity.class)
            .putExtra("paperId", 4101).putExtra("paperName", "期中卷").putExtra("position", 2);
        PaperDetailActivity paper = Robolectric.buildActivity(PaperDetailActivity.class, intent).setup().get();
        idle();
        assertEquals("http://127.0.0.1:18080/h5/paper.html", shadowOf(paper.getWebView()).getLastLoadedUrl());
        assertEquals("期中卷", paper.getTitleBar().getTitleTV().getText().toString());

        // The bus sees this intent and then the page's own MODIFY_PAPER_NAME_SUCCESS, hence the
        // wait for two entries and the read of index 1. That entry carries position 2 from the
        // page's launch intent.
        RxBus.getInstance().post(new Intent("MODIFY_TEST_PAPER_SUCCESS").putExtra("paperName", "期中卷（改）"));
        waitUntil(() -> bus.size() >= 2);
        s.unsubscribe();
        assertEquals("期中卷（改）", paper.getTitleBar().getTitleTV().getText().toString());
        Intent renamed = bus.get(1);
        assertEquals("MODIFY_PAPER_NAME_SUCCESS", renamed.getAction());
        assertEquals(2, renamed.getIntExtra("position", -1));
    }

    @Test
    public void aStudentsProblemPageFollowsTheStudentsName() throws Exception {
        AppConfig.put(AppConfig.STUDENT_PROBLEM_PAGE, "http://127.0.0.1:18080/h5/student-problems.html");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudentProblemActivity.class)
            .putExtra("studentId", 9).putExtra("studentName", "李雷");
        StudentProblemActivity page = Robolectric.buildActivity(StudentProblemActivity.class, intent).setup().get();
        idle();
        assertEquals("http://127.0.0.1:18080/h5/student-problems.html", shadowOf(page.getWebView()).getLastLoadedUrl());
        assertEquals("李雷", page.getTitleBar().getTitleTV().getText().toString());
        // Renaming the student posts MODIFY_STUDENT_INFO, and the page's title follows it.
        RxBus.getInstance().post(new Intent("MODIFY_STUDENT_INFO").putExtra("studentName", "李雷雷"));
        waitUntil(() -> "李雷雷".equals(page.getTitleBar().getTitleTV().getText().toString()));
        assertEquals("李雷雷", page.getTitleBar().getTitleTV().getText().toString());
    }
}
