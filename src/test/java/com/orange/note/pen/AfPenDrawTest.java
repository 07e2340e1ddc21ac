package com.orange.note.pen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.orange.note.AppTest;
import com.orange.note.common.action.PenManager;
import com.orange.note.home.R;
import com.orange.note.home.ui.activity.DrawActivity;
import com.orange.note.home.widget.signature.CanvasFrame;
import com.orange.note.pen.internal.ConnectListener;
import com.orange.note.stub.pen.AfStandInPen;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import android.graphics.Matrix;
import android.view.MotionEvent;
import com.orange.note.home.widget.signature.ImageMatrixTouchListener;

/**
 * An AF pen connected through PenManager: the pen's drawing canvas (DrawActivity with the AF
 * fragment) draws the stroke the pen writes.
 */
public class AfPenDrawTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void disconnect() {
        PenManager.getInstance().disconnectPen(app);
        idle();
    }

    @Test
    public void theDrawingCanvasDrawsWhatTheAfPenWrites() throws Exception {
        AfStandInPen pen = new AfStandInPen("C0:50:00:00:00:01", "AF-0001");
        pen.switchOn();
        PenManager.getInstance().connectPen(app, pen.address, false, BasePenDriver.PenType.AF);
        waitUntil(() -> PenManager.getInstance().isConnected());
        assertEquals(pen.address, PenManager.getInstance().getCurrentPen().getConnectedDevice());

        Activity draw = Robolectric.buildActivity(DrawActivity.class, new Intent(app, DrawActivity.class)).setup().get();
        idle();
        View canvas = draw.findViewById(R.id.note);
        assertTrue(((android.view.ViewGroup) canvas).getChildAt(0) instanceof CanvasFrame);
        assertEquals(0, inkOf(canvas));

        pen.stroke(600, new int[]{2000, 2000}, new int[]{2500, 2000}, new int[]{3000, 2000}, new int[]{3500, 2000}, new int[]{4000, 2000});
        waitUntil(() -> inkOf(canvas) > 0);
        assertTrue(inkOf(canvas) > 0);
    }

    @Test
    public void anAfPenConnectedWithAListenerReportsItsConnection() throws Exception {
        AfStandInPen pen = new AfStandInPen("C0:50:00:00:00:02", "AF-0002");
        // While Bluetooth is off the AF driver becomes the current pen (the app's receivers read it) without a link.
        PenManager.getInstance().connectPen(app, pen.address, false, BasePenDriver.PenType.AF);
        pen.switchOn();
        String[] connected = new String[1];
        PenManager.getInstance().getCurrentPen().connectWithListener(app, pen.address, false, new ConnectListener() {
            @Override
            public void onConnected(String name, String address, BasePenDriver.PenType penType) {
                connected[0] = address + " " + penType;
            }

            @Override
            public void onConnectFail() {
            }
        });
        waitUntil(() -> connected[0] != null);
        assertEquals(pen.address + " AF", connected[0]);
    }

    private static int inkOf(View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        int ink = 0;
        for (int p : pixels)
            if (Color.alpha(p) > 0 && Color.red(p) < 128) ink++;
        return ink;
    }

    @Test
    public void aPinchStartedWithTheFingersTogetherZoomsTheCanvas() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CanvasFrame frame = new CanvasFrame(host);
        ImageMatrixTouchListener zoom = new ImageMatrixTouchListener(frame, 1000, 1000, 1000, 1000);
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
        for (int i = 0; i < 2; i++) { ids[i] = new MotionEvent.PointerProperties(); ids[i].id = i; }
        // one finger down, a second 5 px from it, then both 200 px apart
        float[][][] steps = { {{500, 500}}, {{500, 500}, {505, 500}}, {{400, 500}, {600, 500}} };
        int[] actions = {MotionEvent.ACTION_DOWN,
            MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), MotionEvent.ACTION_MOVE};
        for (int s = 0; s < actions.length; s++) {
            MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[steps[s].length];
            for (int i = 0; i < at.length; i++) {
                at[i] = new MotionEvent.PointerCoords();
                at[i].x = steps[s][i][0];
                at[i].y = steps[s][i][1];
            }
            zoom.onTouch(frame, MotionEvent.obtain(0, s, actions[s], at.length, ids, at, 0, 0, 1f, 1f, 0, 0, 0, 0));
        }
        float[] m = new float[9];
        frame.getMatrix().getValues(m);
        assertEquals(40f, m[Matrix.MSCALE_X], 0.01f); // 200 / 5, under the 300x maximum
    }
}
