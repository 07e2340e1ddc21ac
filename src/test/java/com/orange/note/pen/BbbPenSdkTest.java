package com.orange.note.pen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothGatt;

import com.dalrilor.bpen.blemanager.StrokeBuilder;
import com.dalrilor.bpen.command.BiBiCommand;
import com.dalrilor.bpen.common.Constants;
import com.dalrilor.bpen.delegate.BlueDelegate;
import com.dalrilor.bpen.model.Pen;
import com.dalrilor.bpen.model.PointData;
import com.dalrilor.bpen.service.BluetoothLEService;
import com.orange.note.AppTest;
import com.orange.note.stub.pen.BbbStandInPen;
import com.orange.note.stub.pen.StandInPen;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The BiBi pen SDK (the layer under the BBB driver) with a stand-in BiBi pen: a connect command
 * opens the link and sends the start command, the pen's go-ahead connects it, and its realtime
 * frames are parsed into dots on the page; its battery reply is reported.
 */
public class BbbPenSdkTest extends AppTest {

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        idle();
    }

    /** Records what the SDK reports. */
    static final class Reports implements BlueDelegate {
        final List<String> events = new CopyOnWriteArrayList<>();
        final List<PointData> dots = new CopyOnWriteArrayList<>();
        final List<PointData> batch = new CopyOnWriteArrayList<>();
        volatile int battery = -1;

        public void didDiscoverWithPen(Pen pen, int rssi) { events.add("found " + pen.getAddress()); }
        public void didConnect(Pen pen, int state, int firmware) { events.add("connected " + pen.getAddress()); }
        public void didConnectFail(BluetoothGatt gatt, int status, int newState) { events.add("failed"); }
        public void didDisconnect(Pen pen, int status, int newState) { events.add("disconnected"); }
        public void notifyRealTimePointData(List<PointData> list, int seq) { dots.addAll(list); }
        public void notifyBatchPointData(List<PointData> list) { batch.addAll(list); }
        public void notifyWrittingBatchPointData(List<PointData> list) { }
        public void notifyOfflineBatchPointData(List<PointData> list, int seq) { }
        public void notifyCameraState() { }
        public void notifyChargeState(int state) { }
        public void notifyModel(String model) { }
        public void notifyBattery(int battery) { this.battery = battery; }
        public void notifyBoundMobile(String mobile) { }
        public void notifySyncComplete() { }
        public void notifyFirmwareWithNewVersion(String version) { }
        public void notifyContinueToUseFail() { events.add("refused"); }
        public void notifyContinueToUseSuccess() { }
        public void unsynchronizedDataWithPercentage(float percent) { }
        public void notifyDataSynchronizationMode(int mode) { }
        public void accelerometerDataSendFromPenOnXYZ(float x, float y, float z, int t) { }
    }

    /** Switches the pen on and asks the service to connect to it; returns once the pen has been written to. */
    private static Reports connect(BbbStandInPen pen) throws Exception {
        pen.switchOn();
        BluetoothLEService service = Robolectric.buildService(BluetoothLEService.class).create().get();
        Reports reports = new Reports();
        service.setblueDelegate(reports);
        service.initialize();

        BiBiCommand.connect(RuntimeEnvironment.getApplication(), pen.address);
        await(() -> !pen.written().isEmpty());
        return reports;
    }

    /** The dots a fresh StrokeBuilder hands on for {@code in}, in order. */
    private static List<PointData> handOn(List<PointData> in) {
        List<PointData> out = new ArrayList<>();
        new StrokeBuilder().addPoints(in, -1, (list, seq) -> out.addAll(list));
        return out;
    }

    @Test
    public void aConnectedPensStrokeArrivesAsDotsOnItsPage() throws Exception {
        BbbStandInPen pen = new BbbStandInPen("C0:30:00:00:00:01", "BBB-0001");
        Reports reports = connect(pen);
        StandInPen.Written start = pen.written().get(0);
        assertEquals(Constants.RX_CHAR_UUID, start.characteristic);
        assertArrayEquals(new byte[]{0x00, (byte) Constants.COMMAND_LESS_CONNECT}, start.value);

        pen.acceptUse();
        await(() -> reports.events.contains("connected " + pen.address));
        assertTrue(reports.events.toString(), reports.events.contains("connected " + pen.address));

        pen.stroke(1, 42, 0x60, new int[]{1000, 2000}, new int[]{1010, 2020}, new int[]{1020, 2040});
        await(() -> reports.dots.size() >= 3);
        PointData first = reports.dots.get(0);
        assertEquals(42, first.getPage_id());
        assertEquals(1, first.getPaper_type());
        assertEquals(1000 * 0.021167f, first.get_x(), 0.001f);
        assertEquals(2000 * 0.021167f, first.get_y(), 0.001f);
        assertTrue(first.isStroke_start());

        pen.battery(77);
        await(() -> reports.battery == 77);
        assertEquals(77, reports.battery);
    }

    @Test
    public void aStrokeGoingOnInTheNextPacketOnAHighPageIsNotSplit() throws Exception {
        BbbStandInPen pen = new BbbStandInPen("C0:30:00:00:00:03", "BBB-0003");
        Reports reports = connect(pen);
        pen.acceptUse();
        await(() -> reports.events.contains("connected " + pen.address));

        // Each realtime packet repeats the paper frame (type 1, page 0x80000001: the top bit of
        // its low word is set); both dots carry pen status 1, so the second goes on with the stroke.
        pen.send(Constants.TX_CHAR_UUID, new byte[]{0x00, 0x01, 0x01, 0x01, 0x00, 0x00, (byte) 0x80,
            0x60, (byte) 0xA1, 0x0F, (byte) 0xA0, 0x0F});
        await(() -> reports.dots.size() >= 1);
        pen.send(Constants.TX_CHAR_UUID, new byte[]{0x00, 0x01, 0x01, 0x01, 0x00, 0x00, (byte) 0x80,
            0x60, (byte) 0xC9, 0x0F, (byte) 0xC8, 0x0F});
        await(() -> reports.dots.size() >= 2);
        assertEquals(2, reports.dots.size());
        assertEquals(0x80000001L, reports.dots.get(1).getPage_id());
        assertEquals(1010 * 0.021167f, reports.dots.get(1).get_x(), 0.001f);
        assertFalse(reports.dots.get(1).isStroke_start());
    }

    @Test
    public void aStrokeSentInOneSyncChunkArrivesAsBatchDots() throws Exception {
        BbbStandInPen pen = new BbbStandInPen("C0:30:00:00:00:04", "BBB-0004");
        Reports reports = connect(pen);
        pen.acceptUse();
        await(() -> reports.events.contains("connected " + pen.address));

        // Sync packet 01: stroke number 5, chunk 0 of 1 chunk, one 5-byte point (pressure 0x60,
        // x 1000, y 2000).
        pen.send(Constants.TX_CHAR_UUID, new byte[]{0x01, 0x05, 0x00, 0x01,
            0x60, (byte) 0xA1, 0x0F, (byte) 0xA0, 0x0F});
        await(() -> !reports.batch.isEmpty());
        assertFalse(reports.batch.isEmpty());
        assertEquals(1000 * 0.021167f, reports.batch.get(0).get_x(), 0.001f);
        assertEquals(2000 * 0.021167f, reports.batch.get(0).get_y(), 0.001f);
    }

    @Test
    public void aBbbb8PensTimeLateInTheDayGoesOnToTheNextDay() throws Exception {
        // A zone where it is now 20:xx, so the pen's time (8 hours on) falls on the next day.
        TimeZone zone = TimeZone.getDefault();
        int offset = (20 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) + 24) % 24;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset > 14 ? offset - 24 : offset)));
        try {
            BbbStandInPen pen = new BbbStandInPen("C0:30:00:00:00:05", "BBBB8-0005");
            connect(pen);
            pen.acceptUse();
            await(() -> pen.written().stream().anyMatch(w -> w.value.length == 10 && w.value[1] == Constants.COMMAND_LESS_WORLD_TIME));
            byte[] time = pen.written().stream().filter(w -> w.value.length == 10 && w.value[1] == Constants.COMMAND_LESS_WORLD_TIME).findFirst().get().value;
            Calendar penTime = Calendar.getInstance();
            penTime.add(Calendar.HOUR_OF_DAY, 8);
            assertEquals(penTime.get(Calendar.DAY_OF_MONTH), time[5]);
            assertEquals(penTime.get(Calendar.HOUR_OF_DAY), time[7]);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void cleaningTheBatchDataSendsTheFlashClearCommand() throws Exception {
        BbbStandInPen pen = new BbbStandInPen("C0:30:00:00:00:06", "BBB-0006");
        connect(pen);
        int before = pen.written().size();
        BiBiCommand.CleanBatchData(RuntimeEnvironment.getApplication());
        await(() -> pen.written().size() > before);
        assertArrayEquals(new byte[]{0x00, Constants.COMMAND_LESS_PenFlashPointDataClear}, pen.written().get(before).value);
    }

    @Test
    public void askingForTheRemainingDataStartsNoFirmwareUpdate() throws Exception {
        BbbStandInPen pen = new BbbStandInPen("C0:30:00:00:00:07", "BBB-0007");
        connect(pen);
        int before = pen.written().size();
        BiBiCommand.askPenToUpdateReminingDataBytes(RuntimeEnvironment.getApplication());
        await(() -> pen.written().size() > before);
        assertFalse(pen.written().stream().anyMatch(w -> w.value.length > 1 && w.value[1] == Constants.COMMAND_LESS_UPDATE_DEVICE));
    }

    @Test
    public void aPenThatRefusesUseIsNotConnected() throws Exception {
        BbbStandInPen pen = new BbbStandInPen("C0:30:00:00:00:02", "BBB-0002");
        pen.switchOn();
        BluetoothLEService service = Robolectric.buildService(BluetoothLEService.class).create().get();
        Reports reports = new Reports();
        service.setblueDelegate(reports);
        service.initialize();

        BiBiCommand.connect(RuntimeEnvironment.getApplication(), pen.address);
        await(() -> !pen.written().isEmpty());
        pen.send(Constants.TX_CHAR_UUID, new byte[]{0x00, 0x07, 0x02});
        await(() -> reports.events.contains("refused"));
        assertEquals("[refused]", reports.events.toString());
    }

    @Test
    public void uncertainDotsBetweenTheFirstTwoRealOnesStayInTheStroke() {
        // A stroke along y = 10: a real dot, two uncertain dots, then real dots. The uncertain
        // dots are placed on the line into the next real dot, not dropped.
        List<PointData> in = new ArrayList<>();
        for (int x = 10; x <= 17; x++) {
            in.add(new PointData(1, 42, x, 10, 0x60, x == 10, 0, false, x == 11 || x == 12));
        }
        List<PointData> out = handOn(in);
        assertEquals(2, out.stream().filter(PointData::isIsvirtual).count());
    }

    @Test
    public void aStraightStrokeOpeningWithUncertainDotsKeepsThemInOrder() {
        // A stroke along y = 10 whose first three dots are uncertain: every dot handed on lies
        // further right than the one before.
        List<PointData> in = new ArrayList<>();
        for (int x = 10; x <= 19; x++) {
            in.add(new PointData(1, 42, x, 10, 0x60, x == 10, 0, false, x <= 12));
        }
        List<PointData> out = handOn(in);
        for (int i = 1; i < out.size(); i++) {
            assertTrue("dot " + i, out.get(i - 1).get_x() < out.get(i).get_x());
        }
    }

    @Test
    public void aStrokeWithUncertainDotsAfterItsFirstRealOneHandsOnEachDotOnce() {
        // A stroke along y = 10: a real dot, two uncertain dots, then real dots. Every dot handed
        // on lies further right than the one before, so none comes twice.
        List<PointData> in = new ArrayList<>();
        for (int x = 10; x <= 17; x++) {
            in.add(new PointData(1, 42, x, 10, 0x60, x == 10, 0, false, x == 11 || x == 12));
        }
        List<PointData> out = handOn(in);
        for (int i = 1; i < out.size(); i++) {
            assertTrue("dot " + i, out.get(i - 1).get_x() < out.get(i).get_x());
        }
    }

    @Test
    public void uncertainDotsPlacedBeforeAnotherUncertainOneAreSpreadAlongTheStroke() {
        // A stroke along y = 10: a real dot, two uncertain dots, a real dot at 13, then an
        // uncertain dot. The two are spaced from 10 towards 13 in thirds, not piled on the 10.
        List<PointData> in = new ArrayList<>();
        for (int x = 10; x <= 18; x++) {
            in.add(new PointData(1, 42, x, 10, 0x60, x == 10, 0, false, x == 11 || x == 12 || x == 14));
        }
        List<PointData> out = handOn(in);
        assertEquals(11f, out.get(2).get_x(), 0.001f);
    }

    @Test
    public void uncertainDotsAlreadyEvenlyBetweenTheirRealNeighboursStayWhereTheyAre() {
        // A stroke along y = 10 with dots at 10, 10.5 and 11.5 (both uncertain), then 12.5, 13,
        // 14, 15 and 16: the uncertain dots sit half a step from either end, so they keep their
        // places.
        float[] xs = {10, 10.5f, 11.5f, 12.5f, 13, 14, 15, 16};
        List<PointData> in = new ArrayList<>();
        for (int i = 0; i < xs.length; i++) {
            in.add(new PointData(1, 42, xs[i], 10, 0x60, i == 0, 0, false, i == 1 || i == 2));
        }
        List<PointData> out = handOn(in);
        assertEquals(10.5f, out.get(1).get_x(), 0.001f);
        assertEquals(11.5f, out.get(2).get_x(), 0.001f);
    }

    @Test
    public void aShortStrokeOfRealDotsHandsOnEachDotOnce() {
        // Real dots at 10, 11 and 12, the last ending the stroke, then a new stroke from 20.
        float[] xs = {10, 11, 12, 20, 21, 22};
        List<PointData> in = new ArrayList<>();
        for (int i = 0; i < xs.length; i++) {
            in.add(new PointData(1, 42, xs[i], 10, 0x60, i == 0 || i == 3, 0, i == 2, false));
        }
        List<PointData> out = handOn(in);
        assertEquals(out.size(), out.stream().distinct().count());
    }

    @Test
    public void aTwoDotStrokeHandsOnEachDotOnce() {
        // Real dots at 10 and 11, the second ending the stroke, then a new stroke from 20.
        float[] xs = {10, 11, 20, 21, 22};
        List<PointData> in = new ArrayList<>();
        for (int i = 0; i < xs.length; i++) {
            in.add(new PointData(1, 42, xs[i], 10, 0x60, i == 0 || i == 2, 0, i == 1, false));
        }
        List<PointData> out = handOn(in);
        assertEquals(out.size(), out.stream().distinct().count());
    }

    @Test
    public void aStrokeEndingInUncertainDotsHandsOnEachDotOnce() {
        // A real dot at 10, uncertain ones at 11 and 12 (the last ending the stroke), then a new stroke from 20.
        float[] xs = {10, 11, 12, 20, 21, 22};
        List<PointData> in = new ArrayList<>();
        for (int i = 0; i < xs.length; i++) {
            in.add(new PointData(1, 42, xs[i], 10, 0x60, i == 0 || i == 3, 0, i == 2, i == 1 || i == 2));
        }
        List<PointData> out = handOn(in);
        assertEquals(out.size(), out.stream().distinct().count());
    }

    @Test
    public void aWakeupWithNothingQueuedLeavesTheReaderWaitingForThePacket() throws Exception {
        BluetoothLEService service = Robolectric.buildService(BluetoothLEService.class).create().get();
        BluetoothLEService.PacketQueue queue = service.new PacketQueue();
        List<byte[]> read = new CopyOnWriteArrayList<>();
        Thread reader = new Thread(() -> read.add(queue.dequeue()));
        reader.start();
        while (reader.getState() != Thread.State.WAITING) Thread.sleep(10);
        // A wakeup that no packet came with, as a spurious one is.
        synchronized (queue) {
            queue.notify();
        }
        Thread.sleep(200);
        queue.enqueue(new byte[]{0x00, 0x08});
        reader.join(2000);
        assertArrayEquals(new byte[]{0x00, 0x08}, read.get(0));
    }

    @Test
    public void uncertainDotsBeforeARealDotAndAnotherUncertainOneStayInTheStroke() {
        // Along y = 10: four real dots, two unevenly spaced uncertain dots, a real dot, an
        // uncertain dot and real dots. The first two uncertain dots are placed, not dropped.
        List<PointData> in = new ArrayList<>();
        for (float x : new float[]{10, 11, 12, 13, 14.5f, 15, 16, 17, 18, 19}) {
            in.add(new PointData(1, 42, x, 10, 0x60, x == 10, 0, false, x == 14.5f || x == 15 || x == 17));
        }
        in.add(new PointData(1, 42, 0, 0, 0, false, 0, true, false));
        List<PointData> out = handOn(in);
        assertEquals(3, out.stream().filter(PointData::isIsvirtual).count());
    }

    @Test
    public void uncertainDotsRightBeforeARealEndDotStayInTheStroke() {
        // Along y = 10: four real dots, two unevenly spaced uncertain dots, then the real end dot.
        List<PointData> in = new ArrayList<>();
        for (float x : new float[]{10, 11, 12, 13, 14.5f, 15, 16}) {
            in.add(new PointData(1, 42, x, 10, 0x60, x == 10, 0, false, x == 14.5f || x == 15));
        }
        in.add(new PointData(1, 42, 0, 0, 0, false, 0, true, false));
        List<PointData> out = handOn(in);
        assertTrue(out.stream().anyMatch(PointData::isIsvirtual));
    }

    @Test
    public void uncertainDotsPlacedBetweenTwoRealOnesDoNotShareOneSpot() {
        // Along y = 10: four real dots, two unevenly spaced uncertain dots, then real dots.
        List<PointData> in = new ArrayList<>();
        for (float x : new float[]{10, 11, 12, 13, 14.5f, 15, 16, 17, 18}) {
            in.add(new PointData(1, 42, x, 10, 0x60, x == 10, 0, false, x == 14.5f || x == 15));
        }
        in.add(new PointData(1, 42, 0, 0, 0, false, 0, true, false));
        List<PointData> out = handOn(in);
        assertEquals(2, out.stream().filter(PointData::isIsvirtual).map(PointData::get_x).distinct().count());
    }

    @Test
    public void uncertainDotsBeforeAnUncertainEndDotDoNotShareOneSpot() {
        // Four real dots along y = 10, then jittery uncertain dots up to an uncertain end dot.
        List<PointData> in = new ArrayList<>();
        for (float x : new float[]{10, 11, 12, 13, 14.5f, 15, 16, 17, 18, 19, 20}) {
            in.add(new PointData(1, 42, x, x == 15 || x == 17 || x == 19 ? 13 : 10, 0x60, x == 10, 0, false, x > 13));
        }
        in.add(new PointData(1, 42, 0, 0, 0, false, 0, true, false));
        List<PointData> out = handOn(in);
        assertEquals(out.stream().filter(PointData::isIsvirtual).count(),
                out.stream().filter(PointData::isIsvirtual).map(PointData::get_x).distinct().count());
    }

    @Test
    public void aStraightStrokeEndingAfterUncertainDotsDoesNotRunPastItsEndDot() {
        // Along y = 10: four real dots, four uncertain dots, then the real end dot at x = 18.
        List<PointData> in = new ArrayList<>();
        for (float x : new float[]{10, 11, 12, 13, 14.5f, 15, 16, 17, 18}) {
            in.add(new PointData(1, 42, x, 10, 0x60, x == 10, 0, false, x > 13 && x < 18));
        }
        in.add(new PointData(1, 42, 0, 0, 0, false, 0, true, false));
        List<PointData> out = handOn(in);
        assertTrue(out.stream().allMatch(d -> d.get_x() <= 18));
    }
}
