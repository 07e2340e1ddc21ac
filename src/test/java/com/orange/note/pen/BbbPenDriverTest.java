package com.orange.note.pen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.dalrilor.bpen.service.BluetoothLEService;
import com.orange.note.AppTest;
import com.orange.note.common.action.PenManager;
import com.orange.note.pen.internal.BBBDotModel;
import com.orange.note.pen.internal.BaseDotModel;
import com.orange.note.pen.internal.BbbPenDriver;
import com.orange.note.pen.internal.DotListener;
import com.orange.note.stub.pen.BbbStandInPen;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The BBB pen as the app reaches it, through PenManager: the driver binds the pen service,
 * connects the pen, and the pen's stroke reaches the dot listeners as BBB dots.
 */
public class BbbPenDriverTest extends AppTest {

    /**
     * Polls up to 100 times, 50 ms apart, idling the looper each time, so it gives up after about
     * 5 s without failing; the assertions that follow report the failure.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        // One more idle runs callbacks posted just as the condition became true.
        idle();
    }

    @Test
    public void aConnectedBbbPensStrokeReachesTheDotListeners() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothLEService service = Robolectric.buildService(BluetoothLEService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BluetoothLEService.class), service.onBind(new Intent()));
        BbbStandInPen pen = new BbbStandInPen("C0:30:00:00:00:11", "BBB-0011");
        pen.switchOn();

        PenManager.getInstance().connectPen(app, pen.address, false, BasePenDriver.PenType.BBB);
        idle();
        BbbPenDriver driver = (BbbPenDriver) PenManager.getInstance().getCurrentPen();
        assertTrue(driver.isServiceBound());
        // The pen must first receive the driver's connect command before it can be told to accept
        // use.
        await(() -> !pen.written().isEmpty());
        // the app sets the pen's dot listener when it hears the connect: add this one after that
        whenPenConnected(pen::acceptUse);
        assertTrue(driver.isConnected());
        List<BaseDotModel> dots = new CopyOnWriteArrayList<>();
        driver.addDotListener(new DotListener() {
            @Override
            public void onRealTimeDot(BaseDotModel dot) { dots.add(dot); }

            @Override
            public void onBatchDot(BaseDotModel dot) { }
        });

        // Page 42, pressure 0x60 and three x/y pairs, so the wait below needs all three dots.
        pen.stroke(1, 42, 0x60, new int[]{1000, 2000}, new int[]{1010, 2020}, new int[]{1020, 2040});
        await(() -> dots.size() >= 3);
        BBBDotModel first = (BBBDotModel) dots.get(0);
        assertEquals(42, first.pageId);
        assertEquals(BaseDotModel.DotType2.PEN_DOWN, first.penDotType);
        assertEquals(BasePenDriver.PenType.BBB, driver.getPenType());
    }
}
