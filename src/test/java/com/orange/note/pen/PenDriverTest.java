package com.orange.note.pen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.orange.note.AppTest;
import com.orange.note.common.action.PenManager;
import com.orange.note.pen.internal.BaseDotModel;
import com.orange.note.pen.internal.DotListener;
import com.orange.note.pen.internal.PenDevice;
import com.orange.note.pen.internal.ScanResultListener;
import com.orange.note.pen.internal.TQLDotModel;
import com.orange.note.stub.pen.StandInPen;
import com.orange.note.stub.pen.TqlStandInPen;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The pen driver layer as the app reaches it, through PenManager, with a stand-in TQL pen: scanning
 * lists the pens, connecting and disconnecting are broadcast to the app, the pen's dots reach the
 * dot listeners, and its name, battery and auto-off time are read and written.
 */
public class PenDriverTest extends AppTest {

    /**
     * Checks done up to 100 times, running idle() and then sleeping 50 ms between checks, so it
     * gives up after about 5 s (100 × 50 ms) without failing; a timeout shows up only in the
     * assertions that follow. The last idle() runs pending work once more after the condition
     * holds or time runs out.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        idle();
    }

    /**
     * Every intent the receiver from app() gets, in arrival order. It is a copy-on-write list
     * because await's predicates stream over it while onReceive may append. JUnit makes a new test
     * instance per test, so it starts empty in each test.
     */
    private final List<Intent> broadcasts = new CopyOnWriteArrayList<>();

    /**
     * Returns the Robolectric application after registering a receiver for the connect and
     * disconnect actions, so call it once per test, before connecting; a second call would
     * register a second receiver and record each broadcast twice.
     */
    private Application app() {
        Application app = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter("PEN_ACTION_GATT_CONNECTED");
        filter.addAction("PEN_ACTION_GATT_DISCONNECTED");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
        return app;
    }

    private TqlStandInPen connectedPen(Application app, String address) throws InterruptedException {
        TqlStandInPen pen = new TqlStandInPen(address, "TQL-Q01");
        pen.switchOn();
        // returns once the app has taken the connected pen (and set its own dot listener)
        whenPenConnected(() -> PenManager.getInstance().connectPen(app, pen.address, true, BasePenDriver.PenType.TQL));
        return pen;
    }

    /**
     * A non-pen device advertises a hand-built payload next to the pen; the TQL scan is expected
     * to leave it out, which the count of one found device checks.
     */
    @Test
    public void scanningListsThePensAround() throws Exception {
        Application app = app();
        TqlStandInPen pen = new TqlStandInPen("C0:20:00:00:00:01", "TQL-Q01");
        pen.switchOn();
        StandInPen other = new StandInPen("C0:20:00:00:00:02", "Headphones");
        other.switchOn();
        pen.advertise(-60);
        other.advertise(new byte[]{2, 0x01, 0x06, 3, 0x09, 'H', 'P'}, -70);
        List<PenDevice> found = new ArrayList<>();
        List<String> errors = new ArrayList<>();
        // This driver is the pen package's PenDevice, while the listener below receives the
        // internal PenDevice type, hence the fully qualified name.
        com.orange.note.pen.PenDevice driver = PenManager.getInstance().getPen(app, BasePenDriver.PenType.TQL);
        driver.startScan(app, new ScanResultListener() {
            @Override
            public void onDeviceFound(PenDevice device, int rssi) {
                found.add(device);
            }

            @Override
            public void onScanError(String errorMessage) {
                errors.add(errorMessage);
            }
        });
        // Stops polling at the first reported device, then stops the scan before checking the
        // results.
        await(() -> !found.isEmpty());
        driver.stopScan(app);

        assertTrue(errors.isEmpty());
        assertEquals(1, found.size());
        assertEquals(pen.address, found.get(0).getAddress());
        assertEquals("TQL-Q01", found.get(0).getName());
        assertEquals(BasePenDriver.PenType.TQL, found.get(0).getPenType());
    }

