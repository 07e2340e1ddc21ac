/*
 * Tests the single-picture matching screen end to end. The picture is routed in with talkback
 * rounds and a student list that may be empty, and each test files it and expects the add-success
 * page. Filing the matched question sends its question id with the students. With no students, the
 * screen first asks for them through SelectStudentActivity. Choosing the original-picture tab
 * instead sends the edited answer and picture urls and no question id. Results from the other
 * screens are handed back through receiveResult, and submitted reads the request body once the
 * backend has recorded it.
 */
package com.orange.note.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.orange.note.camera.http.model.SelectStudentModel;

import com.alibaba.android.arouter.launcher.ARouter;
import com.orange.note.AppTest;
import com.orange.note.camera.picture.PhotoUrls;
import com.orange.note.camera.ui.activity.XiaochengAddSuccessActivity;
import com.orange.note.camera.ui.activity.SelectStudentActivity;
import com.orange.note.camera.ui.activity.XiaochengMatchEditActivity;
import com.orange.note.camera.ui.activity.XiaochengSingleMatchActivity;
import com.orange.note.common.AppSettings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The AI assistant's matching of one whole picture (/camera/xiaocheng_single_match and its page
 * /camera/xiaocheng_single_match_fragment): the matched question is filed for the chosen
 * students, or the original picture is filed with pictures and answer edited on the match-edit
 * screen; then the add-success page opens.
 */
@SuppressWarnings("unchecked")
public class XiaochengSingleMatchTest extends AppTest {

    private XiaochengSingleMatchActivity openSingle() throws Exception {
        // Defaults to the single student from XiaochengMatchTest.
        return openSingle(XiaochengMatchTest.students());
    }

    private XiaochengSingleMatchActivity openSingle(ArrayList<SelectStudentModel> students) throws Exception {
        AppSettings.putString("schoolYearId", "2026");
        // A login token is stored alongside the school year before the screen starts, and the
        // first test expects the year to reappear in the submitted body.
        AppSettings.putString(AppSettings.LOGIN_TOKEN, "token=stub-13800000000");
        XiaochengSingleMatchActivity screen = TagEditTest.open(XiaochengSingleMatchActivity.class, ARouter.getInstance()
            .build("/camera/xiaocheng_single_match")
            .withString("filePath", XiaochengMatchTest.page("xc-single.jpg"))
            .withString("talkbackRounds", "5")
            .withParcelableArrayList("studentList", students));
        View frame = screen.findViewById(R.id.frame);
        // The screen is ready once the frame shows both the first match label and the AI
        // recognition tab.
        waitUntil(() -> XiaochengMatchTest.hasText(frame, "匹配1") && XiaochengMatchTest.hasText(frame, "AI识别"));
        return screen;
    }

    private Intent addSuccessPage() throws InterruptedException {
        // Same draining loop as in XiaochengMatchTest: started activities are consumed until the
        // add-success intent appears.
        Intent[] success = new Intent[1];
        waitUntil(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && XiaochengAddSuccessActivity.class.getName().equals(next.getComponent().getClassName())) {
                success[0] = next;
            }
            return success[0] != null;
        });
        return success[0];
    }

    private String submitted() throws InterruptedException {
        String path = "/teacher-app/api/problem/student/collect/pre/submit";
        // Waits until at least one pre-submit request is recorded, then returns the body of the
        // last one.
        waitUntil(() -> backend.requests().stream().anyMatch(r -> r.path().equals(path)));
        return TagEditTest.sent(path).body();
    }

    @Test
    public void matchedQuestionIsFiledForTheChosenStudents() throws Exception {
        XiaochengSingleMatchActivity screen = openSingle();
        capture(screen, "camera-xiaocheng-single-match");

        // With students already chosen, confirm files straight away.
        click(screen.findViewById(R.id.tv_confirm_fake));
        String body = submitted();
        assertTrue(body, body.contains("\"questionId\":\"7101\"") && body.contains("\"studentIdList\":[\"s1\"]")
            && body.contains("\"schoolYearId\":\"2026\""));
        Intent success = addSuccessPage();
        // A single filed picture yields one problem id, and the rounds arrive as the string 5
        // given on the route.
        assertEquals(List.of(9001), success.getIntegerArrayListExtra("problemIdList"));
        assertEquals("5", success.getStringExtra("talkbackRounds"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withNoStudentsTheyAreAskedForBeforeFiling() throws Exception {
        XiaochengSingleMatchActivity screen = openSingle(new ArrayList<>());

        click(screen.findViewById(R.id.tv_confirm_fake));
        // With an empty list, confirm opens the student picker for a result instead of filing,
        // passing -1 as maxSelectCount.
        Intent choose = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(SelectStudentActivity.class.getName(), choose.getComponent().getClassName());
        assertEquals(-1, choose.getIntExtra("maxSelectCount", 0));
        // Nothing is filed while the picker is open.
        assertTrue(backend.requests().stream().noneMatch(r -> r.path().endsWith("/collect/pre/submit")));

        ArrayList<SelectStudentModel> chosen = new ArrayList<>(List.of(new SelectStudentModel("s2", "李四", "c1", "二班")));
        // The picker's answer comes back as a RESULT_OK intent carrying s2. The screen shows the
        // chosen name and then files for that student without another click.
        shadowOf(screen).receiveResult(choose, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("studentList", chosen));
        assertEquals("李四", ((TextView) screen.findViewById(R.id.tv_choose_student)).getText().toString());
        String body = submitted();
        assertTrue(body, body.contains("\"studentIdList\":[\"s2\"]"));
        assertEquals(List.of(9001), addSuccessPage().getIntegerArrayListExtra("problemIdList"));
    }

    @Test
    public void originalPictureIsEditedThenFiled() throws Exception {
        XiaochengSingleMatchActivity screen = openSingle();
        View frame = screen.findViewById(R.id.frame);
        // The original-picture tab is found by its text, and the click goes to that text view's
        // parent.
        ArrayList<View> tab = new ArrayList<>();
        frame.findViewsWithText(tab, "原图", View.FIND_VIEWS_WITH_TEXT);
        click((View) tab.get(0).getParent());

        // The edit button starts XiaochengMatchEditActivity for a result, with the picture urls as
        // a serializable PhotoUrls.
        click(frame.findViewById(R.id.iv_edit));
        Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(XiaochengMatchEditActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18080/files/q1.jpg", ((PhotoUrls) started.getSerializableExtra("bitmapUrl")).getCardUrl0());

        // The edit screen is built from the very intent the match screen started, so it sees the
        // same urls.
        XiaochengMatchEditActivity edit = Robolectric.buildActivity(XiaochengMatchEditActivity.class, started).setup().get();
        idle();
        ((EditText) edit.findViewById(R.id.answer_detail).findViewById(R.id.edit_text)).setText("x=2");
        // The title bar's menu saves the answer and sets RESULT_OK. That result intent is then fed
        // back to the match screen as the edit screen's return.
        click(edit.getTitleBar().getMenuLayout());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        shadowOf(screen).receiveResult(started, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        idle();

        click(screen.findViewById(R.id.tv_confirm_fake));
        String body = submitted();
        // Filing the original picture carries the typed answer and the picture url list, and must
        // not carry the matched question id.
        assertTrue(body, body.contains("\"studentAnswerText\":\"x=2\"")
            && body.contains("\"originalUrl\":[") && body.contains("q1.jpg")
            && !body.contains("7101"));
        assertEquals(List.of(9001), addSuccessPage().getIntegerArrayListExtra("problemIdList"));
    }
}
