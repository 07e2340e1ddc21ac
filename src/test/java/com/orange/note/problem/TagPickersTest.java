/*
 * Checks the grade, question-type and student pickers, each opened through its route with its
 * choices as a JSON string extra. Grade and type show a first row of groups and a second row of
 * the tapped group's items. Students show one tag row per class inside a RecyclerView. On save
 * each returns the checked items as a Parcelable list under "resultTag". The grade and student
 * pickers refuse an empty pick with a toast and stay open. open starts the route for a result from
 * a bare host with request code 5 and builds the picker from the recorded Intent.
 */
package com.orange.note.problem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.orange.note.AppTest;
import com.orange.note.problem.bo.TagItemBO;
import com.orange.note.problem.ui.activity.SelectGradeTagActivity;
import com.orange.note.problem.ui.activity.SelectQuestionTypeTagActivity;
import com.orange.note.problem.ui.activity.SelectStudentTagActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.zhy.view.flowlayout.TagFlowLayout;
import com.zhy.view.flowlayout.TagView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * The grade and question-type pickers of a wrong problem, opened through their routes with the
 * tag JSON, returning the picked tags as "resultTag".
 */
public class TagPickersTest extends AppTest {

    /**
     * Three school levels with their grades. gradeId becomes a returned tag's code and gradeName
     * its title (second level, first grade → code "7"). Only the second level has two grades, so
     * second-row index 1 exists only after that level is tapped.
     */
    private static final String GRADES = "[{\"gradeName\":\"小学\",\"childrenGrade\":[{\"gradeId\":\"1\",\"gradeName\":\"一年级\"}]},"
        + "{\"gradeName\":\"初中\",\"childrenGrade\":[{\"gradeId\":\"7\",\"gradeName\":\"七年级\"},{\"gradeId\":\"8\",\"gradeName\":\"八年级\"}]},"
        + "{\"gradeName\":\"高中\",\"childrenGrade\":[{\"gradeId\":\"10\",\"gradeName\":\"高一\"}]}]";
    /**
     * One kind holding two types; key becomes a returned tag's code and value its title.
     */
    private static final String TYPES = "[{\"kindId\":\"k1\",\"kindValue\":\"客观题\",\"childrenCommonBean\":"
        + "[{\"key\":\"1\",\"value\":\"选择题\"},{\"key\":\"2\",\"value\":\"填空题\"}]}]";

