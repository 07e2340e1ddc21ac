/*
 * Starts MiPushActivity with a "body" extra as a phone maker's channel would, then checks the
 * landing page. A go_activity message starts the named class, with the entries of the message's
 * "extra" object as string extras. The landing page then finishes. A message that does not parse
 * still finishes it. click builds the activity, then polls up to 120 times, 25 ms apart with idle
 * in between, about three seconds, because finishing can happen after setup returns.
 */
package com.orange.note.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.orange.note.AppTest;
import com.orange.note.home.ui.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * A notification clicked on a phone maker's channel lands on MiPushActivity with the message as
 * its "body" extra; the page it names opens and the landing page closes.
 */
public class PushTest extends AppTest {

    private MiPushActivity click(String message) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MiPushActivity.class).putExtra("body", message);
        MiPushActivity activity = Robolectric.buildActivity(MiPushActivity.class, intent).setup().get();
        for (int i = 0; i < 120 && !activity.isFinishing(); i++) {
            Thread.sleep(25);
            idle();
        }
        return activity;
    }

    @Test
    public void notificationOpensTheActivityItNames() throws Exception {
        MiPushActivity landing = click("{\"body\":{\"after_open\":\"go_activity\",\"activity\":\""
            + SplashActivity.class.getName() + "\"},\"extra\":{\"from\":\"push\",\"paperId\":\"42\"}}");
        // Reads the landing layout's version label, which is still there while the screen is
        // finishing.
        assertEquals("Version 9.164", ((TextView) landing.findViewById(com.orange.note.teacher.R.id.tv_version)).getText().toString());
        assertTrue(landing.isFinishing());
        // The named page is started plainly, not for a result, so it sits in the plain started
        // queue.
        Intent opened = shadowOf(landing).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("push", opened.getStringExtra("from"));
        assertEquals("42", opened.getStringExtra("paperId"));
    }

    @Test
    public void unreadableMessageStillLeavesTheLandingPage() throws Exception {
        // Text that is not JSON must still close the landing page rather than leave it showing.
        Activity landing = click("not json");
        assertTrue(landing.isFinishing());
    }
}
