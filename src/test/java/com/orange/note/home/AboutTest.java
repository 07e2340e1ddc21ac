/*
 * Robolectric tests that seed AppSettings with a teacher, a school and a school year, start the
 * profile activity with a plain Intent, and check what it shows and where its taps route. Every
 * test goes through open(), which writes the settings before the activity is built and then polls
 * until the points card becomes visible. Routing is checked with AppTest's routedTo, and server
 * traffic is checked through backend's recorded requests. The school year test drives the list
 * dialog directly and reads the stored choice back from AppSettings.
 */
package com.orange.note.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.orange.note.AppTest;
import com.orange.note.common.AppSettings;
import com.orange.note.home.ui.activity.AboutChengguoActivity;
import com.orange.note.home.ui.activity.MoreActionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The profile centre (/home/home_about), started with the plain Intent ARouter builds for that
 * route.
 */
public class AboutTest extends AppTest {

    private AboutChengguoActivity open() throws InterruptedException {
        // The values are stored before buildActivity, so they are already in AppSettings when the
        // activity's setup reads them.
        AppSettings.putString("USERNAME", "王老师");
        AppSettings.putString("unit_name", "橙子实验中学");
        AppSettings.putString("schoolYearId", "2024");
        AppSettings.putString("schoolYearName", "2024-2025学年");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AboutChengguoActivity.class);
        AboutChengguoActivity a = Robolectric.buildActivity(AboutChengguoActivity.class, intent).setup().get();
        // Polls for at most 100 rounds of 50 ms plus idle, about 5 seconds. If the card never
        // shows, the loop simply ends and the caller's visibility assertion reports it, so the
        // test does not hang.
        for (int i = 0; i < 100 && a.findViewById(R.id.cv_contain_action).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            idle();
        }
        return a;
    }

    @Test
    public void profileShowsTeacherAndPoints() throws Exception {
        AboutChengguoActivity a = open();
        assertEquals("王老师", ((TextView) a.findViewById(R.id.tv_nickname)).getText().toString());
        assertEquals("橙子实验中学", ((TextView) a.findViewById(R.id.tv_institution)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.cv_contain_action).getVisibility());
        // "120" is not among the values open() seeds, so it comes from an answer the backend
        // server sends.
        assertEquals("120", ((TextView) a.findViewById(R.id.tv_integral)).getText().toString());
        capture(a, "about");
        // the points card opens the points history, 更多 the account actions
        click(a.findViewById(R.id.cv_contain_action));
        routedTo(com.orange.note.home.ui.activity.IntegralListActivity.class);
        click(a.findViewById(R.id.siv_more_action));
        routedTo(com.orange.note.home.ui.activity.MoreActionActivity.class);
    }

    /** 更多 is a @SingleClick handler: the woven debounce drops a second tap within the interval. */
    @Test
    public void twoQuickTapsOnMoreOpenOneScreen() throws Exception {
        // The two taps go out back to back: the first through click(), the second as a bare
        // performClick with no wait, so both fall inside the debounce interval.
        AboutChengguoActivity a = open();
        View more = a.findViewById(R.id.siv_more_action);
        click(more);
        more.performClick();
        idle();
        routedTo(MoreActionActivity.class);
        // routedTo has already taken the one start from the queue, so a null here means the second
        // tap started nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aTapAfterTheIntervalGoesThrough() throws Exception {
        AboutChengguoActivity a = open();
        // Unlike the quick-tap test, a full routedTo check runs between the two taps, and each tap
        // must route to its own screen.
        click(a.findViewById(R.id.siv_more_action));
        routedTo(MoreActionActivity.class);
        click(a.findViewById(R.id.siv_more_action));
        routedTo(MoreActionActivity.class);
    }

    @Test
    public void schoolYearChangeIsStoredAndShown() throws Exception {
        AboutChengguoActivity a = open();
        click(a.findViewById(R.id.siv_school_year));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        RecyclerView list = dialog.findViewById(R.id.recyclerView);
        // Waits, with the same 5 second bound as open(), until the dialog's year list holds at
        // least two rows.
        for (int i = 0; i < 100 && (list.getAdapter().getItemCount() < 2); i++) {
            Thread.sleep(50);
            idle();
        }
        // The rows come from the year list request, which this check proves was sent.
        assertTrue(backend.requests().stream().anyMatch(r -> r.path().equals("/teacher-app/api/school/year/list")));
        // A RecyclerView creates no child views until it is measured and laid out. Without these
        // two calls, getChildAt(1) would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 800);
        idle();
        assertEquals(2, list.getAdapter().getItemCount());
        // Child 1 is the second year row. Its values are read back below as "2023" and
        // "2023-2024学年".
        list.getChildAt(1).performClick();
        dialog.findViewById(com.orange.note.common.R.id.tv_confirm).performClick();
        idle();
        assertEquals("2023", AppSettings.getString("schoolYearId"));
        assertEquals("2023-2024学年", AppSettings.getString("schoolYearName"));
        // Confirming a year also writes "-1" under subject_id_2.
        assertEquals("-1", AppSettings.getString("subject_id_2"));
    }
}
