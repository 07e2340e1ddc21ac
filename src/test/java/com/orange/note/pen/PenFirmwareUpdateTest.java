package com.orange.note.pen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import com.dalrilor.bpen.common.Constants;
import com.dalrilor.bpen.service.BluetoothLEService;
import com.orange.note.AppTest;
import com.orange.note.common.action.PenManager;
import com.orange.note.home.R;
import com.orange.note.home.service.DfuService;
import com.orange.note.home.ui.activity.PenSettingsActivity;
import com.orange.note.stub.pen.BbbStandInPen;
import com.orange.note.stub.pen.StandInPen;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * The BBB pen's firmware update from /home/pen_settings: the maker's firmware service (backend
 * stand-in) is asked for the pen's newest firmware, "更新" downloads it with progress in the
 * update dialog, the pen is told to enter its upgrade mode and the Nordic DFU service is started
 * toward the pen's bootloader with the file.
 */
public class PenFirmwareUpdateTest extends AppTest {
    private static final String MAC = "C0:30:00:00:00:41";

    @After
    public void disconnect() throws InterruptedException {
        PenManager.getInstance().disconnectPen(RuntimeEnvironment.getApplication());
        // the BiBi SDK takes no new connection for 2 s after a disconnect
        Thread.sleep(2100);
    }

