/*
 * Drives the problem-student screen under Robolectric against the stub backend's grade-class tree,
 * then checks what the screen left in the shared ImageSubmitter request. Before each test the tree
 * is served and the submitter is reset, so a request filled by an earlier test cannot leak in.
 * open waits until the tree shows its one collapsed top row. The tests then cover expanding the
 * tree and ticking a student, filtering by search, and refusing to save with nothing chosen.
 */
package com.orange.note.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.orange.note.AppTest;
import com.orange.note.camera.ui.activity.ProblemStudentActivity;
import com.orange.note.camera.ui.activity.ProblemTagActivity;
import com.orange.note.camera.upload.ImageSubmitter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/**
 * Choosing the students a captured problem belongs to (/camera/problem_student): the grade-class
 * tree, its search, and the hand-over to the tag screen through the shared submit request.
 */
public class ProblemStudentTest extends AppTest {

    @Before
    public void tree() throws Exception {
        // The same fixture StudentChoiceTest uses: grade 7 holds class 11 (students s1, s2) and
        // class 12 (student s3).
        StudentChoiceTest.treeWithStudents();
        ImageSubmitter.INSTANCE.reset();
    }

    private ProblemStudentActivity open() throws Exception {
        ProblemStudentActivity screen = TagEditTest.open(ProblemStudentActivity.class, ARouter.getInstance().build("/camera/problem_student"));
        // Exactly one child means the tree has arrived and only the grade row is showing, with
        // nothing expanded yet.
        TagEditTest.await(() -> StudentChoiceTest.list(screen, R.id.recyclerView).getChildCount() == 1);
        return screen;
    }

    @Test
    public void chosenStudentsGoWithTheProblemToItsTags() throws Exception {
        ProblemStudentActivity screen = open();
        assertEquals("七年级", StudentChoiceTest.row(StudentChoiceTest.list(screen, R.id.recyclerView), 0));
        // Clicking the grade row shows its classes as rows 1 and 2; clicking row 1 (class 11) then
        // opens its students beneath it, so row 2 becomes s1.
        click(StudentChoiceTest.list(screen, R.id.recyclerView).getChildAt(0));
        click(StudentChoiceTest.list(screen, R.id.recyclerView).getChildAt(1));
        // The list is laid out again so its child views match the expanded tree before rows are
        // read by index.
        RecyclerView tree = StudentChoiceTest.list(screen, R.id.recyclerView);
        assertEquals("张三", StudentChoiceTest.row(tree, 2));
        click(tree.getChildAt(2));
        capture(screen, "camera-problem-student");
        click(screen.findViewById(R.id.tv_save));

        // The tag screen is started for a result, so it is read from the started-for-result queue.
        Intent next = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(ProblemTagActivity.class.getName(), next.getComponent().getClassName());
        ImageSubmitter.UploadRequest request = ImageSubmitter.INSTANCE.getOrCreateRequest();
        JSONObject params = request.getParams();
        assertEquals("[\"s1\"]", params.getJSONArray("studentIdList").toString());
        // Grade 7 and class 11 are the parents of the ticked student s1 in the tree.
        assertEquals("7", request.getGradeId());
        assertEquals("11", request.getClassId());
    }

    @Test
    public void searchKeepsOnlyMatchingStudents() throws Exception {
        ProblemStudentActivity screen = open();
        ((EditText) screen.findViewById(R.id.et_search)).setText("王");
        // Three rows remain: the grade, class 12 and its student s3; class 11 has no match and
        // drops out.
        TagEditTest.await(() -> StudentChoiceTest.list(screen, R.id.recyclerView).getChildCount() == 3);
        RecyclerView tree = StudentChoiceTest.list(screen, R.id.recyclerView);
        assertEquals("七年级2班", StudentChoiceTest.row(tree, 1));
        assertEquals("王五", StudentChoiceTest.row(tree, 2));
    }

    @Test
    public void savingWithNoStudentIsRefused() throws Exception {
        ProblemStudentActivity screen = open();
        click(screen.findViewById(R.id.tv_save));
        assertEquals("学生不能为空", TagEditTest.lastToast());
        // Null means no screen was started at all.
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
    }
}
