package com.orange.note.problem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.orange.note.AppTest;
import com.orange.note.problem.ui.activity.PrintSettingActivity;
import com.orange.note.stub.backend.BackendServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/**
 * Print settings through /problem/print_settings: loaded from the server, chosen, saved.
 */
public class PrintSettingsTest extends AppTest {

    /**
     * Asserting after the wait makes a wait that ends with the condition still false fail here.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        waitUntil(done);
        assertTrue(done.getAsBoolean());
    }

    /**
     * Measuring and laying out at 1080x1920 makes the RecyclerView bind its rows as children;
     * without this, getChildAt(row) has nothing to return. Throws AssertionError when no chip in
     * the row has the given text.
     */
    private static TextView chip(RecyclerView list, int row, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        ViewGroup chips = list.getChildAt(row).findViewById(R.id.fl_courses);
        for (int i = 0; i < chips.getChildCount(); i++) {
            if (((TextView) chips.getChildAt(i)).getText().toString().equals(text)) {
                return (TextView) chips.getChildAt(i);
            }
        }
        throw new AssertionError("no chip " + text);
    }

    @Test
    public void printSettingsAreChosenAndSaved() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ARouter.getInstance().build("/problem/print_settings").navigation(host);
        Intent started = shadowOf(host).getNextStartedActivity();
        PrintSettingActivity screen = Robolectric.buildActivity(PrintSettingActivity.class, started).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_setting);
        // Row 0 holds the content chips (原题, 答案) and row 1 holds the paper chips (A4, A3); 原题
        // starts selected.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("打印设置", screen.getTitleBar().getTitleTV().getText().toString());
        assertTrue(chip(list, 0, "原题").isSelected());
        capture(screen, "problem-print-settings");

        chip(list, 0, "答案").performClick();
        chip(list, 1, "A3").performClick();
        // The content row keeps several choices (原题 stays selected beside 答案), while the paper row
        // keeps one, so picking A3 clears A4.
        assertTrue(chip(list, 0, "原题").isSelected());
        assertTrue(chip(list, 0, "答案").isSelected());
        assertTrue(!chip(list, 1, "A4").isSelected());
        screen.findViewById(R.id.tv_save).performClick();
        waitFor(screen::isFinishing);

        // In the saved JSON each value has chosen 1 or 0 in row order: content index 1 (答案) is 1,
        // and paper index 0 (A4) is 0 while index 1 (A3) is 1.
        BackendServer.Recorded save = backend.lastRequest();
        assertEquals("com.orange.note.teacher.save.print.student.config", save.params().get("service"));
        JSONArray configs = new JSONObject(save.params().get("json")).getJSONArray("printConfigList");
        JSONArray content = configs.getJSONObject(0).getJSONArray("printConfigValues");
        assertEquals(1, content.getJSONObject(1).getInt("chosen"));
        JSONArray paper = configs.getJSONObject(1).getJSONArray("printConfigValues");
        assertEquals(0, paper.getJSONObject(0).getInt("chosen"));
        assertEquals(1, paper.getJSONObject(1).getInt("chosen"));
    }
}