    private static BbbStandInPen connectedPen(String firmware) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // The app reaches the pen through this service by binding to it; registering its binder
        // with the shadow application makes bindService hand back this instance.
        BluetoothLEService service = Robolectric.buildService(BluetoothLEService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BluetoothLEService.class), service.onBind(new Intent()));
        BbbStandInPen pen = new BbbStandInPen(MAC, "BBB-0041");
        pen.switchOn();
        // acceptUse is called only after the app has written something to the pen, and only after
        // that is the app expected to report the pen connected.
        PenManager.getInstance().connectPen(app, pen.address, false, BasePenDriver.PenType.BBB);
        waitUntil(() -> !pen.written().isEmpty());
        pen.acceptUse();
        waitUntil(() -> PenManager.getInstance().isConnected());
        assertTrue(PenManager.getInstance().isConnected());
        // Has the pen report its firmware version; the update check depends on it, so the helper
        // waits until the app's current pen returns the same string.
        pen.firmware(firmware);
        waitUntil(() -> firmware.equals(PenManager.getInstance().getCurrentPen().getFirmwareVersion()));
        return pen;
    }

    private static PenSettingsActivity openSettings() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        PenSettingsActivity a = Robolectric.buildActivity(PenSettingsActivity.class,
            new Intent(app, PenSettingsActivity.class)).setup().get();
        // Opening the screen sends a request under /PenService/; the helper then waits for the
        // status label to get text before returning.
        waitUntil(() -> backend.requests().stream().anyMatch(r -> r.path().startsWith("/PenService/")));
        TextView status = a.findViewById(R.id.tv_ota_status);
        waitUntil(() -> status.getText().length() > 0);
        return a;
    }

    /** Taps "更新" and the dialog's confirm button; returns the dialog. */
    private static Dialog startUpdate(PenSettingsActivity a) throws InterruptedException {
        click(a.findViewById(R.id.tv_ota_status));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_btn_confirm).performClick();
        // idle() runs the main-thread work posted by the confirm tap before the dialog is
        // returned.
        idle();
        return dialog;
    }

    @Test
    public void newerFirmwareIsDownloadedWithProgressAndSentToThePen() throws Exception {
        BbbStandInPen pen = connectedPen("B2-PEN-V1.2.0");
        PenSettingsActivity a = openSettings();
        assertEquals("固件版本: B2-PEN-V1.2.0", ((TextView) a.findViewById(R.id.tv_ota_version)).getText().toString());
        assertEquals("更新", ((TextView) a.findViewById(R.id.tv_ota_status)).getText().toString());

        click(a.findViewById(R.id.tv_ota_status));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Set up before confirming, so each progress text the download sets, including the final
        // 100%, is recorded.
        List<String> progress = new ArrayList<>();
        ((TextView) dialog.findViewById(R.id.tv_progress)).addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(android.text.Editable s) {
                progress.add(s.toString());
            }
        });
        dialog.findViewById(R.id.tv_btn_confirm).performClick();
        // The upgrade-mode command is a two-byte write whose second byte is
        // COMMAND_LESS_UPDATE_DEVICE, sent on the RX characteristic; the download is expected to
        // be finished by then, so 100% is already recorded.
        waitUntil(() -> pen.written().stream().anyMatch(w -> w.value.length == 2 && w.value[1] == Constants.COMMAND_LESS_UPDATE_DEVICE));
        assertTrue(progress.contains("100%"));
        assertEquals("固件升级中...", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        StandInPen.Written upgrade = pen.written().stream().filter(w -> w.value.length == 2 && w.value[1] == Constants.COMMAND_LESS_UPDATE_DEVICE).findFirst().get();
        assertEquals(Constants.RX_CHAR_UUID, upgrade.characteristic);

        // the pen's bootloader answers on the pen's address plus one
        List<Intent> started = new ArrayList<>();
        // getNextStartedService removes each intent it returns, so intents for other services are
        // dropped while polling for the DFU one.
        waitUntil(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (next != null && DfuService.class.getName().equals(next.getComponent().getClassName())) {
                started.add(next);
            }
            return !started.isEmpty();
        });
        Intent dfu = started.get(0);
        assertEquals("C0:30:00:00:00:42", dfu.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        // The file handed to DFU must be byte for byte the newest firmware served by the stub
        // backend.
        File firmware = new File(dfu.getStringExtra(DfuBaseService.EXTRA_FILE_PATH));
        assertArrayEquals(Files.readAllBytes(new File("stubs/backend/files/B2-PEN-V1.3.0.zip").toPath()),
            Files.readAllBytes(firmware.toPath()));
        // reduce((x, y) -> y) keeps the last /PenService/ request, whose mac parameter must be the
        // pen's address.
        assertEquals(MAC, backend.requests().stream().filter(r -> r.path().startsWith("/PenService/"))
            .reduce((x, y) -> y).get().params().get("mac"));
    }

    @Test
    public void theDfuServiceIsStartedOnce() throws Exception {
        connectedPen("B2-PEN-V1.2.0");
        // the pen's bootloader advertises on the pen's address plus one
        new StandInPen("C0:30:00:00:00:42", "DfuTarg").advertise(new byte[]{0x02, 0x01, 0x06}, -50);
        startUpdate(openSettings());
        List<Intent> started = new ArrayList<>();
        // A one-element array holds the time of the first DFU start so the lambda can update it; 0
        // means no start has been seen yet.
        long[] firstAt = {0};
        waitUntil(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (next != null && DfuService.class.getName().equals(next.getComponent().getClassName())) {
                started.add(next);
                firstAt[0] = firstAt[0] == 0 ? System.currentTimeMillis() : firstAt[0];
            }
            // a second start would come 5 s after the first
            return firstAt[0] != 0 && System.currentTimeMillis() - firstAt[0] > 8000;
        });
        // Polling ran for 8 s after the first start, longer than the gap before a second start, so
        // exactly one DFU intent proves there was no repeat.
        assertEquals(1, started.size());
    }

    @Test
    public void theCheckSendsThePensFirmwareVersion() throws Exception {
        connectedPen("B2-PEN-V1.2.0");
        openSettings();
        // The last firmware-check request must carry the version the pen reported in connectedPen.
        assertEquals("B2-PEN-V1.2.0", backend.requests().stream().filter(r -> r.path().startsWith("/PenService/"))
            .reduce((x, y) -> y).get().params().get("curFirmwareVersion"));
    }

    @Test
    public void aPenOnTheNewestFirmwareIsUpToDate() throws Exception {
        connectedPen("B2-PEN-V1.3.0");
        PenSettingsActivity a = openSettings();
        TextView status = a.findViewById(R.id.tv_ota_status);
        // With the newest version already on the pen, the status shows the up-to-date text and has
        // no click listener, so no update can be started.
        assertEquals("已是最新版本", status.getText().toString());
        assertFalse(status.hasOnClickListeners());
    }

    @Test
    public void aFailedDownloadClosesTheDialogAndIsReported() throws Exception {
        // Overrides the firmware-check answer with a newer version whose download the test expects
        // to fail, before the settings screen asks for it.
        backend.put("/PenService/API/v1/firmwareCheck",
            "{\"newstFirmware\":\"B2-PEN-V1.3.0\",\"fileurl\":\"http://127.0.0.1:18080/download/missing.zip\"}");
        BbbStandInPen pen = connectedPen("B2-PEN-V1.2.0");
        PenSettingsActivity a = openSettings();
        Dialog dialog = startUpdate(a);
        // The failed download closes the dialog, and the toast's text, including the -1 code, is
        // read from the app's own toast layout.
        waitUntil(() -> !dialog.isShowing());
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(com.orange.note.common.R.id.tv_text);
        assertEquals("固件升级失败  -1 固件下载出错", toast.getText().toString());
        // No upgrade-mode command reaches the pen when the download fails.
        assertFalse(pen.written().stream().anyMatch(w -> w.value.length == 2 && w.value[1] == Constants.COMMAND_LESS_UPDATE_DEVICE));
    }
}
