/*
 * Exercises the profile screens by routing with ARouter and then building whatever activity that
 * navigation queued. After a route or a tap, next polls the shadow of the source activity and then
 * the application's shadow for the started Intent, builds that class with Robolectric and returns
 * it. Requests are read back from the recorded backend by their service parameter on one shared
 * JSON endpoint, keeping the latest match. Each test checks the screen's reaction to bad input,
 * then what was sent and stored after good input.
 */
package com.orange.note.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.orange.note.AppTest;
import com.orange.note.common.AppSettings;
import com.orange.note.common.BaseApp;
import com.orange.note.stub.backend.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * The teacher's profile (route group mine): what it shows, and the name, subject and feedback
 * screens it leads to.
 */
public class MineTest extends AppTest {

    /**
     * Every profile call posts to this one path and is told apart only by its service parameter,
     * which sent filters on.
     */
    private static final String SERVICE = "/api/getJsonResult.do";

    /**
     * Delegates to the inherited waitUntil under the name the tests here use.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        waitUntil(done);
    }

    /** The text the app's toast shows (its own view, or the plain text of a system toast). */
    private static String lastToast() {
        // Each step tolerates null: with no toast, no custom view or no tv_text inside it, the
        // lookup falls back to Robolectric's text of the latest toast.
        Toast toast = ShadowToast.getLatestToast();
        View view = toast == null ? null : toast.getView();
        TextView text = view == null ? null : view.findViewById(com.orange.note.common.R.id.tv_text);
        return text != null ? text.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** The activity that the last navigation (a route or a tap) asked for, started. */
    private static Activity next(Activity from) throws Exception {
        Intent started = null;
        // Up to 40 rounds of 50 ms, about two seconds. Each round drains the main looper, checks
        // the source activity first and the application second, since a start made without an
        // activity context lands on the application.
        for (int i = 0; i < 40 && started == null; i++) { // ARouter may hand on from a pool thread
            Thread.sleep(50);
            idle();
            started = from != null ? shadowOf(from).getNextStartedActivity() : null;
            if (started == null) {
                started = shadowOf(BaseApp.getInstance()).getNextStartedActivity();
            }
        }
        // Null here means no activity was started within the wait.
        assertNotNull(started);
        // The component names the target class, so the test builds exactly the activity asked for,
        // with that Intent and its extras.
        Class<? extends Activity> type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, started).setup().get();
        idle();
        return activity;
    }

    private static Activity route(String path) throws Exception {
        // navigation() is given no context, so the start is looked for on the application only.
        ARouter.getInstance().build(path).navigation();
        return next(null);
    }

    private static String rightText(Activity activity, int id) {
        // Each profile row is a compound view: its value sits in the nested right_text view and
        // its label in text.
        return ((TextView) activity.findViewById(id).findViewById(com.orange.note.common.R.id.right_text)).getText().toString();
    }

    private static BackendServer.Recorded sent(String service) {
        // reduce keeps the last match, so after several edit calls the newest is checked; null
        // means that service was never called.
        return backend.requests().stream().filter(r -> r.path().equals(SERVICE) && service.equals(r.params().get("service")))
            .reduce((a, b) -> b).orElse(null);
    }

    private static Activity profile() throws Exception {
        Activity mine = route("/mine/mine");
        // Waiting for the name row to show the expected name makes sure the profile data is on
        // screen before a test taps its rows.
        waitFor(() -> "王老师".equals(rightText(mine, R.id.tv_name)));
        return mine;
    }

    @Test
    public void profileShowsNameSubjectAndVipDays() throws Exception {
        Activity mine = profile();
        assertEquals("王老师", rightText(mine, R.id.tv_name));
        assertEquals("数学", rightText(mine, R.id.tv_subject));
        assertEquals("剩余30天", rightText(mine, R.id.tv_vip));
        assertEquals("姓名", ((TextView) mine.findViewById(R.id.tv_name).findViewById(com.orange.note.common.R.id.text)).getText().toString());
        assertNotNull(sent("com.orange.note.teacher.query.userinfo"));
        capture(mine, "mine");
    }

