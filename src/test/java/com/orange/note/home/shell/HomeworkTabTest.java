/*
 * Drives the home page to its homework tab and checks the tab's two requests and what it shows.
 * The test writes grade, subject and school year to the settings, builds HomeActivity, switches to
 * the tab and starts the home info load on the activity's view model. It then waits for the
 * condition request and the query request, checking the grade and subject each one carries from
 * the settings. Finally it waits for the filter bar and the first list row. Polling reuses
 * SmartClassTest.await and StudyTabTest.until and lay.
 */
package com.orange.note.home.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.orange.note.AppTest;
import com.orange.note.common.AppSettings;
import com.orange.note.home.R;
import com.orange.note.home.ui.activity.HomeActivity;
import com.orange.note.home.ui.fragment.HomeworkFragment;
import com.orange.note.home.viewmodel.HomeViewModel2;
import com.orange.note.stub.backend.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * 精准提升 tab of the home page: once the home info is in (the home tab loads it), the server's
 * filter form is shown as a filter bar and the directed homework list is loaded with it.
 */
public class HomeworkTabTest extends AppTest {

    @Test
    public void homeworkTabShowsFiltersAndDirectedWork() throws Exception {
        // These are written before the activity is built so the tab's requests can read them; "7"
        // and "2" are the values the request asserts below expect back.
        AppSettings.putString("schoolYearId", "2024");
        AppSettings.putString("grade_id", "7");
        AppSettings.putString("subject_id", "2");
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup().get();
        // Switching tabs adds the fragment under its route path as its tag, which is how it is
        // looked up on the next line.
        click(a.findViewById(R.id.tv_tab_homework));
        Fragment tab = a.getSupportFragmentManager().findFragmentByTag("/homework/homework_fragment");
        assertTrue(tab instanceof HomeworkFragment);
        // ViewModelProvider with the activity as owner returns the activity-scoped HomeViewModel2,
        // so this load reaches anything observing that same instance.
        new ViewModelProvider(a).get(HomeViewModel2.class).loadHomeInfo("2", "2024", "11");

        // await checks the recorded requests up to 200 times, 25 ms apart, and returns null on
        // timeout, hence the assertNotNull.
        BackendServer.Recorded conditions = SmartClassTest.await("/teacher-app/api/directed/work/condition");
        assertNotNull(conditions);
        assertEquals("7", conditions.params().get("gradeId"));
        // The query sends grade_id as filterGradeId, while the condition request above sent it as
        // gradeId.
        BackendServer.Recorded query = SmartClassTest.await("/teacher-app/api/directed/work/query");
        assertNotNull(query);
        assertEquals("7", query.params().get("filterGradeId"));
        assertEquals("2", query.params().get("subjectId"));

        View root = tab.requireView();
        ViewGroup filters = root.findViewById(R.id.ll_filter);
        // The bar is filled from the condition answer, so its children appear only after that
        // request returns; only the first two titles are checked.
        StudyTabTest.until(() -> filters.getChildCount() == 3);
        assertEquals("精准作业", ((TextView) filters.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("班级", ((TextView) filters.getChildAt(1).findViewById(R.id.tv_title)).getText().toString());
        RecyclerView list = root.findViewById(R.id.rv_list);
        // Waiting on the adapter's data rather than on on-screen rows, since rows exist only after
        // lay gives the list a size.
        StudyTabTest.until(() -> ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size() >= 1);
        StudyTabTest.lay(list);
        View row = list.getChildAt(0);
        assertEquals("有理数专项提升", ((TextView) row.findViewById(R.id.paper_name)).getText().toString());
        assertEquals("张小明、李小红等3位学生", ((TextView) row.findViewById(R.id.student_name)).getText().toString());
        capture(a, "home-homework-tab");
    }
}