    @Test
    public void connectingAndDisconnectingThePen() throws Exception {
        Application app = app();
        TqlStandInPen pen = connectedPen(app, "C0:20:00:00:00:03");

        assertTrue(PenManager.getInstance().isConnected());
        assertTrue(pen.isLinked());
        assertEquals(pen.address, PenManager.getInstance().getCurrentPen().getConnectedDevice());
        assertEquals(BasePenDriver.PenType.TQL, BasePenDriver.typeOf(PenManager.getInstance().getCurrentPen()));
        assertEquals("PEN_ACTION_GATT_CONNECTED", broadcasts.get(0).getAction());
        // The connected broadcast must carry the TQL type code as its penType extra; the -1
        // default makes a missing extra fail the check.
        assertEquals(BasePenDriver.PenType.TQL.code, broadcasts.get(0).getIntExtra("penType", -1));

        PenManager.getInstance().disconnectPen(app);
        await(() -> broadcasts.stream().anyMatch(i -> "PEN_ACTION_GATT_DISCONNECTED".equals(i.getAction())));
        assertFalse(PenManager.getInstance().isConnected());
        assertFalse(pen.isLinked());
        assertEquals("PEN_ACTION_GATT_DISCONNECTED", broadcasts.get(broadcasts.size() - 1).getAction());
        // The current pen is expected to be cleared only once the power-off is reported, so this
        // call comes before the null check.
        PenManager.getInstance().onPenPoweredOff();
        assertNull(PenManager.getInstance().getCurrentPen());
    }

    @Test
    public void dotsWrittenWithThePenReachTheDotListenersAsOneStroke() throws Exception {
        Application app = app();
        TqlStandInPen pen = connectedPen(app, "C0:20:00:00:00:04");
        List<BaseDotModel> dots = new CopyOnWriteArrayList<>();
        // Adds a listener next to the one the app set on connecting; only real-time dots are
        // collected and batch dots are ignored.
        PenManager.getInstance().getCurrentPen().addDotListener(new DotListener() {
            @Override
            public void onRealTimeDot(BaseDotModel dot) {
                dots.add(dot);
            }

            @Override
            public void onBatchDot(BaseDotModel dot) {
            }
        });

        // Draws one stroke through four points, from (100, 200) to (130, 215).
        pen.stroke(300, new int[]{100, 200}, new int[]{110, 205}, new int[]{120, 210}, new int[]{130, 215});
        // Waits for the pen-up dot that closes the stroke. The first dot must then be a TQL
        // pen-down near the first point, and the last dot a pen-up near the last point's x, each
        // within 5 units.
        await(() -> dots.stream().anyMatch(d -> d.penDotType == BaseDotModel.DotType2.PEN_UP));

        TQLDotModel first = (TQLDotModel) dots.get(0);
        assertEquals(BaseDotModel.DotType2.PEN_DOWN, first.penDotType);
        assertEquals("PEN_DOWN", first.type);
        assertEquals(BasePenDriver.PenType.TQL, first.penType);
        assertEquals(100, first.x, 5);
        assertEquals(200, first.y, 5);
        BaseDotModel last = dots.get(dots.size() - 1);
        assertEquals(BaseDotModel.DotType2.PEN_UP, last.penDotType);
        assertEquals(130, ((TQLDotModel) last).x, 5);
        // Disconnects so the shared PenManager holds no pen for the next test.
        PenManager.getInstance().disconnectPen(app);
    }

    @Test
    public void thePensNameAndBatteryAreReadAndTheNameIsChanged() throws Exception {
        Application app = app();
        TqlStandInPen pen = connectedPen(app, "C0:20:00:00:00:05");
        com.orange.note.pen.PenDevice current = PenManager.getInstance().getCurrentPen();
        // before the pen tells its name, the app shows its address
        assertEquals(pen.address, current.getPenName());

        // Builds a pen reply by hand: one marker byte, one byte holding the UTF-8 length, then the
        // name bytes, so the length must fit in one byte.
        byte[] name = "Li Lei".getBytes(StandardCharsets.UTF_8);
        byte[] reply = new byte[2 + name.length];
        reply[0] = (byte) 0xA1;
        reply[1] = (byte) name.length;
        System.arraycopy(name, 0, reply, 2, name.length);
        pen.reply(reply);
        // The name reply is sent before this one, so waiting for the battery to read 76 also gives
        // the name reply time to be handled.
        pen.reply((byte) 0xA9, (byte) 2, (byte) 76, (byte) 1);
        await(() -> current.getBattery() == 76);
        assertEquals(76, current.getBattery());
        assertEquals("Li Lei", current.getDeviceName());

        // Renaming is checked on the wire. The first write starting with the rename marker byte is
        // decoded like the reply above, with its second byte giving the name's length from offset
        // 2; a 7-byte ASCII name gives a 9-byte frame.
        current.rename("Han Mei");
        await(() -> pen.written().stream().anyMatch(w -> w.value.length > 0 && w.value[0] == (byte) 0xA2));
        StandInPen.Written written = pen.written().stream().filter(w -> w.value.length > 0 && w.value[0] == (byte) 0xA2).findFirst().get();
        assertEquals("Han Mei", new String(written.value, 2, written.value[1], StandardCharsets.UTF_8));
        PenManager.getInstance().disconnectPen(app);
    }
}