    @Test
    public void changingTheName() throws Exception {
        Activity mine = profile();
        mine.findViewById(R.id.tv_name).performClick();
        Activity modify = next(mine);
        EditText name = modify.findViewById(R.id.et_name);
        assertEquals("王老师", name.getText().toString());

        name.setText("李老师!");
        modify.findViewById(R.id.tv_confirm).performClick();
        // The exclamation mark breaks the name rule, so a toast shows and no edit.info request is
        // recorded.
        assertEquals("姓名只能包含汉字、字母和数字", lastToast());
        assertEquals(null, sent("com.orange.note.teacher.edit.info"));

        name.setText("李老师");
        modify.findViewById(R.id.tv_confirm).performClick();
        waitFor(modify::isFinishing);
        assertTrue(modify.isFinishing());
        assertEquals("李老师", sent("com.orange.note.teacher.edit.info").params().get("teacherName"));
        assertEquals("李老师", AppSettings.getString(AppSettings.USERNAME));
    }

    @Test
    public void choosingTheSubject() throws Exception {
        Activity mine = profile();
        mine.findViewById(R.id.tv_subject).performClick();
        Activity choose = next(mine);
        RecyclerView list = choose.findViewById(R.id.rv_subject);
        assertEquals(2, list.getAdapter().getItemCount());
        View english = list.getChildAt(1);
        assertEquals("英语", ((TextView) english.findViewById(R.id.tv_subject)).getText().toString());
        // Tapping the second row, English, must send subjectId 3 and close the chooser.
        english.performClick();
        waitFor(choose::isFinishing);
        assertTrue(choose.isFinishing());
        assertEquals("3", sent("com.orange.note.teacher.edit.info").params().get("subjectId"));
    }

    @Test
    public void sendingFeedback() throws Exception {
        Activity feedback = route("/mine/feedback");
        feedback.findViewById(R.id.tv_submit).performClick();
        assertEquals("请输入反馈内容", lastToast());
        assertEquals(null, sent("com.orange.note.feedback"));

        ((EditText) feedback.findViewById(R.id.et_content)).setText("批改页面希望能放大图片");
        // The counter shows the entered length over a limit of 500; the sample text is 11
        // characters long.
        assertEquals("11/500", ((TextView) feedback.findViewById(R.id.tv_counts)).getText().toString());
        feedback.findViewById(R.id.tv_submit).performClick();
        waitFor(feedback::isFinishing);
        assertTrue(feedback.isFinishing());
        assertEquals("感谢您的反馈", lastToast());
        assertEquals("批改页面希望能放大图片", sent("com.orange.note.feedback").params().get("content"));
    }

    @Test
    public void loggingOutLeavesForTheSplash() throws Exception {
        // Logged-in state is seeded first so the test can see logout clear both the flag and the
        // token.
        AppSettings.putBoolean(AppSettings.IS_LOGIN, true);
        AppSettings.putString(AppSettings.LOGIN_TOKEN, "token-1");
        Activity mine = profile();
        mine.findViewById(R.id.tv_logout).performClick();
        idle();
        assertTrue(mine.isFinishing());
        assertEquals(false, AppSettings.getBoolean(AppSettings.IS_LOGIN));
        assertEquals(null, AppSettings.getString(AppSettings.LOGIN_TOKEN));
        routedTo(com.orange.note.home.ui.activity.SplashActivity.class);
    }

    @Test
    public void checkingTheAuthCodeSendsThePhoneAndTheCode() throws Exception {
        AppSettings.putString(AppSettings.MOBILE, "13800000000");
        Activity auth = route("/mine/auth_code");
        auth.findViewById(R.id.tv_submit).performClick();
        assertEquals("请输入验证码", lastToast());
        assertEquals(null, sent("com.orange.note.valid.authCode"));

        ((EditText) auth.findViewById(R.id.et_code)).setText("1234");
        auth.findViewById(R.id.tv_submit).performClick();
        waitFor(auth::isFinishing);
        // Success ends the screen with RESULT_OK, and the request pairs the stored mobile with the
        // typed code.
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
        BackendServer.Recorded request = sent("com.orange.note.valid.authCode");
        assertEquals("13800000000", request.params().get("mobile"));
        assertEquals("1234", request.params().get("authCode"));
    }
}
