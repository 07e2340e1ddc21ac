/*
 * Drives FirmwareUpdater against a TqlStandInPen linked through the PenCommAgent singleton.
 * connect() switches the pen on and waits for onConnected; each test then gets an updater from
 * getFileInfo with an Upgrade listener. Each test ends with disconnectAll in a finally block, so
 * the shared agent keeps no link for the next test. The tests check three things: that the written
 * packets rebuild the file, that an unreadable path fails at once, and that a key mismatch stops
 * the standard upgrade.
 */
package com.orange.note.pensdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import com.orange.note.AppTest;
import com.orange.note.stub.pen.StandInPen;
import com.orange.note.stub.pen.TqlStandInPen;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import ble.ProgramListener;
import file.FirmwareUpdater;
import file.UpgradeResult;
import pen.comm.AppConfig;
import pen.comm.PenCommAgent;

/**
 * Sending a firmware file to a TQL pen (FirmwareUpdater's payload path): the SDK asks the pen to
 * get ready, the pen reports its upgrade mode ready, and the SDK opens a second link and writes
 * the file to the pen in packets.
 */
public class TqlFirmwareTest extends AppTest {

    /**
     * Polls up to 300 times with 50 ms sleeps (about 15 s), running idle() each round so queued
     * looper work can produce the awaited state. It returns without asserting, so callers check
     * the outcome themselves; the final idle() runs work posted by the last callback.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        idle();
    }

    /**
     * Keeps only the outcome: success as a latch, failure as a flag set by either onFailure or
     * onError; every other callback is ignored.
     */
    private static final class Upgrade implements ProgramListener {
        final CountDownLatch success = new CountDownLatch(1);
        volatile boolean failed;

        @Override public void onProgress(int progress) { }
        @Override public void onFileInfo(int payloadLength, String keyA, int dataLength, String keyB) { }
        @Override public void onKeyInfo(String keyA, String keyB) { }
        @Override public void onStateError(int state) { }
        @Override public void onStartProgram() { }
        @Override public void onPrepare() { }
        @Override public void onSuccess() { success.countDown(); }
        @Override public void onFailure() { failed = true; }
        @Override public void onFinish() { }
        @Override public void onError(int code) { failed = true; }
    }

    /** Switches the pen on and connects it through the SDK. */
    private static PenCommAgent connect(TqlStandInPen pen) throws Exception {
        pen.switchOn();
        // The agent is a per-application singleton, which is why every test disconnects it when
        // done.
        PenCommAgent sdk = PenCommAgent.getInstance(RuntimeEnvironment.getApplication());
        PenEvents events = new PenEvents();
        sdk.setConnectionListener(events.listener);
        assertTrue(sdk.connect(pen.address));
        // Waits for the proxy listener's onConnected before any upgrade call; await does not fail
        // if it never comes.
        await(() -> events.connected.getCount() == 0);
        return sdk;
    }

    @Test
    public void theFirmwareFileIsWrittenToThePen() throws Exception {
        byte[] firmware = Files.readAllBytes(new File("stubs/backend/files/B2-PEN-V1.3.0.zip").toPath());
        TqlStandInPen pen = new TqlStandInPen("C0:30:00:00:00:01", "TQL-Q01");
        PenCommAgent sdk = connect(pen);
        try {
            Upgrade upgrade = new Upgrade();
            FirmwareUpdater updater = sdk.getFileInfo(upgrade);
            // Writes are counted first, so the wait below ends on the SDK's first new write after
            // the upgrade starts, the request that the pen's reply answers.
            int before = pen.written().size();
            updater.startUpgradeFromBytes(firmware);
            await(() -> pen.written().size() > before);
            // the pen reports its upgrade mode ready
            pen.reply((byte) 0x00, (byte) 0x08, (byte) 0x03, (byte) 0x02, (byte) 0x01, (byte) 0x00);
            // Waiting on either outcome lets a failure end the wait early; the next assertion then
            // demands success.
            await(() -> upgrade.success.getCount() == 0 || upgrade.failed);
            assertEquals(0, upgrade.success.getCount());

            List<StandInPen.Written> written = pen.written();
            ByteArrayOutputStream received = new ByteArrayOutputStream();
            // The payload takes ceil(length / PACKET_SIZE) writes, computed as (length +
            // PACKET_SIZE - 1) / PACKET_SIZE; e.g. 45 bytes with 20-byte packets gives 64 / 20 =
            // 3. Only that many final writes are checked, which leaves earlier command writes out,
            // and their concatenation must equal the file byte for byte.
            for (StandInPen.Written w : written.subList(written.size() - (firmware.length + AppConfig.PACKET_SIZE - 1) / AppConfig.PACKET_SIZE, written.size())) {
                assertEquals(AppConfig.COMMAND_UUID, w.characteristic);
                received.write(w.value);
            }
            assertArrayEquals(firmware, received.toByteArray());
        } finally {
            sdk.disconnectAll();
        }
    }

    @Test
    public void aFirmwareFileThatCannotBeReadFailsTheUpgrade() throws Exception {
        PenCommAgent sdk = connect(new TqlStandInPen("C0:30:00:00:00:02", "TQL-Q02"));
        try {
            Upgrade upgrade = new Upgrade();
            FirmwareUpdater updater = sdk.getFileInfo(upgrade);
            // The assertions follow with no wait, so a missing file must report failure and clear
            // isBtRunning before this call returns.
            updater.startUpgradeFromPath(new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing.bin").getPath());
            assertTrue(upgrade.failed);
            assertFalse(FirmwareUpdater.isBtRunning);
        } finally {
            sdk.disconnectAll();
        }
    }

    @Test
    public void aBinFileWithOneWrongKeyIsNotFlashed() throws Exception {
        // .bin header: keyA 0x11 at 18..33, keyB 0x22 at 48..63, 10 bytes of DATA after it
        byte[] bin = new byte[74];
        // Arrays.fill's end index is exclusive, so 34 fills bytes 18 to 33, sixteen bytes of key.
        Arrays.fill(bin, 18, 34, (byte) 0x11);
        Arrays.fill(bin, 48, 64, (byte) 0x22);
        bin[44] = 10;
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "one-key.bin");
        Files.write(file.toPath(), bin);
        PenCommAgent sdk = connect(new TqlStandInPen("C0:30:00:00:00:03", "TQL-Q03"));
        try {
            FirmwareUpdater updater = sdk.getFileInfo(new Upgrade());
            // 0 is the result for a file whose header was accepted.
            assertEquals(0, updater.loadBinFile(file.getPath()));
            // keyA matches the file, keyB does not
            updater.parseKeyString("11".repeat(16) + "33".repeat(16));
            assertEquals(UpgradeResult.KEY_MISMATCH, updater.startUpgradeStandard());
        } finally {
            sdk.disconnectAll();
        }
    }
}
