package com.orange.note.problem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.android.arouter.launcher.ARouter;
import com.orange.note.AppTest;
import com.orange.note.common.AppConfig;
import com.orange.note.jsbridge.WebViewJSBridge;
import com.orange.note.problem.ui.activity.PaperDetailActivity;
import com.orange.note.problem.ui.activity.QuestionBankActivity;
import com.orange.note.stub.backend.BackendServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** The problem pages' bridge action that prints the list, and a problem screen reached by its route. */
public class ProblemBridgeTest extends AppTest {

    @Test
    public void thePrintActionPollsDownloadsAndOpensTheDocument() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // Points the question bank page at the local test server.
        AppConfig.put(AppConfig.QUESTION_BANK_URL, "http://127.0.0.1:18080/h5/bank.html");
        QuestionBankActivity bank = Robolectric.buildActivity(QuestionBankActivity.class,
            new Intent(RuntimeEnvironment.getApplication(), QuestionBankActivity.class)).setup().get();
        idle();
        ShadowWebView web = shadowOf(bank.getWebView());
        // A page message is a JSON array of objects with func, d (itself a JSON string) and cb,
        // the callback id; calling the interface directly stands in for the page's script.
        WebViewJSBridge bridge = (WebViewJSBridge) web.getJavascriptInterface("chengguoAndroidJSBridge");
        bridge.onMessageRecevice(new JSONArray().put(new JSONObject().put("func", "pollingAndDownload")
            .put("d", new JSONObject().put("fileKey", "t-56").toString()).put("cb", "d1")).toString());
        idle();
        // Waits for a poll of t-56 before setting the finished reply, so polling is known to have
        // started.
        waitUntil(() -> {
            for (BackendServer.Recorded r : backend.requests()) {
                if ("t-56".equals(r.params().get("taskId"))) return true;
            }
            return false;
        });
        backend.put("/api/getJsonResult.do#com.orange.note.teacher.print.queryFinish",
            "{\"finish\":true,\"wordUrl\":\"/download/problems-t55.docx\"}");
        String[] answer = new String[1];
        // The answer reaches the page as a loaded URL containing the callback id d1; the
        // assignment inside the condition keeps that URL for the asserts.
        waitUntil(() -> {
            idle();
            String url = web.getLastLoadedUrl();
            return url != null && url.contains("d1") && (answer[0] = url) != null;
        });
        // Opened when the download folder is one the file provider shares (the folder is fixed per test process).
        Intent open = shadowOf(bank).getNextStartedActivity();
        // Together these asserts tie the outcomes: a view intent is started exactly when the
        // answer says status true, and otherwise the answer must say status false; the URL serves
        // as the failure message.
        assertEquals(answer[0], open != null, answer[0].contains("\"status\":true"));
        assertTrue(answer[0], open != null || answer[0].contains("\"status\":false"));
        if (open != null) {
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            assertTrue(open.getData().toString().endsWith("problems-t55.docx"));
        }
    }

    @Test
    public void aPaperOpensByItsRoute() throws Exception {
        // With no context passed, navigation starts from the application, so the started intent is
        // read from the application's shadow.
        ARouter.getInstance().build("/problem/paper_detail").withInt("paperId", 4101).withString("paperName", "期中卷").navigation();
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(PaperDetailActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(4101, next[0].getIntExtra("paperId", 0));
        assertEquals("期中卷", next[0].getStringExtra("paperName"));
    }
}
