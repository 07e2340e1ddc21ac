/*
 * Opens the video player the way a page does, through AliyunPlayer.player from a MiPushActivity,
 * then builds the AliyunPlayerActivity that call started. Tests click the screen-mode and back
 * buttons and check which control view is visible, the player's screen mode and the requested
 * orientation. open builds the player from the captured Intent, and find picks the control views
 * out of the player view's direct children by class. One test starts in portrait, goes full screen
 * and back, then leaves; the other starts landscape, where back from full screen closes the page.
 */
package com.orange.note.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aliyun.vodplayerview.constants.AliyunPlayer;
import com.aliyun.vodplayerview.constants.AliyunPlayerActivity;
import com.aliyun.vodplayerview.view.control.FullControlView;
import com.aliyun.vodplayerview.view.control.SmallControlView;
import com.aliyun.vodplayerview.widget.AliyunScreenMode;
import com.orange.note.AppTest;
import com.orange.note.push.MiPushActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The page's playVideo action calls AliyunPlayer.player: the player page opens with the video's
 * title, goes full screen from its button, and back returns to the small player, then leaves.
 */
public class VideoPlayerTest extends AppTest {

    /**
     * The flag goes to AliyunPlayer.player together with the url, title and cover; true opens the
     * player in full screen.
     */
    private AliyunPlayerActivity open(boolean landscape) {
        MiPushActivity page = Robolectric.buildActivity(MiPushActivity.class).setup().get();
        AliyunPlayer.player(page, "https://video.example/lesson1.mp4", "第一课 有理数", "https://video.example/c.png", landscape);
        // Robolectric does not launch started activities, so the Intent is taken from the page and
        // the player is built from it.
        Intent started = shadowOf(page).getNextStartedActivity();
        AliyunPlayerActivity player = Robolectric.buildActivity(AliyunPlayerActivity.class, started).setup().get();
        idle();
        return player;
    }

    /**
     * Searches only root's direct children and returns the first of the given class; if none is
     * found it throws an AssertionError naming the class.
     */
    private static <T extends View> T find(ViewGroup root, Class<T> type) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (type.isInstance(child)) return type.cast(child);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void videoOpensGoesFullScreenAndBack() throws Exception {
        AliyunPlayerActivity player = open(false);
        SmallControlView small = find(player.getPlayerView(), SmallControlView.class);
        FullControlView full = find(player.getPlayerView(), FullControlView.class);
        assertEquals("https://video.example/lesson1.mp4", player.getPlayerView().getUrl());
        assertEquals(View.VISIBLE, small.getVisibility());
        assertEquals(View.GONE, full.getVisibility());
        assertEquals("第一课 有理数", ((TextView) small.findViewById(com.aliyun.vodplayer.R.id.alivc_title_title)).getText().toString());

        // In portrait the screen-mode button switches to Full, hides the small controls and asks
        // for sensor landscape.
        small.findViewById(com.aliyun.vodplayer.R.id.alivc_screen_mode).performClick();
        assertEquals(AliyunScreenMode.Full, player.getPlayerView().getScreenMode());
        assertEquals(View.VISIBLE, full.getVisibility());
        assertEquals(View.GONE, small.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, player.getRequestedOrientation());
        assertEquals("第一课 有理数", ((TextView) full.findViewById(com.aliyun.vodplayer.R.id.alivc_title_title)).getText().toString());
        capture(player, "video-full");

        // Back in full screen returns to Small and portrait rather than closing; a later
        // onBackPressed then finishes the page.
        full.findViewById(com.aliyun.vodplayer.R.id.alivc_title_back).performClick();
        assertEquals(AliyunScreenMode.Small, player.getPlayerView().getScreenMode());
        assertEquals(View.VISIBLE, small.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
        player.onBackPressed();
        assertTrue(player.isFinishing());
    }

    @Test
    public void landscapeVideoStaysFullScreenUntilItCloses() throws Exception {
        AliyunPlayerActivity player = open(true);
        FullControlView full = find(player.getPlayerView(), FullControlView.class);
        assertEquals(View.VISIBLE, full.getVisibility());
        // A landscape video stays in Full when the screen-mode button is pressed.
        full.findViewById(com.aliyun.vodplayer.R.id.alivc_screen_mode).performClick();
        assertEquals(AliyunScreenMode.Full, player.getPlayerView().getScreenMode());
        // In this mode back from full screen closes the page instead of returning to the small
        // player.
        full.findViewById(com.aliyun.vodplayer.R.id.alivc_title_back).performClick();
        assertTrue(player.isFinishing());
    }
}
