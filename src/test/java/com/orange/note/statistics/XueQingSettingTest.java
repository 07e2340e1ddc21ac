/*
 * Drives the score-band settings activity against the backend responses AppTest supplies, and
 * checks what it loads, what it sends on confirm and which inputs it refuses. open starts the
 * activity and waits until the first name field is filled, the sign that the bands have loaded.
 * Tests then edit EditTexts by id and click confirm. A save is found by its path among
 * backend.requests(), and a refusal is shown by the last toast together with the absence of any
 * save request.
 */
package com.orange.note.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.orange.note.AppTest;
import com.orange.note.home.R;
import com.orange.note.home.ui.activity.XueQingSettingActivity;
import com.orange.note.stub.backend.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import androidx.lifecycle.ViewModelProvider;
import com.orange.note.home.viewmodel.XueQingViewModel;
import com.orange.note.home.widget.XueQingSettingDialog;

/**
 * Editing the score bands (/home/xueqing_setting, from the more-actions page for roles 9/10),
 * started with the Intent ARouter builds for that route.
 */
public class XueQingSettingTest extends AppTest {

    /**
     * Delegates to AppTest.waitUntil, so the polling and any timeout behave as it defines them.
     */
    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        waitUntil(done);
    }

    /** The text of the app's last toast (ToastUtils shows it in its own view). */
    static String toast() {
        // Gives null when no toast was shown; a toast without a custom view falls back to the
        // shadow's stored text, and otherwise the text is read from tv_text in that view.
        android.widget.Toast t = ShadowToast.getLatestToast();
        if (t == null) return null;
        if (t.getView() == null) return ShadowToast.getTextOfLatestToast();
        return ((android.widget.TextView) t.getView().findViewById(com.orange.note.common.R.id.tv_text)).getText().toString();
    }

    private XueQingSettingActivity open() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XueQingSettingActivity.class);
        XueQingSettingActivity a = Robolectric.buildActivity(XueQingSettingActivity.class, intent).setup().get();
        // The fields are filled only after the level data arrives, so a non-empty first name marks
        // that loading is done.
        waitFor(() -> ((EditText) a.findViewById(R.id.et_name_1)).length() > 0);
        return a;
    }

    private static EditText field(XueQingSettingActivity a, int id) {
        return a.findViewById(id);
    }

    @Test
    public void editedBandsAreSaved() throws Exception {
        XueQingSettingActivity a = open();
        // These are the defaults from the backend's level response, read before anything is
        // edited.
        assertEquals("优秀", field(a, R.id.et_name_1).getText().toString());
        assertEquals("90", field(a, R.id.et_score_1).getText().toString());
        assertEquals("89", field(a, R.id.et_score_4).getText().toString());
        assertEquals("11", field(a, R.id.et_score_11).getText().toString());

        field(a, R.id.et_name_1).setText("拔尖");
        // et_score_3 and et_score_6 are linked by a text watcher, so writing 75 here makes the
        // other field 74, one below.
        field(a, R.id.et_score_3).setText("75");
        // the watcher keeps the next row's top one below this row's bottom
        assertEquals("74", field(a, R.id.et_score_6).getText().toString());
        click(a.findViewById(R.id.tv_confirm));
        // The save runs asynchronously, so the test waits for the activity to finish before
        // reading the recorded requests.
        waitFor(a::isFinishing);

        // findFirst().get() throws when no request with this path was recorded, which fails the
        // test.
        BackendServer.Recorded save = backend.requests().stream()
            .filter(r -> r.path().equals("/teacher-app/api/exam/common/score/count/level/save/V2")).findFirst().get();
        // Scores go out as JSON strings: the renamed first band keeps its unchanged 90, the edited
        // bound appears as "75", and the rank bands are sent in the same body.
        assertTrue(save.body(), save.body().contains("\"label\":\"拔尖\",\"minScore\":\"90\""));
        assertTrue(save.body(), save.body().contains("\"minScore\":\"75\""));
        assertTrue(save.body().contains("\"gradeRank\""));
        assertEquals("保存成功", toast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void aRowWithItsBoundsReversedIsRefused() throws Exception {
        XueQingSettingActivity a = open();
        // 65 in et_score_20 leaves that row with its bounds reversed, and the check rejects it
        // before any request is made.
        field(a, R.id.et_score_20).setText("65");
        click(a.findViewById(R.id.tv_confirm));
        assertEquals("分数段中每行左边框中填写的数字需小于或等于右边的数字", toast());
        // A refused save sends nothing and keeps the page open.
        assertFalse(backend.requests().stream().anyMatch(r -> r.path().endsWith("/save/V2")));
        assertFalse(a.isFinishing());
    }

    @Test
    public void anEmptyNameIsRefused() throws Exception {
        XueQingSettingActivity a = open();
        // Any empty name blocks the save with the completeness toast.
        field(a, R.id.et_name_6).setText("");
        click(a.findViewById(R.id.tv_confirm));
        assertEquals("需全部填写完成才能保存", toast());
        assertFalse(backend.requests().stream().anyMatch(r -> r.path().endsWith("/save/V2")));
    }

    @Test
    public void anEmptyFourthRowLowerBoundIsRefused() throws Exception {
        XueQingSettingActivity a = open();
        // et_score_7 is the fourth row's lower bound; an empty bound is refused the same way as an
        // empty name.
        field(a, R.id.et_score_7).setText("");
        click(a.findViewById(R.id.tv_confirm));
        assertEquals("需全部填写完成才能保存", toast());
        assertFalse(backend.requests().stream().anyMatch(r -> r.path().endsWith("/save/V2")));
    }

    @Test
    public void theSettingDialogRefusesAnEmptyLastRankBound() throws Exception {
        // Replaces the level response with four score bands and four rank bands whose bounds are
        // 10, 30, 60 and 100, so the dialog has rank rows to show.
        backend.put("/teacher-app/api/exam/teacher/score/count/level",
            "{\"score\":[{\"label\":\"优秀\",\"minScore\":90},{\"label\":\"良好\",\"minScore\":80},"
            + "{\"label\":\"中等\",\"minScore\":70},{\"label\":\"及格\",\"minScore\":60}],"
            + "\"gradeRank\":[{\"label\":\"前10名\",\"minScore\":10},{\"label\":\"11-30名\",\"minScore\":30},"
            + "{\"label\":\"31-60名\",\"minScore\":60},{\"label\":\"60名以后\",\"minScore\":100}]}");
        XueQingSettingActivity a = open();
        // ViewModelProvider(a) gives the activity's own XueQingViewModel instance, so the dialog
        // shares it with the page; the dialog is built directly with type 1.
        XueQingSettingDialog dialog = new XueQingSettingDialog(a, 1, new ViewModelProvider(a).get(XueQingViewModel.class));
        dialog.show();
        EditText last = dialog.findViewById(R.id.et_score_16);
        // The dialog fills its fields asynchronously; it waits for the last rank bound before
        // clearing it.
        waitFor(() -> last.length() > 0);
        last.setText("");
        click(dialog.findViewById(R.id.tv_confirm));
        assertEquals("需全部填写完成才能保存", toast());
        // On refusal the dialog stays open.
        assertTrue(dialog.isShowing());
    }
}
