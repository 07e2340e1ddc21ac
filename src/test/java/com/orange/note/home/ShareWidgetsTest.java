/*
 * Drives ShareDocDialog and InputScorePopup on a bare FragmentActivity. The share tests register
 * installed packages with the shadow package manager and configure send.word.packages as a
 * comma-separated list of candidates; the dialog offers only those found installed, and a tap
 * starts an intent whose action, target package, stream and flags are checked. freshFileRoots runs
 * first in each share test because FileProvider keeps its roots in a static cache that outlives
 * one test. The score test types into the popup's field and checks what reaches the listener.
 */
package com.orange.note.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.orange.note.AppTest;
import com.orange.note.common.settings.ApolloSettings;
import com.orange.note.home.widget.InputScorePopup;
import com.orange.note.home.widget.ShareDocDialog;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The document share sheet (the exported Word file sent to an installed office app) and the score
 * input popup (a question's score, at most one decimal place).
 */
public class ShareWidgetsTest extends AppTest {

    private static void install(FragmentActivity a, String pkg, String label) {
        // A minimal PackageInfo is enough to show up as installed; nonLocalizedLabel makes the
        // shown name the given string without any resources.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(a.getPackageManager()).installPackage(info);
    }

    /** FileProvider keeps each authority's roots in a static map: this test's app data folder is new. */
    private static void freshFileRoots() throws Exception {
        // get(null) works because the field is static; if the library renames the field,
        // getDeclaredField throws.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /** The doc sheet for paper.docx, with the given packages configured, laid out. */
    private static ShareDocDialog showShareDoc(FragmentActivity a, String packages) throws Exception {
        ApolloSettings.INSTANCE.putAll(java.util.Map.of("send.word.packages", packages));
        File doc = new File(a.getCacheDir(), "paper.docx");
        // An empty file is enough, since only its path reaches the share intent; createNewFile
        // returns false when the file already exists, and that result is ignored.
        doc.createNewFile();
        ShareDocDialog dialog = new ShareDocDialog(a, doc.getAbsolutePath());
        // loadWordApps builds the list and shows the dialog, and the idle lets the show complete
        // before layout.
        dialog.loadWordApps();
        idle();
        // Laying out the dialog's root view creates the list rows that the tests read and click.
        ResourceTest.layout(dialog.findViewById(R.id.list).getRootView());
        return dialog;
    }

    @Test
    public void shareDocListsInstalledOfficeAppsAndSendsTheFile() throws Exception {
        freshFileRoots();
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        install(a, "cn.wps.moffice_eng", "WPS Office");
        ShareDocDialog dialog = showShareDoc(a, "cn.wps.moffice_eng,com.microsoft.office.word");
        RecyclerView list = dialog.findViewById(R.id.list);
        // Word is configured but not installed here: only WPS is offered
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("WPS Office", ((TextView) list.getChildAt(0).findViewById(R.id.app_name)).getText().toString());
        // Tapping the row sends the file to that package and dismisses the dialog, both asserted
        // below.
        list.getChildAt(0).performClick();
        idle();
        Intent sent = shadowOf(a).getNextStartedActivity();
        assertNotNull(sent);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("cn.wps.moffice_eng", sent.getComponent().getPackageName());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.toString(), stream.toString().endsWith("paper.docx"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void shareDocWithoutOfficeAppsSaysSo() throws Exception {
        freshFileRoots();
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ApolloSettings.INSTANCE.putAll(java.util.Map.of("send.word.packages", "cn.wps.moffice_eng"));
        File doc = new File(a.getCacheDir(), "x.docx");
        doc.createNewFile();
        ShareDocDialog dialog = new ShareDocDialog(a, doc.getAbsolutePath());
        // WPS is configured but never installed in this test, so nothing can be offered: the
        // dialog stays hidden and a toast explains why.
        dialog.loadWordApps();
        idle();
        assertFalse(dialog.isShowing());
        assertTrue(LayingCodeWorkbookBindTest.toast().startsWith("找不到相应的应用"));
    }

    @Test
    public void scoreInputKeepsOneDecimalAndSkipsBlank() throws Exception {
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The title and the maximum 5 are given here; the hint shown below is built from that
        // maximum.
        InputScorePopup popup = new InputScorePopup(a, "第3题", "5");
        List<String> scores = new ArrayList<>();
        popup.setListener(scores::add);
        popup.showAtLocation(a.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        idle();
        View content = popup.getContentView();
        EditText edit = content.findViewById(R.id.edit_text);
        assertEquals("填写0—5分，可以填写0.5分", edit.getHint().toString());
        assertEquals("第3题", ((TextView) content.findViewById(R.id.tv_title)).getText().toString());
        // Whitespace-only input is treated as blank: sure neither calls the listener nor closes
        // the popup.
        edit.setText("  ");
        content.findViewById(R.id.tv_sure).performClick();
        assertTrue(popup.isShowing());
        assertTrue(scores.isEmpty());
        // The field cuts the typed 4.55 to one decimal place as soon as the text is set, before
        // sure is pressed.
        edit.setText("4.55");
        assertEquals("4.5", edit.getText().toString());
        content.findViewById(R.id.tv_sure).performClick();
        idle();
        // The listener receives exactly the text shown, 4.5, and the popup closes after it.
        assertEquals(List.of("4.5"), scores);
        assertFalse(popup.isShowing());
    }

    @Test
    public void shareDocKeepsTheReadGrantForTheOfficeApp() throws Exception {
        freshFileRoots();
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        install(a, "com.microsoft.office.word", "Word");
        RecyclerView list = showShareDoc(a, "com.microsoft.office.word").findViewById(R.id.list);
        list.getChildAt(0).performClick();
        idle();
        Intent sent = shadowOf(a).getNextStartedActivity();
        assertNotNull(sent);
        // sdk 35: the document is a FileProvider content Uri (the data of a VIEW intent), readable only with the grant
        assertTrue(Integer.toHexString(sent.getFlags()), (sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
