/*
 * Opens the dialog screen with a title and a message as extras and checks that both are shown.
 * Confirming, with a VIP address put into AppConfig first, must route to the web screen carrying
 * that address and a fixed title, and must finish the dialog. Cancelling must finish it without
 * starting any activity.
 */
package com.orange.note.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.orange.note.AppTest;
import com.orange.note.common.AppConfig;
import com.orange.note.common.BaseApp;
import com.orange.note.home.R;
import com.orange.note.home.ui.activity.DialogActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


/** /home/dialog {title, message}: the message shown; confirming opens the VIP page, cancelling just closes. */
public class VipDialogTest extends AppTest {

    /**
     * Both tests build the dialog from these same extras, so they see an identical screen.
     */
    private DialogActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DialogActivity.class)
                .putExtra("title", "会员功能").putExtra("message", "导出错题本需要开通会员");
        return Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
    }

    @Test
    public void confirmOpensTheVipPage() throws Exception {
        // Set before the dialog opens; the routed Intent must carry exactly this address as its
        // url extra.
        AppConfig.putString(AppConfig.VIP_URL, "http://127.0.0.1:18080/h5/vip.html");

        DialogActivity dialog = open();
        assertEquals("会员功能", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("导出错题本需要开通会员", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.findViewById(R.id.confirm).performClick();
        Intent opened = routedTo(com.orange.note.home.ui.activity.WebActivity.class); // ARouter's interceptors may hand on from a pool thread
        assertEquals("http://127.0.0.1:18080/h5/vip.html", opened.getStringExtra("url"));
        assertEquals("会员中心", opened.getStringExtra("title"));
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void cancelJustCloses() {
        DialogActivity dialog = open();
        dialog.findViewById(R.id.cancel).performClick();
        assertTrue(dialog.isFinishing());
        // The application has no queued start, so cancel launched nothing.
        assertEquals(null, shadowOf(BaseApp.getInstance()).getNextStartedActivity());
    }
}
