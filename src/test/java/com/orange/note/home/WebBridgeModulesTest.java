/*
 * Calls actions from the problem and camera module registries through the web screen's bridge and
 * checks that each one answers the page. Stored settings are written before open so the screen
 * reads them at start.
 */
package com.orange.note.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.orange.note.common.AppConfig;
import com.orange.note.common.action.TempStore;

import org.json.JSONObject;
import org.junit.Test;

/** Actions of the problem and camera modules (their registries JsActionMap_module_problem, JsMap_module_camera), called from a page. */
public class WebBridgeModulesTest extends WebBridgeHost {

    @Test
    public void problemActionAnswersTheAuthStatus() throws Exception {
        // The stored auth status "2" comes back to the page as its status.
        AppConfig.putString(AppConfig.AUTH_STATUS, "2");
        open();
        send("getAuthStatus", new JSONObject(), "p1");
        String answer = reply("p1");
        assertNotNull(answer);
        assertTrue(answer, answer.contains("\"status\":\"2\""));
    }

    @Test
    public void cameraActionSavesTheEditedQuestion() throws Exception {
        open();
        send("saveEditQuestion", new JSONObject().put("type", "1").put("text", "x+1=2"), "c1");
        String answer = reply("c1");
        assertNotNull(answer);
        assertTrue(answer, answer.contains("\"status\":true"));
        // Saving finishes the screen with RESULT_OK and the type, and passes the text through
        // TempStore under the returned uuid, which take retrieves.
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("1", result.getStringExtra("type"));
        assertEquals("x+1=2", TempStore.getInstance().take(result.getStringExtra("uuid")));
    }
}
