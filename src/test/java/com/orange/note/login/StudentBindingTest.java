/*
 * Drives three student screens in the order a teacher meets them: the request list, the accept
 * screen and the edit screen. The accept screen is opened with the studentId and studentName
 * extras the list routes with. Requests are found by their service parameter, which is S followed
 * by a short action name. Rows are read from a RecyclerView laid out by hand, and class choices
 * from TagFlowLayout positions.
 */
package com.orange.note.login;

import static com.orange.note.login.LoginTest.lastToast;
import static com.orange.note.login.LoginTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.orange.note.AppTest;
import com.orange.note.home.R;
import com.orange.note.home.ui.activity.BindStudentActivity;
import com.orange.note.home.ui.activity.ModifyStudentInfoActivity;
import com.orange.note.home.ui.activity.StudentInfoActivity;
import com.orange.note.stub.backend.BackendServer;
import com.zhy.view.flowlayout.TagFlowLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Parents' requests to bind a student (/home/bind_student), accepting one with the student's name,
 * classes and tags (/home/student_info), and editing or unbinding a bound student
 * (/home/student_info_modify). The routes are in the home group, not in yet: the screens are
 * started with the Intent the route builds.
 */
public class StudentBindingTest extends AppTest {

    /**
     * Common prefix of every service name that sent() and the put key build on.
     */
    private static final String S = "com.orange.note.teacher.manager.";

    /**
     * Scans all recorded requests and keeps the last one whose service parameter is S plus
     * service, so a repeated call is seen with its latest parameters; returns null when there is
     * none.
     */
    private static BackendServer.Recorded sent(String service) {
        BackendServer.Recorded found = null;
        for (BackendServer.Recorded r : backend.requests()) {
            if ((S + service).equals(r.params().get("service"))) found = r;
        }
        return found;
    }

    @Test
    public void parentsRequestIsAcceptedWithNameAndClasses() throws Exception {
        BindStudentActivity list = Robolectric.buildActivity(BindStudentActivity.class,
            new Intent(RuntimeEnvironment.getApplication(), BindStudentActivity.class)).setup().get();
        RecyclerView rows = list.findViewById(R.id.bind_student_list);
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        // A RecyclerView creates row views only during layout, so without these two calls
        // getChildAt would return null. measure(0, 0) passes unspecified measure specs.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        TextView invite = rows.getChildAt(0).findViewById(R.id.tv_invite_text);
        assertEquals("小明的家长申请绑定", invite.getText().toString());
        // refusing the second request takes its row away
        click(rows.getChildAt(1).findViewById(R.id.refuse));
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        // The two rows carry invitation ids 301 and 302. Refusing row 1 sends 302 and leaves one
        // row, and agreeing on that row routes with studentId 301.
        assertEquals("302", sent("reject.invitation").params().get("invitationId"));
        click(rows.getChildAt(0).findViewById(R.id.agree));
        Intent routed = routedTo(StudentInfoActivity.class);
        assertEquals(301, routed.getIntExtra("studentId", 0));
        assertEquals("小明", routed.getStringExtra("studentName"));

        StudentInfoActivity info = Robolectric.buildActivity(StudentInfoActivity.class, routed).setup().get();
        TagFlowLayout classes = info.findViewById(R.id.class_tags);
        // the student's classes, the class the server marks checked, and the trailing "add" entry
        waitFor(() -> classes.getChildCount() == 3);
        // getSelectedList holds tag positions: [0] is the class the server checked. Clicking
        // position 1 adds the second class, so the accept request carries classIds 11,12.
        assertEquals("[0]", classes.getSelectedList().toString());
        click(classes.getChildAt(1));
        click(info.findViewById(R.id.agree_invite));
        waitFor(info::isFinishing);
        assertEquals("成功绑定该学生", lastToast());
        BackendServer.Recorded accept = sent("accept.invitation");
        assertEquals("301", accept.params().get("invitationId"));
        assertEquals("小明", accept.params().get("studentName"));
        assertEquals("11,12", accept.params().get("classIds"));
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
    }

    @Test
    public void acceptingNeedsAClass() throws Exception {
        // The put key joins the endpoint path and the service name with #. Here query.studentinfo
        // is answered with one class and none checked, giving two tags: that class and the add
        // entry. Accepting is then refused with a toast, and no accept request is recorded.
        backend.put("/api/getJsonResult.do#" + S + "query.studentinfo",
            "{\"studentName\":\"小明\",\"classList\":[{\"classId\":11,\"className\":\"七年级1班\"}],\"tagList\":[]}");
        StudentInfoActivity info = Robolectric.buildActivity(StudentInfoActivity.class,
            new Intent(RuntimeEnvironment.getApplication(), StudentInfoActivity.class)
                .putExtra("studentId", 301).putExtra("studentName", "小明")).setup().get();
        TagFlowLayout classes = info.findViewById(R.id.class_tags);
        waitFor(() -> classes.getChildCount() == 2);
        click(info.findViewById(R.id.agree_invite));
        assertEquals("请输入选择学生班级", lastToast());
        assertEquals(null, sent("accept.invitation"));
    }

    @Test
    public void boundStudentIsEditedAndUnbound() throws Exception {
        List<Object> bus = new ArrayList<>();
        onBus(bus);
        ModifyStudentInfoActivity edit = Robolectric.buildActivity(ModifyStudentInfoActivity.class,
            new Intent(RuntimeEnvironment.getApplication(), ModifyStudentInfoActivity.class).putExtra("studentId", 301)).setup().get();
        // student_name wraps an inner edit field. The wait lasts until the name loaded from the
        // backend appears, and only then is it changed.
        EditText name = edit.findViewById(R.id.student_name).findViewById(R.id.edit);
        waitFor(() -> "小明".equals(name.getText().toString()));
        name.setText("王小明");
        click(edit.findViewById(R.id.confirm));
        waitFor(edit::isFinishing);
        assertEquals("修改成功", lastToast());
        BackendServer.Recorded save = sent("save.studentinfo");
        assertEquals("王小明", save.params().get("studentName"));
        assertEquals("11", save.params().get("classIds"));
        // After saving, the newest item in the bus list is an Intent with action
        // MODIFY_STUDENT_INFO and operatorType 0.
        Intent changed = (Intent) bus.get(bus.size() - 1);
        assertEquals("MODIFY_STUDENT_INFO", changed.getAction());
        assertEquals(0, changed.getIntExtra("operatorType", -1));

        // Unbinding uses a new screen for the same student. Its title bar menu reads 解除绑定, and
        // onMenuClick opens an AlertDialog whose positive button sends unbind.student with
        // studentId 301.
        ModifyStudentInfoActivity unbind = Robolectric.buildActivity(ModifyStudentInfoActivity.class,
            new Intent(RuntimeEnvironment.getApplication(), ModifyStudentInfoActivity.class).putExtra("studentId", 301)).setup().get();
        idle();
        assertEquals("解除绑定", unbind.getTitleBar().getMenuTV().getText().toString());
        unbind.onMenuClick();
        androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(unbind::isFinishing);
        assertEquals("解绑成功", lastToast());
        assertEquals("301", sent("unbind.student").params().get("studentId"));
    }
}
