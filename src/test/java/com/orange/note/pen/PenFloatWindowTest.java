package com.orange.note.pen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;

import com.orange.note.AppTest;
import com.orange.note.common.action.PenManager;
import com.orange.note.common.floatwindow.FloatWindowManager;
import com.orange.note.home.R;
import com.orange.note.home.widget.PenFloatWindow;
import com.orange.note.home.tts.MediaPlayManager;
import com.orange.note.home.ui.activity.HomeActivity;
import com.orange.note.stub.pen.TqlStandInPen;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.lang.reflect.Field;

/**
 * The home page's pen float window: a pen connecting shows the pen in it and the app says so, a
 * pen disconnecting turns it back into "add a pen" and the app says that too.
 */
public class PenFloatWindowTest extends AppTest {

    /** What the app's speaker last said (the TTS engine picked when the app started). */
    private static String spoken() throws ReflectiveOperationException {
        Field engine = MediaPlayManager.INSTANCE.getTtsPlayer().getClass().getDeclaredField("engine");
        engine.setAccessible(true);
        TextToSpeech tts = (TextToSpeech) engine.get(MediaPlayManager.INSTANCE.getTtsPlayer());
        return tts == null ? null : shadowOf(tts).getLastSpokenText();
    }

    @Test
    public void connectingAPenShowsItInTheFloatWindowAndSpeaks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        // the phone's speech engine (picked by the app at start) reports it is ready
        waitUntil(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null);
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        Field current = MediaPlayManager.class.getDeclaredField("current");
        current.setAccessible(true);
        waitUntil(() -> {
            try {
                return current.get(null) != null;
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
        // the server's offline-download progress poll is not under test here
        PenFloatWindow.Companion.getInstance().stopPolling();
        View window = FloatWindowManager.INSTANCE.getBuilder().getView();
        assertTrue(FloatWindowManager.INSTANCE.getFloatWindow().isShowing());
        assertNotNull(window.getParent());
        View pen = window.findViewById(R.id.pen_view);
        TextView tips = window.findViewById(R.id.tv_tips);
        assertEquals(View.VISIBLE, tips.getVisibility());

        TqlStandInPen stand = new TqlStandInPen("C0:20:00:00:00:51", "TQL-Q01");
        stand.switchOn();
        PenManager.getInstance().connectPen(app, stand.address, true, BasePenDriver.PenType.TQL);
        waitUntil(() -> pen.getVisibility() == View.VISIBLE);
        assertTrue(PenManager.getInstance().isConnected());
        assertEquals(View.GONE, tips.getVisibility());
        assertEquals("智慧笔已连接成功", spoken());

        PenManager.getInstance().disconnectPen(app);
        waitUntil(() -> tips.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, pen.getVisibility());
        assertEquals("添加\n智慧笔", tips.getText().toString());
        assertEquals("智慧笔断开提示", spoken());
    }
}
