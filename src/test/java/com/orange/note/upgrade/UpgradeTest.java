/*
 * Runs the in-app upgrade flow: an Upgrade built from a download URL, apk folder and md5 is shown,
 * and its update button downloads the apk from the backend and then installs it or does not. show2
 * on the Application starts UpgradeDialogActivity, while show2 on a FragmentActivity adds an
 * UpgradeDialogFragment. setUp clears FileProvider's root cache, reports external storage as
 * mounted, grants write permission and registers a created DownloadService as the target of
 * bindService. Tests wait until the button shows the install label, then check the saved file, the
 * progress bar and whether an ACTION_VIEW install Intent was started.
 */
package com.orange.note.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.widget.Button;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.orange.note.AppTest;
import com.orange.note.upgrade.service.DownloadService;
import com.orange.note.upgrade.ui.UpgradeDialogActivity;
import com.orange.note.upgrade.widget.NumberProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.BooleanSupplier;

/**
 * The server's downloadApk action, as ActionDispatcher.startApkDownload builds it, shown from a
 * non-Activity context (UpgradeDialogActivity), downloaded from the backend stand-in with
 * progress and installed only when the md5 matches.
 */
public class UpgradeTest extends AppTest {
    /**
     * The md5 the config hands out and the one the valid offers use; the file the backend serves
     * must match it for the install to start.
     */
    private static final String APK_MD5 = "ed3f375e201eae8a273593a97a4adfaf";

