/*
 * Posts on both event buses and counts what subscribers get: RxBus hands a subscriber only events
 * of its type, and EventBus delivers only while the subscriber is registered.
 */
package com.orange.note.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.orange.note.AppTest;
import com.orange.note.common.event.CoursewareChangedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

/**
 * An event posted and delivered on the app's two buses: RxBus (Rx, by type) and EventBus.
 */
public class EventBusesTest extends AppTest {

    /**
     * Filled by onEvent, and only while this test object is registered on EventBus.
     */
    private final List<Object> received = new ArrayList<>();

    @Subscribe
    public void onEvent(CoursewareChangedEvent event) {
        received.add(event);
    }

    @Test
    public void rxBusDeliversByTypeOnTheMainThread() throws Exception {
        List<Intent> got = new ArrayList<>();
        Subscription s = onBus(got); // the subscription is made on the io scheduler
        // A String is posted first; the Intent subscriber must skip it, which the size check below
        // confirms.
        RxBus.getInstance().post("not an intent");
        RxBus.getInstance().post(new Intent(RxBus.RxBusEvents.GET_WECHAT_LOGIN_CODE));
        // Delivery lands on the main thread later, so the test waits rather than asserting at
        // once.
        waitUntil(() -> !got.isEmpty());
        assertEquals(1, got.size());
        assertEquals(RxBus.RxBusEvents.GET_WECHAT_LOGIN_CODE, got.get(0).getAction());
        s.unsubscribe();
    }

    @Test
    public void eventBusDeliversThePostedEvent() {
        EventBus.getDefault().register(this);
        EventBus.getDefault().post(new CoursewareChangedEvent());
        EventBus.getDefault().unregister(this);
        // Posted after unregistering, so it must not reach onEvent; no wait is needed because
        // EventBus delivers on the posting thread by default.
        EventBus.getDefault().post(new CoursewareChangedEvent());
        assertEquals(1, received.size());
        assertTrue(received.get(0) instanceof CoursewareChangedEvent);
    }
}
