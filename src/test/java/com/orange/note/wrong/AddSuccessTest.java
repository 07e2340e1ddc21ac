package com.orange.note.wrong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.orange.note.AppTest;
import com.orange.note.common.event.StudentIdentity;
import com.orange.note.home.R;
import com.orange.note.home.ui.activity.AddSuccessActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The add-success page. The server-driven action "add.success" routes to /home/add_success; the
 * page is started with the Intent ARouter builds for that route (no extras, as the action sends none).
 */
public class AddSuccessTest extends AppTest {

    private AddSuccessActivity open(Intent intent) {
        AddSuccessActivity a = Robolectric.buildActivity(AddSuccessActivity.class, intent).setup().get();
        idle();
        return a;
    }

    @After
    public void clearSticky() {
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Test
    public void continueOpensTheCameraAndLeaves() throws Exception {
        AddSuccessActivity a = open(new Intent(RuntimeEnvironment.getApplication(), AddSuccessActivity.class));
        capture(a, "add-success");
        click(a.findViewById(R.id.tv_continue));
        // the camera is opened by its path, /camera/camera
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(com.orange.note.camera.ui.activity.CameraActivity.class.getName(), started[0].getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void watchGoesHomeWithTheStudentKept() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddSuccessActivity.class)
            .putExtra("studentId", "31").putExtra("subjectId", "2").putExtra("classId", "804");
        AddSuccessActivity a = open(intent);
        click(a.findViewById(R.id.tv_watch));
        routedTo(com.orange.note.home.ui.activity.HomeActivity.class);
        StudentIdentity id = EventBus.getDefault().getStickyEvent(StudentIdentity.class);
        assertEquals("31", id.getStudentId());
        assertEquals("804", id.getClassId());
        // an extra that was not sent keeps its empty default
        assertEquals("", id.getGradeId());
    }
}
