/*
 * Adds a BaseLazyFragment subclass that counts its hook calls to a FragmentActivity. It checks
 * that the lazy load runs once with the view already created, while the resume hook runs on each
 * resume.
 */
package com.orange.note.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.orange.note.AppTest;
import com.orange.note.common.base.BaseLazyFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * A tab built on BaseLazyFragment loads once, when it is first shown, and reloads on each resume.
 */
public class LazyFragmentTest extends AppTest {

    /**
     * Counts onLazyLoad and onResumeLoad calls and keeps the view seen during the lazy load.
     */
    public static class Tab extends BaseLazyFragment {
        int loads;
        int resumes;
        View root;

        @Override
        protected int getLayoutId() {
            // Any layout with a tv_text view serves; the test only checks it was inflated before
            // onLazyLoad.
            return R.layout.common_view_toast;
        }

        @Override
        protected void onSetObserver() {
        }

        @Override
        protected void onLazyLoad() {
            loads++;
            root = getView();
        }

        @Override
        protected void onResumeLoad() {
            resumes++;
        }
    }

    @Test
    public void tabLoadsOnceWhenShownAndReloadsOnResume() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        Tab tab = new Tab();
        // commitNow attaches the tab synchronously, so it is shown before the first check.
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        idle();
        assertEquals(1, tab.loads);
        assertTrue(tab.root.findViewById(R.id.tv_text) != null);
        controller.pause().resume();
        idle();
        assertEquals(1, tab.loads);
        // The first resume and the one after pause both call onResumeLoad, giving 2, while
        // onLazyLoad stays at 1.
        assertEquals(2, tab.resumes);
    }
}
