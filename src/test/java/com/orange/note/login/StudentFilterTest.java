/*
 * Drives the student filter screen from extras that carry JSON class and tag lists. It checks
 * which chips start selected and that picking the id -9 entry leaves it as the only tag. It then
 * checks that confirming with no class is refused, and that a valid confirm finishes the screen
 * and writes the class ids, tag ids and class name into AppConfig.
 */
package com.orange.note.login;

import static com.orange.note.login.LoginTest.lastToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.orange.note.AppTest;
import com.orange.note.common.AppConfig;
import com.orange.note.home.R;
import com.orange.note.home.ui.activity.StudentFilterActivity;
import com.zhy.view.flowlayout.TagFlowLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Filtering students by class and tag (/home/student_filter, started with the Intent its route
 * builds): the checked entries come from the extras, "全部" (id -9) and the other tags exclude each
 * other, and the choice is kept for the list.
 */
public class StudentFilterTest extends AppTest {

    @Test
    public void choiceIsKeptAndAllExcludesTheOtherTags() throws Exception {
        // An isChecked of 1 marks an entry preselected, so index 1 should start checked in both
        // lists and the -9 entry at index 0 should start clear.
        Intent route = new Intent(RuntimeEnvironment.getApplication(), StudentFilterActivity.class)
            .putExtra("classTagString", "[{\"classId\":-9,\"className\":\"全部\",\"isChecked\":0},{\"classId\":11,\"className\":\"七年级1班\",\"isChecked\":1}]")
            .putExtra("studentTagString", "[{\"tagId\":-9,\"tagName\":\"全部\",\"isChecked\":0},{\"tagId\":21,\"tagName\":\"数学兴趣组\",\"isChecked\":1}]");
        StudentFilterActivity filter = Robolectric.buildActivity(StudentFilterActivity.class, route).setup().get();
        idle();
        TagFlowLayout classes = filter.findViewById(R.id.class_tags);
        TagFlowLayout tags = filter.findViewById(R.id.more_tags);
        assertEquals("[1]", classes.getSelectedList().toString());
        assertEquals("[1]", tags.getSelectedList().toString());
        // Tapping the -9 tag must drop tag 21, picked before, so index 0 becomes the only
        // selection.
        click(tags.getChildAt(0));
        assertEquals("[0]", tags.getSelectedList().toString());

        // This tap unchecks the only selected class, so the confirm that follows meets an empty
        // class choice and is refused with a toast.
        click(classes.getChildAt(1));
        click(filter.findViewById(R.id.confirm));
        assertEquals("请输入选择学生班级", lastToast());
        // Re-checking class 11 lets confirm pass, and the stored tag ids are -9 alone because that
        // entry replaced tag 21 above.
        click(classes.getChildAt(1));
        click(filter.findViewById(R.id.confirm));
        assertTrue(filter.isFinishing());
        assertEquals("11", AppConfig.getString(AppConfig.FILTER_CLASS_IDS));
        assertEquals("-9", AppConfig.getString(AppConfig.FILTER_TAG_IDS));
        assertEquals("七年级1班", AppConfig.getString(AppConfig.FILTER_CLASS_NAME));
    }
}
