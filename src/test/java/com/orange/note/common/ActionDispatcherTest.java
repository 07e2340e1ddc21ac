/*
 * Runs JSON actions through ActionDispatcher.executeJson and checks their effects. A web action
 * returns true and routes to WebActivity with its url and title. An action whose type names a
 * missing body returns false and starts nothing. A dialog action shows a CenterDialog whose
 * buttons each run a nested action, here a toast.
 */
package com.orange.note.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.orange.note.AppTest;
import com.orange.note.common.action.ActionDispatcher;
import com.orange.note.common.widget.CenterDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/**
 * Server-driven actions run by ActionDispatcher: a web action opens the web screen's route with
 * its url and title; a dialog action shows the dialog whose buttons run their own actions.
 */
public class ActionDispatcherTest extends AppTest {

    @Test
    public void webActionOpensTheWebRouteWithUrlAndTitle() throws Exception {
        // The application context is enough for a web action, which only starts a screen.
        Object result = ActionDispatcher.executeJson(BaseApp.getInstance(),
            "{\"type\":\"web\",\"web\":{\"url\":\"http://127.0.0.1:18080/h5/help.html\",\"title\":\"Help\"}}");
        idle();
        assertEquals(Boolean.TRUE, result);
        Intent started = routedTo(com.orange.note.home.ui.activity.WebActivity.class); // interceptors may hand on from a pool thread
        assertEquals("http://127.0.0.1:18080/h5/help.html", started.getStringExtra("url"));
        assertEquals("Help", started.getStringExtra("title"));
    }

    @Test
    public void actionWithoutItsBodyIsRefused() throws Exception {
        // Each type needs an object of the same name; with only the type present, both calls
        // return false.
        assertEquals(Boolean.FALSE, ActionDispatcher.executeJson(BaseApp.getInstance(), "{\"type\":\"web\"}"));
        assertEquals(Boolean.FALSE, ActionDispatcher.executeJson(BaseApp.getInstance(), "{\"type\":\"dialog\"}"));
        // Confirms that the refused web action did not start anything either.
        assertEquals(null, shadowOf(BaseApp.getInstance()).getNextStartedActivity());
    }

    @Test
    public void dialogActionShowsTheDialogAndRunsItsButton() throws Exception {
        // A dialog action gets a real activity, since a dialog's window needs one to attach to.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Style 9 is passed through as given, and the single button's action is itself an action
        // object of type toast.
        ActionDispatcher.executeJson(activity, "{\"type\":\"dialog\",\"dialog\":{\"style\":9,"
            + "\"title\":\"New term\",\"content\":\"Pick your classes\",\"cancelable\":true,"
            + "\"buttons\":[{\"title\":\"Got it\",\"action\":{\"type\":\"toast\",\"toast\":{\"msg\":\"Saved\"}}}]}}");
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CenterDialog);
        assertTrue(dialog.isShowing());
        assertEquals("New term", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Pick your classes", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        capture(dialog.getWindow().getDecorView(), "common-action-dialog");

        LinearLayout buttons = dialog.findViewById(R.id.ll_buttons);
        // The first child of ll_buttons carries the button's title.
        assertEquals("Got it", ((TextView) buttons.getChildAt(0)).getText().toString());
        // Clicking the button both dismisses the dialog and runs its toast action.
        buttons.getChildAt(0).performClick();
        idle();
        assertFalse(dialog.isShowing());
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("Saved", ((TextView) toast.getView().findViewById(R.id.tv_text)).getText().toString());
    }
}
