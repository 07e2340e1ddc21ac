/*
 * Opens the add-success page through its ARouter route, with a rounds string, one student and two
 * problem ids as extras, and checks its title. It then taps continue and expects the page to
 * finish and to start the chat screen with the action ACTION_ADD_PROBLEM_FINISH, carrying the same
 * three extras back unchanged.
 */
package com.orange.note.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.android.arouter.launcher.ARouter;
import com.orange.note.AppTest;
import com.orange.note.camera.http.model.SelectStudentModel;
import com.orange.note.camera.ui.activity.XiaochengAddSuccessActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The AI assistant's add-success page (/camera/xiaocheng_add_success): back to the chat with the
 * filed problems and students.
 */
public class AddSuccessTest extends AppTest {

    @Test
    public void addSuccessReturnsToTheChatWithTheFiledProblems() throws Exception {
        ArrayList<SelectStudentModel> students = new ArrayList<>();
        students.add(new SelectStudentModel("s1", "张三", "c1", "二班"));
        XiaochengAddSuccessActivity page = TagEditTest.open(XiaochengAddSuccessActivity.class, ARouter.getInstance()
            .build("/camera/xiaocheng_add_success").withString("talkbackRounds", "3")
            .withParcelableArrayList("studentList", students)
            .withIntegerArrayList("problemIdList", new ArrayList<>(Arrays.asList(11, 12))));
        assertEquals("录题成功", page.getTitleBar().getTitleTV().getText().toString());
        capture(page.getWindow().getDecorView(), "camera-xiaocheng-add-success");

        click(page.findViewById(R.id.tv_continue));
        assertTrue(page.isFinishing());
        Intent[] chat = new Intent[1];
        // Each started Intent is taken off Robolectric's queue as it is read, and only one with
        // the finish action is kept, so other starts in between are passed over. The loop ends
        // once the finish Intent has been seen.
        TagEditTest.await(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && "ACTION_ADD_PROBLEM_FINISH".equals(next.getAction())) {
                chat[0] = next;
            }
            return chat[0] != null;
        });
        assertEquals(com.orange.note.home.ui.activity.XiaoChengActivity.class.getName(), chat[0].getComponent().getClassName());
        assertEquals("3", chat[0].getStringExtra("talkbackRounds"));
        // The ids go in as 11 and 12 and must come back as an equal list, in the same order.
        assertEquals(Arrays.asList(11, 12), chat[0].getIntegerArrayListExtra("problemIdList"));
        ArrayList<SelectStudentModel> back = chat[0].getParcelableArrayListExtra("studentList");
        assertEquals("张三", back.get(0).studentName);
    }
}
