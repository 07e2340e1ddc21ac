package com.orange.note.problem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.orange.note.AppTest;
import com.orange.note.common.AppConfig;
import com.orange.note.common.widget.ProblemDetailView;
import com.orange.note.jsbridge.WebViewJSBridge;
import com.orange.note.problem.ui.activity.QuestionBankActivity;
import com.orange.note.problem.ui.activity.SimilarDetailActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A similar question tapped in a problem page opens its detail: the question, and the answer when it has one. */
public class SimilarDetailTest extends AppTest {

    @Test
    public void aSimilarQuestionOpensItsDetail() throws Exception {
        // Sets the router's static mContext field to the application by reflection, before the
        // bridge navigates, so the route has a context to start the activity from.
        java.lang.reflect.Field router = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext");
        router.setAccessible(true);
        router.set(null, RuntimeEnvironment.getApplication());
        AppConfig.put(AppConfig.QUESTION_BANK_URL, "http://127.0.0.1:18080/h5/bank.html");
        QuestionBankActivity bank = Robolectric.buildActivity(QuestionBankActivity.class,
            new Intent(RuntimeEnvironment.getApplication(), QuestionBankActivity.class)).setup().get();
        idle();
        WebViewJSBridge bridge = (WebViewJSBridge) shadowOf(bank.getWebView()).getJavascriptInterface("chengguoAndroidJSBridge");
        // The problem object goes into d as part of a JSON string, not as a nested object,
        // matching the message format the bridge reads.
        JSONObject problem = new JSONObject().put("question", "<p>1+1=?</p>").put("answer", "<p>2</p>").put("similarId", "s7");
        bridge.onMessageRecevice(new JSONArray().put(new JSONObject().put("func", "gotoSimilarDetail")
            .put("d", new JSONObject().put("problem", problem).toString()).put("cb", "s1")).toString());
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(SimilarDetailActivity.class.getName(), next[0].getComponent().getClassName());

        // Builds the detail screen from the very intent the route started, so its extras are the
        // ones the bridge produced.
        SimilarDetailActivity page = Robolectric.buildActivity(SimilarDetailActivity.class, next[0]).setup().get();
        idle();
        ProblemDetailView question = page.findViewById(R.id.problem_detail);
        ProblemDetailView answer = page.findViewById(R.id.right_detail);
        // ProblemDetailView renders its HTML through loadDataWithBaseURL, so the shadow's last
        // call shows the content.
        assertTrue(shadowOf(question.htmlView).getLastLoadDataWithBaseURL().data.contains("1+1=?"));
        assertEquals(View.VISIBLE, answer.getVisibility());
        assertTrue(shadowOf(answer.htmlView).getLastLoadDataWithBaseURL().data.contains("<p>2</p>"));
        // The similar question detail hides the match switch, the add button and the edit button.
        assertEquals(View.GONE, page.findViewById(R.id.switch_match).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.tv_add_problem).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.tv_right_edit).getVisibility());
        assertEquals("题目详情", page.getTitleBar().getTitleTV().getText().toString());
    }

    @Test
    public void aQuestionWithoutAnswerHidesTheAnswer() {
        // Only question is set, so the entity has no answer; the right-hand detail must be GONE
        // straight after setup.
        com.orange.note.common.http.model.SimilarQuestionEntity entity = new com.orange.note.common.http.model.SimilarQuestionEntity();
        entity.question = "<p>3+4=?</p>";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimilarDetailActivity.class).putExtra("problemEntity", entity);
        SimilarDetailActivity page = Robolectric.buildActivity(SimilarDetailActivity.class, intent).setup().get();
        assertEquals(View.GONE, page.findViewById(R.id.right_detail).getVisibility());
    }
}
