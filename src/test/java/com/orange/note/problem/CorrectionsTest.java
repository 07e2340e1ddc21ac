/*
 * Opens CorrectActivity with a book id, source, review plan id and list position, waits for its
 * two problem rows, then taps marks and checks the requests the stub backend recorded. sent() and
 * toast() are package-visible statics that other tests in this package reuse for their own checks.
 */
package com.orange.note.problem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.orange.note.AppTest;
import com.orange.note.problem.ui.activity.CorrectActivity;
import com.orange.note.stub.backend.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

/**
 * Reviewing a wrong-problem book's corrections (/problem/correct): each problem marked corrected or
 * still wrong, the review sent, and the review plan's state updated.
 */
public class CorrectionsTest extends AppTest {

    /**
     * Returns the first recorded call to the JSON endpoint whose service parameter matches, or
     * null if none was sent; the earliest match wins when a service is called twice.
     */
    static BackendServer.Recorded sent(String service) {
        for (BackendServer.Recorded r : backend.requests()) {
            if (r.path().equals("/api/getJsonResult.do") && service.equals(r.params().get("service"))) {
                return r;
            }
        }
        return null;
    }

    /** The text of the app's last toast (ToastUtils shows it in its own view). */
    static String toast() {
        android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (t == null) return null;
        // A plain toast has no custom view, so its text comes from Robolectric's record instead of
        // tv_text.
        if (t.getView() == null) return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        return ((android.widget.TextView) t.getView().findViewById(com.orange.note.common.R.id.tv_text)).getText().toString();
    }

    /**
     * Measuring and laying out at 1080x1920 on every call makes the RecyclerView bind its rows
     * under Robolectric, so getChildAt returns current views.
     */
    private static RecyclerView rows(CorrectActivity screen) {
        RecyclerView list = screen.findViewById(R.id.rv_problem);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private CorrectActivity open() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CorrectActivity.class)
            .putExtra("CUOTIBEN_ID", "b7").putExtra("SOURCE", 2).putExtra("REVIEW_PLAN_ID", 77L).putExtra("POSITION", 3);
        CorrectActivity screen = Robolectric.buildActivity(CorrectActivity.class, intent).setup().get();
        // Both counts are needed: the adapter holding two items only means data arrived, two
        // children means the rows were laid out and can be clicked.
        waitUntil(() -> rows(screen).getAdapter().getItemCount() == 2 && rows(screen).getChildCount() == 2);
        return screen;
    }

    @Test
    public void correctionsAreReviewedAndThePlanUpdated() throws Exception {
        List<Intent> bus = new ArrayList<>();
        Subscription s = onBus(bus);
        CorrectActivity screen = open();
        BackendServer.Recorded query = sent("com.orange.note.query.correct");
        assertEquals("b7", query.params().get("problemId"));
        // The SOURCE extra 2 reaches the query as cuotibenStatus "2".
        assertEquals("2", query.params().get("cuotibenStatus"));
        assertEquals("纠错", screen.getTitleBar().getTitleTV().getText().toString());

        click(rows(screen).getChildAt(0).findViewById(R.id.tv_right));
        click(rows(screen).getChildAt(1).findViewById(R.id.tv_wrong));
        assertTrue(rows(screen).getChildAt(0).findViewById(R.id.tv_right).isSelected());
        capture(screen, "problem-correct");
        click(screen.findViewById(R.id.tv_correct));
        waitUntil(screen::isFinishing);
        // Row 0 marked right and row 1 marked wrong become 1 and 0 for problems p2001 and p2002,
        // keyed under the book id.
        assertEquals("{\"cuotibenId\":\"b7\",\"correctResult_390\":{\"p2001\":1,\"p2002\":0}}",
            sent("com.orange.note.submit.correct").params().get("json"));
        BackendServer.Recorded state = sent("com.orange.note.problem.reviewPlan.updateState");
        // The REVIEW_PLAN_ID extra 77 is sent as problemId and the POSITION extra 3 as reviewType.
        assertEquals("77", state.params().get("problemId"));
        assertEquals("3", state.params().get("reviewType"));
        assertTrue(screen.isFinishing());
        // The bus event can land after the screen starts finishing, so it is awaited before
        // unsubscribing.
        waitUntil(() -> !bus.isEmpty());
        s.unsubscribe();
        assertEquals("REVIEW_CORRECT_SUCCESS", bus.get(0).getAction());
        // The POSITION extra is echoed back so the list screen knows which row was reviewed.
        assertEquals(3, bus.get(0).getIntExtra("POSITION", 0));
    }

    @Test
    public void nothingMarkedSendsNothing() throws Exception {
        CorrectActivity screen = open();
        // Submitting with no row marked must toast and send nothing.
        click(screen.findViewById(R.id.tv_correct));
        assertEquals("请先标记题目是否已改正", CorrectionsTest.toast());
        assertNull(sent("com.orange.note.submit.correct"));
    }
}
