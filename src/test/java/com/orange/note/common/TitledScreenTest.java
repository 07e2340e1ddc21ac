/*
 * Starts a BaseTitleActivity subclass with Robolectric and checks its title bar and loading
 * dialog. It covers the title text, the menu hidden until menu text is set, the body added in
 * initViews, the loading dialog's text, and back finishing the screen.
 */
package com.orange.note.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.orange.note.AppTest;
import com.orange.note.common.base.BaseTitleActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * A screen built on BaseTitleActivity: its title bar with title and back, and the loading dialog.
 */
public class TitledScreenTest extends AppTest {

    /**
     * Gives the title text and adds one TextView to the view with id content in initViews.
     */
    public static class TitledScreen extends BaseTitleActivity {
        TextView body;

        @Override
        protected String getTitleText() {
            return "Class report";
        }

        @Override
        protected void initViews(Bundle savedInstanceState) {
            body = new TextView(this);
            body.setText("body");
            ((android.view.ViewGroup) findViewById(R.id.content)).addView(body);
        }
    }

    @Test
    public void titledScreenShowsTitleBackAndLoading() throws Exception {
        // setup runs the activity through create, start and resume, so initViews has already run.
        TitledScreen screen = Robolectric.buildActivity(TitledScreen.class).setup().get();
        idle();
        assertEquals("Class report", screen.getTitleBar().getTitleTV().getText().toString());
        assertEquals(View.GONE, screen.getTitleBar().getMenuLayout().getVisibility());
        assertTrue(screen.body.isShown());

        screen.showLoadingWithText("Loading");
        idle();
        // ShadowDialog hands back the last dialog shown, which is the loading dialog opened just
        // above.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        TextView text = loading.findViewById(R.id.text);
        assertEquals("Loading", text.getText().toString());
        capture(screen, "common-titled-screen");
        screen.hideLoading();
        assertFalse(loading.isShowing());

        // Setting menu text makes the hidden menu area visible.
        screen.setMenuText("Filter");
        assertEquals(View.VISIBLE, screen.getTitleBar().getMenuLayout().getVisibility());

        assertNotNull(screen.getTitleBar().getBackView());
        // Tapping back finishes the activity.
        screen.getTitleBar().getBackView().performClick();
        assertTrue(screen.isFinishing());
    }
}
