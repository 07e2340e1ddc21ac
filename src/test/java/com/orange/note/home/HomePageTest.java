package com.orange.note.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.orange.note.AppTest;
import com.orange.note.common.event.HomeTabCheckEvent;
import com.orange.note.common.event.ResourceTabCheckEvent;
import com.orange.note.home.ui.activity.HomeActivity;
import com.orange.note.home.ui.fragment.ResourceFragment;
import com.orange.note.home.ui.fragment.WrongFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The home page's tab host (/home/home_page), started with the plain Intent ARouter builds for
 * that route.
 */
public class HomePageTest extends AppTest {

    private HomeActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    @Test
    public void tabBarSwitchesTabs() throws Exception {
        HomeActivity a = open();
        assertEquals(0, a.getCurrentTab());
        assertTrue(a.findViewById(R.id.tv_tab_home).isSelected());
        click(a.findViewById(R.id.tv_tab_wrong));
        assertEquals(2, a.getCurrentTab());
        assertTrue(a.findViewById(R.id.tv_tab_wrong).isSelected());
        assertTrue(!a.findViewById(R.id.tv_tab_home).isSelected());
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("/wrong/wrong_fragment") instanceof WrongFragment);
        capture(a, "home-tabs");
        // 资源 tab: its four pages (curated papers, question bank, school papers, my papers)
        click(a.findViewById(R.id.tv_tab_resource));
        Fragment resource = a.getSupportFragmentManager().findFragmentByTag("/resource/resource_fragment");
        assertTrue(resource instanceof ResourceFragment);
        idle();
        ViewPager pages = resource.requireView().findViewById(R.id.view_pager);
        assertEquals(4, pages.getAdapter().getCount());
        assertEquals("我的组卷", pages.getAdapter().getPageTitle(3).toString());
        EventBus.getDefault().post(new ResourceTabCheckEvent(3));
        idle();
        assertEquals(3, pages.getCurrentItem());
    }

    @Test
    public void tabCheckEventSelectsTabAndBadIndexIsIgnored() {
        HomeActivity a = open();
        EventBus.getDefault().post(new HomeTabCheckEvent(3));
        idle();
        assertEquals(3, a.getCurrentTab());
        EventBus.getDefault().post(new HomeTabCheckEvent(9));
        idle();
        assertEquals(3, a.getCurrentTab());
    }
}
