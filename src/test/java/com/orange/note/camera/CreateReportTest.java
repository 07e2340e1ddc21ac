/*
 * Tests the report form, opened through an ARouter route built with a message id, a type and a
 * student list. openForm passes that route to TagEditTest.open. list lays a RecyclerView out at
 * 1000 by 1000 so its rows exist as children to read and click. The main test waits for the
 * subject rows and the hint, picks a time and a subject, confirms, and then decodes the data JSON
 * the form sends to the chat screen. The other tests leave out students, a time or a subject and
 * check the toast and that the form stays open.
 */
package com.orange.note.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSONObject;
import com.orange.note.AppTest;
import com.orange.note.camera.http.model.SelectStudentModel;
import com.orange.note.camera.ui.activity.XiaochengCreateReportActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * The AI assistant's report form (/camera/xiaocheng_create_report, opened by the server-driven
 * action "ai.problem.report.generate"): chosen students, a time range and subjects go back to the
 * assistant's chat.
 */
public class CreateReportTest extends AppTest {

    /**
     * students may be null; emptyStudentChoiceIsRefused opens the form that way.
     */
    private XiaochengCreateReportActivity openForm(ArrayList<SelectStudentModel> students) {
        return TagEditTest.open(XiaochengCreateReportActivity.class, ARouter.getInstance()
            .build("/camera/xiaocheng_create_report").withString("messageId", "m1").withString("type", "1")
            .withParcelableArrayList("studentList", students));
    }

    private static RecyclerView list(Activity a, int id) {
        RecyclerView view = a.findViewById(id);
        // RecyclerView creates its child views only during layout, so it is measured and then laid
        // out at a fixed 1000 by 1000; without this getChildCount would be 0.
        view.measure(0, 0);
        view.layout(0, 0, 1000, 1000);
        return view;
    }

    @Test
    public void reportIsCreatedForChosenStudentsAndDates() throws Exception {
        ArrayList<SelectStudentModel> students = new ArrayList<>();
        students.add(new SelectStudentModel("s1", "张三", "c1", "二班"));
        students.add(new SelectStudentModel("s2", "李四", "c1", "二班"));
        XiaochengCreateReportActivity form = openForm(students);
        // Both subject rows and the hint text depend on the subject list answer, so the test waits
        // for both together.
        TagEditTest.await(() -> list(form, R.id.rv_subject).getChildCount() == 2
            && "试试说：帮我生成三年级二班近一周的数学错题报告".equals(((TextView) form.findViewById(R.id.tv_msg)).getText().toString()));
        // The summary names the first student and the count, and the button shows one report per
        // student: 2 here.
        assertEquals("张三等2名同学", ((TextView) form.findViewById(R.id.tv_choose_student_detail)).getText().toString());
        assertEquals("生成报告（2份）", ((TextView) form.findViewById(R.id.iv_confirm)).getText().toString());
        assertTrue(TagEditTest.sent("/teacher-app/api/common/subject/list/V2") != null);

        RecyclerView times = list(form, R.id.rv_time);
        assertEquals(5, times.getChildCount());
        // Picks the first time option and the first subject, which become time and subjectList in
        // the sent data.
        click(times.getChildAt(0));
        click(list(form, R.id.rv_subject).getChildAt(0));
        capture(form.getWindow().getDecorView(), "camera-xiaocheng-create-report");
        click(form.findViewById(R.id.iv_confirm));

        assertTrue(form.isFinishing());
        // A one-element array lets the lambda keep the Intent it finds.
        Intent[] chat = new Intent[1];
        TagEditTest.await(() -> {
            // Each call removes the next started Intent; ones without a data extra are skipped, so
            // polling goes on until the chat Intent appears.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getStringExtra("data") != null) {
                chat[0] = next;
            }
            return chat[0] != null;
        });
        assertEquals("FINISH_REPORT_GENERATE", chat[0].getAction());
        assertEquals(com.orange.note.home.ui.activity.XiaoChengActivity.class.getName(), chat[0].getComponent().getClassName());
        JSONObject data = JSONObject.parseObject(chat[0].getStringExtra("data"));
        assertEquals("m1", data.getString("messageId"));
        assertEquals(2, data.getJSONArray("studentList").size());
        // Students keep their order, so s2 is second.
        assertEquals("s2", data.getJSONArray("studentList").getJSONObject(1).getString("studentId"));
        assertEquals("数学", data.getJSONArray("subjectList").getJSONObject(0).getString("subjectName"));
        // time is two yyyy-MM-dd dates joined by a comma; it is checked by pattern because the
        // dates depend on the day the test runs.
        assertTrue(data.getString("time").matches("\\d{4}-\\d\\d-\\d\\d,\\d{4}-\\d\\d-\\d\\d"));
        assertEquals(0, data.getJSONArray("keyProblems").size());
    }

    @Test
    public void emptyStudentChoiceIsRefused() throws Exception {
        XiaochengCreateReportActivity form = openForm(null);
        TagEditTest.await(() -> list(form, R.id.rv_subject).getChildCount() == 2);
        // A time and a subject are picked, so the missing students are the only reason to refuse.
        click(list(form, R.id.rv_time).getChildAt(1));
        click(list(form, R.id.rv_subject).getChildAt(0));
        click(form.findViewById(R.id.iv_confirm));
        assertEquals("请选择学生", TagEditTest.lastToast());
        assertFalse(form.isFinishing());
    }

    @Test
    public void timeAndSubjectAreRequired() throws Exception {
        ArrayList<SelectStudentModel> one = new ArrayList<>();
        one.add(new SelectStudentModel("s1", "张三", "c1", "二班"));
        XiaochengCreateReportActivity form = openForm(one);
        TagEditTest.await(() -> list(form, R.id.rv_subject).getChildCount() == 2);
        // With nothing picked the time check fires first; once a time is chosen, the subject check
        // fires next.
        click(form.findViewById(R.id.iv_confirm));
        assertEquals("请选择统计时间", TagEditTest.lastToast());
        click(list(form, R.id.rv_time).getChildAt(2));
        click(form.findViewById(R.id.iv_confirm));
        assertEquals("请选择科目", TagEditTest.lastToast());
        assertFalse(form.isFinishing());
    }
}
