/*
 * Reaches ModifyPaperActivity through ARouter with paperId 502 and waits for the stub's paper info
 * to fill the name field and content options. It then checks refusals in turn: no option checked,
 * then an empty name. Last it saves a new name and two options, then reads the request, the toast
 * and the bus post.
 */
package com.orange.note.problem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.android.arouter.launcher.ARouter;
import com.orange.note.AppTest;
import com.orange.note.problem.ui.activity.ModifyPaperActivity;
import com.zhy.view.flowlayout.TagFlowLayout;
import com.zhy.view.flowlayout.TagView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * A paper renamed and its content options changed through /problem/modify_paper; an empty choice
 * or name is refused.
 */
public class ModifyPaperTest extends AppTest {

    /**
     * The condition is asserted again after waitUntil returns, so a wait that ends with it false
     * fails here.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        waitUntil(done);
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void paperIsRenamedWithItsContentOptions() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ARouter.getInstance().build("/problem/modify_paper").withString("paperId", "502").navigation(host);
        Intent started = shadowOf(host).getNextStartedActivity();
        ModifyPaperActivity screen = Robolectric.buildActivity(ModifyPaperActivity.class, started).setup().get();
        EditText name = screen.findViewById(R.id.et_paper_name);
        // A non-empty name means the paper info has loaded.
        waitFor(() -> name.getText().length() > 0);
        assertEquals("502", backend.lastRequest().params().get("paperId"));
        assertEquals("期中复习卷", name.getText().toString());
        TagFlowLayout options = screen.findViewById(R.id.content_tags);
        // Three content options, the first checked from the loaded paper.
        assertEquals(3, options.getChildCount());
        assertTrue(((TagView) options.getChildAt(0)).isChecked());
        capture(screen, "problem-modify-paper");

        List<Object> posted = new ArrayList<>();
        // Collects bus posts from here on so the saved name can be read at the end.
        onBus(posted);

        // Unchecking the only checked option leaves none, which save refuses.
        options.getChildAt(0).performClick();
        screen.findViewById(R.id.settings_save).performClick();
        assertEquals("请选择内容设置", ShadowToast.getTextOfLatestToast());
        // Options 0 and 1 end up checked and are sent as paperTags "1,2".
        options.getChildAt(0).performClick();
        options.getChildAt(1).performClick();
        // Valid options with an empty name must toast the name refusal and keep the screen open.
        name.setText("");
        screen.findViewById(R.id.settings_save).performClick();
        assertEquals("请输入试卷名称", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        name.setText("期中复习卷（修订）");
        screen.findViewById(R.id.settings_save).performClick();
        waitFor(screen::isFinishing);
        assertEquals("com.orange.note.teacher.warehouse.save.paperinfo", backend.lastRequest().params().get("service"));
        assertEquals("期中复习卷（修订）", backend.lastRequest().params().get("paperName"));
        assertEquals("1,2", backend.lastRequest().params().get("paperTags"));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The first bus post is an Intent carrying the new name.
        assertEquals("期中复习卷（修订）", ((Intent) posted.get(0)).getStringExtra("paperName"));
    }
}