    private Application app;
    /**
     * The app's external "apk" folder, taken again in each setUp and passed to every Upgrade as
     * its download folder.
     */
    private File apkDir;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps its roots per authority for the process; each test has new folders
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field of androidx.core's FileProvider, so if it is renamed
        // this reflection fails with NoSuchFieldException before any test runs.
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        app = RuntimeEnvironment.getApplication();
        apkDir = app.getExternalFilesDir("apk");
        // With storage reported as mounted and write permission granted, the download's storage
        // needs are met under Robolectric.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Android binds the service; here its binder is handed to the binding.
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        // Any bindService for the DownloadService component receives this one binder, so the
        // dialog talks to the service created just above.
        shadowOf(app).setComponentNameAndServiceForBindService(
            new ComponentName(app, DownloadService.class), service.onBind(new Intent(app, DownloadService.class)));
    }

    private Dialog offer(String url, String md5) {
        // Not forced, with a fixed title and message that the asserts compare against.
        return offer(url, md5, "发现新版本 9.200", "1. 修复已知问题", false);
    }

    /** As ActionDispatcher.startApkDownload builds it from the action's downloadApk. */
    private Dialog offer(String url, String md5, String title, String message, boolean force) {
        // show2 on the Application starts UpgradeDialogActivity, which Robolectric does not launch
        // on its own, so the started Intent is taken and the activity is built from it below.
        new Upgrade.Builder()
            .setDownloadUrl(url)
            .setApkDir(apkDir.getAbsolutePath())
            .setApkMd5(md5)
            .setTitle(title)
            .setMessage(message)
            .setForce(force)
            .setGoAppMarket(false)
            .setPackageName(app.getPackageName())
            .setAutoInstall(true)
            .build()
            .show2(app);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(UpgradeDialogActivity.class.getName(), started.getComponent().getClassName());
        // setup runs the activity through create, start and resume; it shows its dialog, which the
        // latest-dialog shadow then returns.
        Robolectric.buildActivity(UpgradeDialogActivity.class, started).setup();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        waitUntil(done);
    }

    private String apkUrl() {
        // The path the backend serves the apk at; the failure test uses a missing path under the
        // same folder instead.
        return backend.baseUrl() + "download/teacher-9.200.apk";
    }

    /** The downloadApk action of the upgrade config that the server's config query hands out. */
    private org.json.JSONObject serverOffer() throws Exception {
        // The upgrade config is a JSON string stored as one value in the map, so Gson escapes it,
        // and the query hands it back as a plain string to parse again below.
        backend.put("/teacher-app/api/app/config/query", new com.google.gson.Gson().toJson(java.util.Collections.singletonMap(
            "android.app.upgrade.config", "{\"version\":\"9.200\",\"action\":{\"type\":\"downloadApk\",\"downloadApk\":"
                + "{\"url\":\"" + apkUrl() + "\",\"md5\":\"" + APK_MD5 + "\",\"title\":\"发现新版本 9.200\","
                + "\"message\":\"1. 修复已知问题\",\"forceUpdate\":false,\"goAppMarket\":false}}}")));
        // A one-element array lets the lambda store the result; an error is only printed, which
        // leaves config[0] null and keeps waitFor waiting.
        Object[] config = new Object[1];
        new com.orange.note.common.repository.ApiRepository().queryConfigVersion("3")
            .subscribe(c -> config[0] = c, Throwable::printStackTrace);
        waitFor(() -> config[0] != null);
        String upgradeJson = (String) ((java.util.Map<?, ?>) config[0]).get("android.app.upgrade.config");
        // Returns the downloadApk object, whose url, md5, title, message and forceUpdate feed
        // offer exactly as the server sent them.
        return new org.json.JSONObject(upgradeJson).getJSONObject("action").getJSONObject("downloadApk");
    }

    @Test
    public void offeredUpgradeDownloadsWithProgressAndInstalls() throws Exception {
        org.json.JSONObject offered = serverOffer();
        Dialog dialog = offer(offered.getString("url"), offered.getString("md5"), offered.getString("title"),
            offered.getString("message"), offered.getBoolean("forceUpdate"));
        assertTrue(dialog.isShowing());
        assertEquals("发现新版本 9.200", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("1. 修复已知问题", ((TextView) dialog.findViewById(R.id.tv_update_info)).getText().toString());
        capture(dialog.getWindow().getDecorView(), "upgrade-offer");

        Button update = dialog.findViewById(R.id.btn_update);
        update.performClick();
        NumberProgressBar bar = dialog.findViewById(R.id.npb_progress);
        // The button switches to the install label only once the download finishes, so this wait
        // covers the whole transfer.
        waitFor(() -> update.getText().toString().equals("安装"));

        // The last request is the apk path, which shows the download used the URL taken from the
        // config.
        assertEquals("/download/teacher-9.200.apk", backend.lastRequest().path());
        assertEquals(100, bar.getProgress());
        assertEquals("100%", bar.getProgressText());
        File apk = new File(apkDir, "teacher-9.200.apk");
        // The file is saved under apkDir with the URL's last path segment as its name; 40299 is
        // the byte length of the apk the backend serves.
        assertEquals(40299, apk.length());
        // autoInstall is on, so a matching md5 starts the install Intent as soon as the download
        // ends, with no tap.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        capture(dialog.getWindow().getDecorView(), "upgrade-downloaded");
    }

    @Test
    public void wrongMd5IsNotInstalled() throws Exception {
        // The md5 does not match the served file.
        Dialog dialog = offer(apkUrl(), "00000000000000000000000000000000");
        Button update = dialog.findViewById(R.id.btn_update);
        update.performClick();
        waitFor(() -> update.getText().toString().equals("安装"));
        // The downloaded file is kept, but no install starts, either on its own or on a second tap
        // of install.
        assertTrue(new File(apkDir, "teacher-9.200.apk").isFile());
        assertNull(shadowOf(app).getNextStartedActivity());
        update.performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void failedDownloadIsReportedAndClosesTheDialog() throws Exception {
        // This path does not exist on the backend, so the download fails; the dialog is dismissed
        // and a toast is shown.
        Dialog dialog = offer(backend.baseUrl() + "download/missing.apk", APK_MD5);
        dialog.findViewById(R.id.btn_update).performClick();
        waitFor(() -> !dialog.isShowing());
        assertFalse(dialog.isShowing());
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offerOverAScreenShowsItsDialogFragmentAndDownloads() throws Exception {
        androidx.fragment.app.FragmentActivity screen =
            Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
        // autoInstall is off here, so the finished download waits for a tap.
        Upgrade upgrade = new Upgrade.Builder().setDownloadUrl(apkUrl()).setApkDir(apkDir.getAbsolutePath())
            .setApkMd5(APK_MD5).setTitle("发现新版本 9.200").setMessage("修复已知问题").setAutoInstall(false).build();
        // Given a FragmentActivity, show2 adds an UpgradeDialogFragment under the tag looked up
        // below instead of starting UpgradeDialogActivity.
        upgrade.show2(screen);
        idle();
        com.orange.note.upgrade.ui.UpgradeDialogFragment fragment = (com.orange.note.upgrade.ui.UpgradeDialogFragment)
            screen.getSupportFragmentManager().findFragmentByTag("UpgradeDialogFragment");
        assertTrue(fragment.getDialog().isShowing());
        android.view.View view = fragment.requireView();
        assertEquals("发现新版本 9.200", ((TextView) view.findViewById(R.id.tv_title)).getText().toString());
        Button update = view.findViewById(R.id.btn_update);
        update.performClick();
        waitFor(() -> update.getText().toString().equals("安装"));
        assertEquals(100, ((NumberProgressBar) view.findViewById(R.id.npb_progress)).getProgress());
        // not installed on its own (autoInstall off): the user taps install
        assertNull(shadowOf(app).getNextStartedActivity());
        update.performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());

        // A second show2 on the same screen adds no fragment under that tag.
        upgrade.show2(screen);
        idle();
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("UpgradeDialogFragment"));
    }

    @Test(expected = RuntimeException.class)
    public void offerWithoutMd5IsRefused() {
        // No md5 is set, so build throws a RuntimeException.
        new Upgrade.Builder().setDownloadUrl(apkUrl()).setApkDir(apkDir.getAbsolutePath()).build();
    }

    @Test
    public void offerIsShownAgainWhenTheScreenIsRecreated() throws Exception {
        new Upgrade.Builder().setDownloadUrl(apkUrl()).setApkDir(apkDir.getAbsolutePath()).setApkMd5(APK_MD5)
            .setTitle("发现新版本 9.200").setMessage("1. 修复已知问题").setForce(true).build().show2(app);
        Intent started = shadowOf(app).getNextStartedActivity();
        org.robolectric.android.controller.ActivityController<UpgradeDialogActivity> screen =
            Robolectric.buildActivity(UpgradeDialogActivity.class, started).setup();
        idle();
        Dialog before = ShadowDialog.getLatestDialog();
        assertTrue(before.isShowing());

        screen.recreate(); // a rotation
        idle();
        Dialog after = ShadowDialog.getLatestDialog();
        // Recreation builds a new dialog instance that is showing again with the same title, while
        // the activity itself stays open.
        org.junit.Assert.assertNotSame(before, after);
        assertTrue(after.isShowing());
        assertEquals("发现新版本 9.200", ((TextView) after.findViewById(R.id.tv_title)).getText().toString());
        assertFalse(screen.get().isFinishing());
    }
}
