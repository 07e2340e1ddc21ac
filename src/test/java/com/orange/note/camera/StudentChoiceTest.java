/*
 * Covers the student picker and the report form that opens it, against a stub grade-class tree.
 * treeWithStudents, list and row are shared helpers that ProblemStudentTest also calls; list
 * forces a layout so rows exist without a window. The tests check that search narrows the tree and
 * that saving returns the chosen student, that saving with none is refused, and that the report
 * form sends nothing until students are chosen.
 */
package com.orange.note.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.orange.note.AppTest;
import com.orange.note.common.AppSettings;
import com.orange.note.camera.http.model.SelectStudentModel;
import com.orange.note.camera.ui.activity.CreateReportActivity;
import com.orange.note.camera.ui.activity.SelectStudentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * Choosing students from the grade-class tree (/camera/select_student, with search) and the report
 * settings form that uses it (/camera/create_report).
 */
public class StudentChoiceTest extends AppTest {

    /** The tree the server answers when students are asked for (withStudent=true). */
    static void treeWithStudents() {
        AppSettings.putString("schoolYearId", "2024");
        // Grade 7 holds class 11 (s1, s2) and class 12 (s3); students are the leaves under their
        // classes.
        backend.put("/teacher-app/api/common/grade/class/tree", "[{\"label\":\"七年级\",\"value\":\"7\",\"children\":["
            + "{\"label\":\"七年级1班\",\"value\":\"11\",\"children\":[{\"label\":\"张三\",\"value\":\"s1\"},{\"label\":\"李四\",\"value\":\"s2\"}]},"
            + "{\"label\":\"七年级2班\",\"value\":\"12\",\"children\":[{\"label\":\"王五\",\"value\":\"s3\"}]}]}]");
    }

    static RecyclerView list(Activity a, int id) {
        RecyclerView view = a.findViewById(id);
        // A zero spec is UNSPECIFIED with size 0; the fixed layout then makes the RecyclerView
        // bind its rows.
        view.measure(0, 0);
        view.layout(0, 0, 1000, 2000);
        return view;
    }

    static String row(RecyclerView list, int i) {
        // i is a child index, which matches the adapter position while the list is unscrolled.
        return ((TextView) list.getChildAt(i).findViewById(R.id.tv_text)).getText().toString();
    }

    private SelectStudentActivity openPicker() throws Exception {
        treeWithStudents();
        SelectStudentActivity picker = Robolectric.buildActivity(SelectStudentActivity.class,
            new Intent(RuntimeEnvironment.getApplication(), SelectStudentActivity.class)).setup().get();
        // Any child at all means the tree request has answered.
        TagEditTest.await(() -> list(picker, R.id.recyclerView).getChildCount() > 0);
        return picker;
    }

    @Test
    public void studentsAreChosenFromTheTreeWithSearch() throws Exception {
        SelectStudentActivity picker = openPicker();
        RecyclerView tree = list(picker, R.id.recyclerView);
        assertEquals("七年级", row(tree, 0));
        assertEquals("true", TagEditTest.sent("/teacher-app/api/common/grade/class/tree").params().get("withStudent"));

        ((EditText) picker.findViewById(R.id.et_search)).setText("李");
        // Searching 李 leaves the grade, class 11 and its student s2.
        TagEditTest.await(() -> list(picker, R.id.recyclerView).getChildCount() == 3);
        tree = list(picker, R.id.recyclerView);
        assertEquals("七年级1班", row(tree, 1));
        assertEquals("李四", row(tree, 2));
        capture(picker.getWindow().getDecorView(), "camera-select-student");
        click(tree.getChildAt(2));
        assertTrue(picker.findViewById(R.id.tv_save).isEnabled());
        click(picker.findViewById(R.id.tv_save));

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        ArrayList<SelectStudentModel> chosen = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("studentList");
        assertEquals(1, chosen.size());
        // studentId comes from the leaf and classId from its parent class.
        assertEquals("s2", chosen.get(0).studentId);
        assertEquals("11", chosen.get(0).classId);
    }

    @Test
    public void savingWithNoStudentIsRefused() throws Exception {
        SelectStudentActivity picker = openPicker();
        click(picker.findViewById(R.id.tv_save));
        assertEquals("学生不能为空", TagEditTest.lastToast());
        assertFalse(picker.isFinishing());
    }

    @Test
    public void reportIsSavedForChosenStudentsOnly() throws Exception {
        AppSettings.putString("schoolYearId", "2024");
        CreateReportActivity form = Robolectric.buildActivity(CreateReportActivity.class,
            new Intent(RuntimeEnvironment.getApplication(), CreateReportActivity.class)).setup().get();
        // Two subject rows show that the form's options have loaded.
        TagEditTest.await(() -> list(form, R.id.rv_subject).getChildCount() == 2);
        // A time and a subject are picked first, so students are the only thing still missing.
        click(list(form, R.id.rv_time).getChildAt(0));
        click(list(form, R.id.rv_subject).getChildAt(0));
        click(form.findViewById(R.id.iv_confirm));
        assertEquals("请选择学生", TagEditTest.lastToast());
        // Null means no save request was sent.
        assertEquals(null, TagEditTest.sent("/teacher-app/api/problem/report/save/setting/v2"));

        click(form.findViewById(R.id.ll_choose_student));
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(SelectStudentActivity.class.getName(), pick.getComponent().getClassName());
        ArrayList<SelectStudentModel> students = new ArrayList<>();
        students.add(new SelectStudentModel("s1", "张三", "11", "七年级1班"));
        // receiveResult delivers onActivityResult with one student, as the picker would return it.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("studentList", students));
        // The summary shows the first student's name and the count.
        assertEquals("张三等1名同学", ((TextView) form.findViewById(R.id.tv_choose_student_detail)).getText().toString());

        click(form.findViewById(R.id.iv_confirm));
        // A complete form sends the save request and then finishes with RESULT_OK.
        TagEditTest.await(form::isFinishing);
        assertNotNull(TagEditTest.sent("/teacher-app/api/problem/report/save/setting/v2"));
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
    }
}