    /**
     * Unlike the other test class's open, this one does not assert the resolved class and does not
     * run idle.
     */
    private <T extends Activity> T open(Class<T> type, Postcard postcard) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        postcard.navigation(host, 5);
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(type, started).setup().get();
    }

    private static String text(TagFlowLayout layout, int i) {
        // getChildAt gives the TagView wrapper the flow layout adds around each chip; getTagView
        // returns the adapter's own view, which this cast assumes is a TextView.
        return ((TextView) ((TagView) layout.getChildAt(i)).getTagView()).getText().toString();
    }

    @Test
    public void aGradeIsPickedAndReturned() throws Exception {
        SelectGradeTagActivity picker = open(SelectGradeTagActivity.class,
            ARouter.getInstance().build("/problem/select_grade_tag").withString("gradeJson", GRADES));
        TagFlowLayout first = picker.findViewById(R.id.first_tags);
        TagFlowLayout second = picker.findViewById(R.id.second_tags);
        TagFlowLayout chosen = picker.findViewById(R.id.choose_tags);
        assertEquals("初中", text(first, 1));
        // Tapping the second level reveals the other_tag section and fills the second row with
        // that level's grades.
        first.getChildAt(1).performClick();
        assertEquals(View.VISIBLE, picker.findViewById(R.id.other_tag).getVisibility());
        assertEquals("八年级", text(second, 1));
        // Checking the first grade of that level copies it into the chosen row, where it appears
        // checked.
        second.getChildAt(0).performClick();
        assertEquals(1, chosen.getChildCount());
        assertEquals("七年级", text(chosen, 0));
        assertTrue(((TagView) chosen.getChildAt(0)).isChecked());
        capture(picker, "problem-select-grade");

        picker.findViewById(R.id.tv_save).performClick();
        ArrayList<TagItemBO> result = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("resultTag");
        assertEquals(1, result.size());
        // The returned code is the gradeId from the JSON, not the row position.
        assertEquals("7", result.get(0).code);
        assertEquals("七年级", result.get(0).title);
    }

    @Test
    public void nothingPickedIsRefused() {
        SelectGradeTagActivity picker = open(SelectGradeTagActivity.class,
            ARouter.getInstance().build("/problem/select_grade_tag").withString("gradeJson", GRADES));
        // Save before any tap is refused: toast shown, picker still open.
        picker.findViewById(R.id.tv_save).performClick();
        assertEquals("请选择适用年级", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
    }

    @Test
    public void oneQuestionTypeIsPicked() {
        SelectQuestionTypeTagActivity picker = open(SelectQuestionTypeTagActivity.class,
            ARouter.getInstance().build("/problem/select_question_type_tag").withString("questionTypeJson", TYPES));
        assertEquals("选择题型", picker.getTitleBar().getTitleTV().getText().toString());
        TagFlowLayout first = picker.findViewById(R.id.first_tags);
        TagFlowLayout second = picker.findViewById(R.id.second_tags);
        first.getChildAt(0).performClick();
        second.getChildAt(0).performClick();
        // With one type already checked, tapping a second leaves it unchecked, so only the first
        // type is returned.
        second.getChildAt(1).performClick();
        assertFalse(((TagView) second.getChildAt(1)).isChecked());
        picker.findViewById(R.id.tv_save).performClick();
        ArrayList<TagItemBO> result = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("resultTag");
        assertEquals(1, result.size());
        assertEquals("选择题", result.get(0).title);
        assertEquals("1", result.get(0).code);
    }

    @Test
    public void studentsArePickedAcrossClasses() throws Exception {
        // Two classes holding three students; key is the student's code, value the shown name.
        String students = "[{\"kindId\":\"c1\",\"kindValue\":\"七(1)班\",\"childrenCommonBean\":"
            + "[{\"key\":\"301\",\"value\":\"张三\"},{\"key\":\"302\",\"value\":\"李四\"}]},"
            + "{\"kindId\":\"c2\",\"kindValue\":\"七(2)班\",\"childrenCommonBean\":[{\"key\":\"311\",\"value\":\"王五\"}]}]";
        SelectStudentTagActivity picker = open(SelectStudentTagActivity.class,
            ARouter.getInstance().build("/problem/select_student_tag").withString("studentJson", students));
        // Checked before any class row is laid out: an empty pick is refused the same way as in
        // the grade picker.
        picker.findViewById(R.id.tv_save).performClick();
        assertEquals("请选择学生", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());

        RecyclerView classes = picker.findViewById(R.id.recyclerView);
        // A RecyclerView creates no row views until measured and laid out; without this getChildAt
        // below would return null.
        classes.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        classes.layout(0, 0, 1080, 1920);
        // One TagFlowLayout per class, in the JSON's order.
        TagFlowLayout class1 = (TagFlowLayout) classes.getChildAt(0);
        TagFlowLayout class2 = (TagFlowLayout) classes.getChildAt(1);
        assertEquals("李四", text(class1, 1));
        // One student is picked in each class; select_tags collects them in tap order, so the
        // second class's student is at index 1.
        class1.getChildAt(1).performClick();
        class2.getChildAt(0).performClick();
        TagFlowLayout chosen = picker.findViewById(R.id.select_tags);
        assertEquals(2, chosen.getChildCount());
        assertEquals("王五", text(chosen, 1));
        capture(picker, "problem-select-student");

        picker.findViewById(R.id.tv_save).performClick();
        ArrayList<TagItemBO> result = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("resultTag");
        assertEquals(2, result.size());
        // The result follows tap order: 302 from the first class, then 311 from the second.
        assertEquals("302", result.get(0).code);
        assertEquals("311", result.get(1).code);
    }

    @Test
    public void aGradePickedWhileItsLevelIsTappedOffIsKept() {
        SelectGradeTagActivity picker = open(SelectGradeTagActivity.class,
            ARouter.getInstance().build("/problem/select_grade_tag").withString("gradeJson", GRADES));
        TagFlowLayout first = picker.findViewById(R.id.first_tags);
        TagFlowLayout second = picker.findViewById(R.id.second_tags);
        // Trace: tap the second level on, then off. The selected list is empty, but its grades
        // stay in the second row. Check the first grade, tap the third level, then the second
        // level again. The grade is still checked, so a pick survives switching levels.
        first.getChildAt(1).performClick();
        // tapped again: 初中 is unchecked, its grades stay shown
        first.getChildAt(1).performClick();
        assertTrue(first.getSelectedList().isEmpty());
        second.getChildAt(0).performClick();
        first.getChildAt(2).performClick();
        first.getChildAt(1).performClick();
        assertTrue(((TagView) second.getChildAt(0)).isChecked());

        picker.findViewById(R.id.tv_save).performClick();
        ArrayList<TagItemBO> result = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("resultTag");
        // Only the one grade checked before the level switches is returned, with code "7".
        assertEquals(1, result.size());
        assertEquals("7", result.get(0).code);
    }
}
