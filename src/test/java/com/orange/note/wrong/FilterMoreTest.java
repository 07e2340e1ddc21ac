/*
 * Exercises the more-filter form. open starts the activity with grade, subject and edition extras
 * and waits until the server-described form has been inflated into the dynamic frame. pick lays
 * the window out and clicks one option. A confirmed choice travels two ways. It is posted as a
 * WrongFilterCallbackEvent on the default EventBus, which the Events subscriber collects. It is
 * also kept in the FilterCache singleton, which is cleared before each test and read back into the
 * next form request. The last test serves a bare string for the form and expects a toast and an
 * empty frame.
 */
package com.orange.note.wrong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.orange.note.AppTest;
import com.orange.note.common.event.WrongFilterCallbackEvent;
import com.orange.note.home.R;
import com.orange.note.home.manager.FilterCache;
import com.orange.note.home.ui.activity.WrongFilterMoreActivity;
import com.orange.note.stub.backend.BackendServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The "more" filter form (/wrong/wrong_filter_more), started with the Intent ARouter builds for
 * the route and its extras.
 */
public class FilterMoreTest extends AppTest {
    /**
     * Path of the form request; moreRequests counts how often it was sent.
     */
    private static final String MORE = "/teacher-app/api/label/problem/list/more/tag";

    public static class Events {
        final List<WrongFilterCallbackEvent> got = new ArrayList<>();

        @Subscribe
        public void on(WrongFilterCallbackEvent e) {
            got.add(e);
        }
    }

    private final Events events = new Events();

    /**
     * The cache is cleared before registering, so a selection kept by an earlier test cannot reach
     * this test's form request.
     */
    @Before
    public void register() {
        FilterCache.INSTANCE.clear();
        EventBus.getDefault().register(events);
    }

    /**
     * JUnit makes a new instance per test, so a collector left registered would keep receiving
     * events from later tests.
     */
    @After
    public void unregister() {
        EventBus.getDefault().unregister(events);
    }

    /**
     * Static package-visible wrapper around waitUntil, which the other tests in this package
     * import statically.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        waitUntil(done);
    }

    private long moreRequests() {
        return backend.requests().stream().filter(r -> r.path().equals(MORE)).count();
    }

    private WrongFilterMoreActivity open() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WrongFilterMoreActivity.class)
            .putExtra("gradeId", "7").putExtra("subjectId", "2").putExtra("editionId", "5");
        WrongFilterMoreActivity a = Robolectric.buildActivity(WrongFilterMoreActivity.class, intent).setup().get();
        FrameLayout form = a.findViewById(R.id.fl_dynamic);
        // The form is built asynchronously; a child in fl_dynamic means it has been inflated.
        waitFor(() -> form.getChildCount() > 0);
        return a;
    }

    /**
     * Layout comes first because option holders exist only after layout. The option list id comes
     * from the layout module's R, not the home module's.
     */
    private void pick(WrongFilterMoreActivity a, int position) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        RecyclerView options = a.findViewById(com.orange.note.layout.R.id.recyclerView);
        options.findViewHolderForLayoutPosition(position).itemView.performClick();
        // Lets the click's effects run before the caller confirms.
        idle();
    }

    @Test
    public void chosenFilterReachesTheList() throws Exception {
        WrongFilterMoreActivity a = open();
        BackendServer.Recorded sent = backend.lastRequest();
        assertEquals(MORE, sent.path());
        // The extras are forwarded as request params; here gradeId and editionId are checked.
        assertEquals("7", sent.params().get("gradeId"));
        assertEquals("5", sent.params().get("editionId"));
        // The option at position 2 carries difficulty value 2, as the event and cache asserts
        // below confirm.
        pick(a, 2);
        capture(a, "wrong-filter-more");
        click(a.findViewById(R.id.tv_confirm));
        // Confirming posts exactly one event of type moreFilter, with the chosen difficulty. The
        // same value is kept in FilterCache.
        assertEquals(1, events.got.size());
        assertEquals("moreFilter", events.got.get(0).getType());
        assertEquals("2", events.got.get(0).getValues().get("difficulty"));
        assertEquals("2", FilterCache.INSTANCE.getSelectedFilters().get("difficulty"));
        assertTrue(a.isFinishing());

        // the next form is asked for with the kept selection
        open();
        assertEquals("2", backend.lastRequest().params().get("difficulty"));
    }

    @Test
    public void allChosenClearsTheFilterAndResetReloadsWithout() throws Exception {
        // Seeding the cache before opening makes the first form request carry difficulty 1.
        FilterCache.INSTANCE.getSelectedFilters().put("difficulty", "1");
        WrongFilterMoreActivity a = open();
        assertEquals("1", backend.lastRequest().params().get("difficulty"));
        FrameLayout form = a.findViewById(R.id.fl_dynamic);
        View before = form.getChildAt(0);
        // Reset drops the kept value and requests the form again, so the second request has no
        // difficulty param.
        click(a.findViewById(R.id.tv_reset));
        // Polling the request count rather than the frame avoids reading the old form, which is
        // still attached at this point.
        waitFor(() -> moreRequests() == 2);
        assertEquals(null, backend.lastRequest().params().get("difficulty"));
        // the reloaded form replaces the one shown before the reset
        waitFor(() -> form.getChildCount() > 0 && form.getChildAt(0) != before);
        pick(a, 0); // 全部 (-1): nothing chosen
        click(a.findViewById(R.id.tv_confirm));
        // Confirming with the all option (-1) yields a moreFilterClear event instead of
        // moreFilter.
        assertEquals("moreFilterClear", events.got.get(0).getType());
    }

    @Test
    public void serverErrorShowsItsMessage() throws Exception {
        // The form path answers with a JSON string instead of a form object, and the intent
        // carries no extras.
        backend.put(MORE, "\"not a form\"");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WrongFilterMoreActivity.class);
        WrongFilterMoreActivity a = Robolectric.buildActivity(WrongFilterMoreActivity.class, intent).setup().get();
        // The failure surfaces only as a toast, so that is what the wait polls; the frame stays
        // empty.
        waitFor(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null);
        assertNotNull(org.robolectric.shadows.ShadowToast.getLatestToast());
        assertEquals(0, ((FrameLayout) a.findViewById(R.id.fl_dynamic)).getChildCount());
    }
}
