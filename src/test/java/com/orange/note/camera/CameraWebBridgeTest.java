/*
 * Checks the camera web screens' page-to-app messages under Robolectric. open points both page URL
 * settings at a local address, builds the screen from an Intent that carries only the route
 * extras, and stores the screen's WebView shadow in a shared field. send wraps one call the way
 * the page would and hands it to the bridge object registered on that WebView. call then waits
 * until the app loads a javascript: URL naming the callback id. open must run first, because send,
 * call and answer all read the shadow it stores.
 */
package com.orange.note.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.orange.note.AppTest;
import com.orange.note.camera.ui.activity.EditProblemActivity;
import com.orange.note.camera.ui.activity.SelectKeynoteProblemActivity;
import com.orange.note.common.AppSettings;
import com.orange.note.common.base.BaseWebActivity;
import com.orange.note.common.settings.ApolloSettings;
import com.orange.note.jsbridge.WebViewJSBridge;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.HashMap;
import java.util.Map;

/**
 * The camera module's page actions (JsMap_module_camera) on the two camera web screens, reached
 * with the extras their routes carry; the page's message handed to the bridge the app registers
 * on the WebView, the answer read from what the app loads back into the page.
 */
public class CameraWebBridgeTest extends AppTest {

    /**
     * Shadow of the WebView of the screen opened last; open sets it and send and answer read it,
     * so each test drives one screen at a time.
     */
    private ShadowWebView web;

    private <T extends BaseWebActivity> T open(Class<T> screen, Intent extras) {
        Map<String, String> pages = new HashMap<>();
        pages.put(AppSettings.PROBLEM_EDIT_H5_URL, "http://127.0.0.1:18080/h5/edit.html");
        pages.put(AppSettings.PROBLEM_LIST_FOR_CHOOSE_H5_URL, "http://127.0.0.1:18080/h5/choose.html");
        // Both page addresses are stored before the activity is built, so whichever screen opens
        // finds its page URL.
        ApolloSettings.INSTANCE.putAll(pages);
        // setClass turns the caller's extras-only Intent into one aimed at the screen; setup runs
        // the activity through create, start and resume.
        T activity = Robolectric.buildActivity(screen, extras.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
        // Pending main-thread work is drained so the WebView exists before its shadow is taken.
        idle();
        web = shadowOf(activity.getWebView());
        return activity;
    }

    private void send(String func, JSONObject d, String cb) throws Exception {
        // The shadow returns the object the app registered under this JavaScript name, and the
        // cast lets the test call its entry point directly.
        WebViewJSBridge bridge = (WebViewJSBridge) web.getJavascriptInterface("chengguoAndroidJSBridge");
        // d travels as a JSON string, not a nested object; for example call("getEditQuestion", {},
        // "e1") sends [{"func":"getEditQuestion","d":"{}","cb":"e1"}].
        bridge.onMessageRecevice(new JSONArray().put(new JSONObject().put("func", func).put("d", d.toString()).put("cb", cb)).toString());
        idle();
    }

    private String call(String func, JSONObject d, String cb) throws Exception {
        send(func, d, cb);
        // Polls until the last loaded URL is this callback's answer.
        waitUntil(() -> answer(cb) != null);
        return answer(cb);
    }

    private String answer(String cb) {
        String url = web.getLastLoadedUrl();
        // Only the last loaded URL is checked: it counts if it is a javascript: URL naming cb
        // either quoted ("e1") or as the first argument ((e1,); anything else, or no load at all,
        // gives null.
        return url != null && url.startsWith("javascript:") && (url.contains("\"" + cb + "\"") || url.contains("(" + cb + ",")) ? url : null;
    }

    @Test
    public void editPageGetsTheQuestionToEdit() throws Exception {
        // The extras carry the question the edit page asks for: text, type and image URL.
        open(EditProblemActivity.class, new Intent().putExtra("text", "x+1=2").putExtra("type", "1")
                .putExtra("imgUrl", "http://127.0.0.1:18080/img/q1.png"));
        String answer = call("getEditQuestion", new JSONObject(), "e1");
        assertNotNull(answer);
        assertTrue(answer, answer.contains("\"text\":\"x+1=2\""));
        assertTrue(answer, answer.contains("\"type\":\"1\""));
        assertTrue(answer, answer.contains("q1.png"));
    }

    @Test
    public void choosePageGetsTheFilterAndTheChosenProblems() throws Exception {
        // Both values go in as JSON text; the answer must embed them as JSON values, not quoted
        // strings.
        open(SelectKeynoteProblemActivity.class, new Intent().putExtra("filterParams", "{\"subjectId\":2}")
                .putExtra("keyProblems", "[11,12]"));
        String answer = call("getChooseProblemListParams", new JSONObject(), "k1");
        assertNotNull(answer);
        assertTrue(answer, answer.contains("\"filterParams\":{\"subjectId\":2}"));
        assertTrue(answer, answer.contains("\"keyProblems\":[11,12]"));
        assertTrue(answer, answer.contains("\"status\":true"));
    }

    @Test
    public void chosenProblemsGoBackToTheCaller() throws Exception {
        SelectKeynoteProblemActivity activity = open(SelectKeynoteProblemActivity.class, new Intent().putExtra("filterParams", "{}"));
        // send rather than call, because this action closes the screen with a result instead of
        // answering the page.
        send("chooseProblemListForResult", new JSONObject().put("keyProblems", new JSONArray().put(11).put(13)), "k2");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The chosen ids come back as JSON array text in the keyProblems extra.
        assertEquals("[11,13]", shadowOf(activity).getResultIntent().getStringExtra("keyProblems"));
    }
}
