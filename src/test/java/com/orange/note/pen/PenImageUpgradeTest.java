package com.orange.note.pen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import dfu.image.lib.transport.BleTransport;

/**
 * The firmware update of a pen whose bootloader is the image-upgrade kind (named DfuTarg5…, on the
 * pen's own address): the update takes the image-upgrade path (dfu.image) instead of Nordic DFU,
 * and the downloaded image is written to the pen's image-upgrade characteristic, the dialog
 * showing the end.
 */
public class PenImageUpgradeTest extends AppTest {
    private static final String MAC = "C0:30:00:00:00:45";

    @After
    public void disconnect() throws InterruptedException {
        PenManager.getInstance().disconnectPen(RuntimeEnvironment.getApplication());
        // Sleeps just over the 2 s during which the pen SDK refuses a new connection after a
        // disconnect.
        Thread.sleep(2100);
    }

    @Test
    public void aDfuTarg5PenIsSentTheImageOverTheImageUpgradeLink() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothLEService service = Robolectric.buildService(BluetoothLEService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BluetoothLEService.class), service.onBind(new Intent()));
        BbbStandInPen pen = new BbbStandInPen(MAC, "BBB-0045");
        pen.service(BleTransport.SMP_SERVICE, BleTransport.SMP_CHARACTERISTIC);
        pen.switchOn();
        PenManager.getInstance().connectPen(app, pen.address, false, BasePenDriver.PenType.BBB);
        waitUntil(() -> !pen.written().isEmpty());
        pen.acceptUse();
        waitUntil(() -> PenManager.getInstance().isConnected());
        pen.firmware("B2-PEN-V1.2.0");
        waitUntil(() -> "B2-PEN-V1.2.0".equals(PenManager.getInstance().getCurrentPen().getFirmwareVersion()));

        PenSettingsActivity a = Robolectric.buildActivity(PenSettingsActivity.class,
            new Intent(app, PenSettingsActivity.class)).setup().get();
        TextView status = a.findViewById(R.id.tv_ota_status);
        waitUntil(() -> "更新".contentEquals(status.getText()));

        click(status);
        // The device's name is changed after the dialog opens and before confirming, so the update
        // path is chosen from the new name.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // the pen restarted into its image-upgrade bootloader, which keeps the pen's address
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)).setName("DfuTarg5-0045");
        dialog.findViewById(R.id.tv_btn_confirm).performClick();
        byte[] image = Files.readAllBytes(new File("stubs/backend/files/B2-PEN-V1.3.0.zip").toPath());
        // Waits until at least as many bytes as the image holds have arrived, then requires an
        // exact match, so extra bytes also fail the test.
        waitUntil(() -> received(pen).length >= image.length);
        assertArrayEquals(image, received(pen));
        waitUntil(() -> "已升级到最新版本，请重新连接智慧笔".contentEquals(((TextView) dialog.findViewById(R.id.tv_content)).getText()));
        assertEquals("已升级到最新版本，请重新连接智慧笔", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        // the pen was told to enter its upgrade mode, and Nordic DFU was not started
        assertTrue(pen.written().stream().anyMatch(w -> w.value.length == 2 && w.value[1] == Constants.COMMAND_LESS_UPDATE_DEVICE));
        // Drains every started-service intent and fails if any of them targets the DFU service.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            assertFalse(DfuService.class.getName().equals(started.getComponent().getClassName()));
        }
    }

    /**
     * Joins, in write order, the values of every write to the image-upgrade characteristic and
     * ignores writes to other characteristics; the result is an empty array when none came.
     */
    private static byte[] received(StandInPen pen) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (StandInPen.Written w : pen.written()) {
            if (BleTransport.SMP_CHARACTERISTIC.equals(w.characteristic)) {
                out.write(w.value, 0, w.value.length);
            }
        }
        return out.toByteArray();
    }
}
