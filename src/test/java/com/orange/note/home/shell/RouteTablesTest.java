/*
 * Checks that the home module's routes resolve through the ARouter singleton. Activity paths are
 * tested by looking at the Intent that is started, fragment paths by their returned instances, and
 * the service by its lookups. The activity test proves its extras arrive by building the screen
 * from the recorded Intent and reading them back from the request it sends.
 */
package com.orange.note.home.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.launcher.ARouter;
import com.orange.note.AppTest;
import com.orange.note.common.ServicePaths;
import com.orange.note.common.remote.HomeService;
import com.orange.note.home.HomeServiceImpl;
import com.orange.note.home.R;
import com.orange.note.home.ui.activity.SmartClassActivity;
import com.orange.note.home.ui.fragment.HomeAnalysisItemFragment;
import com.orange.note.home.ui.fragment.HomeworkFragment;
import com.orange.note.home.ui.fragment.ResourceFragment;
import com.orange.note.home.ui.fragment.StudyFragment;
import com.orange.note.home.ui.fragment.WrongFragment;
import com.orange.note.stub.backend.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The home module's route tables, found at the app's start: a path reaches its screen with its
 * extras, each tab group gives its fragment, and the home service is found by its interface.
 */
public class RouteTablesTest extends AppTest {

    @Test
    public void homePathStartsItsScreenWithTheExtras() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Navigating with the Application as context makes Robolectric record the start, so
        // getNextStartedActivity can return the routed Intent.
        ARouter.getInstance().build("/home/smart_class")
                .withInt("classId", 11).withInt("type", 1).withInt("coursewareId", 4101).withInt("chapterId", 0)
                .navigation(app);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SmartClassActivity.class.getName(), started.getComponent().getClassName());
        // Building from the recorded Intent is what carries the four extras into the screen.
        SmartClassActivity a = Robolectric.buildActivity(SmartClassActivity.class, started).setup().get();
        click(a.findViewById(R.id.iv_offline));
        // The request's parameters show which extras the screen read: coursewareId 4101 and
        // classId 11.
        BackendServer.Recorded r = SmartClassTest.await("/teacher-app/api/export/share/getOfflineResource");
        assertNotNull(r);
        assertEquals("4101", r.params().get("coursewareId"));
        assertEquals("11", r.params().get("classId"));
    }

    @Test
    public void eachTabGroupGivesItsFragment() {
        // Without a context, navigation() on a fragment route returns a new instance of that
        // fragment.
        assertTrue(ARouter.getInstance().build("/study/study_fragment").navigation() instanceof StudyFragment);
        assertTrue(ARouter.getInstance().build("/homework/homework_fragment").navigation() instanceof HomeworkFragment);
        assertTrue(ARouter.getInstance().build("/resource/resource_fragment").navigation() instanceof ResourceFragment);
        assertTrue(ARouter.getInstance().build("/wrong/wrong_fragment").navigation() instanceof WrongFragment);
        // Extras put on a fragment route end up in the fragment's arguments, as the position check
        // shows.
        Fragment item = (Fragment) ARouter.getInstance().build("/home/home_analysis_item").withInt("position", 1).navigation();
        assertTrue(item instanceof HomeAnalysisItemFragment);
        assertEquals(1, item.requireArguments().getInt("position"));
    }

    @Test
    public void homeServiceIsFoundByInterfaceAndByPath() {
        // Looking up by the interface class needs no path.
        HomeService service = ARouter.getInstance().navigation(HomeService.class);
        assertTrue(service instanceof HomeServiceImpl);
        // assertSame requires the lookup by path to return the very instance that the lookup by
        // interface gave.
        assertSame(service, ARouter.getInstance().build(ServicePaths.HomeServicePaths.HOME_SERVICE_SERVICE).navigation());
    }
}
