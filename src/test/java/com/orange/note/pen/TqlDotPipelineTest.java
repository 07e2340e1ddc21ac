/*
 * Checks that dots from a connected TQL pen end up in the correction request. The first test
 * connects the pen by tapping it in the device list; the second connects it directly through
 * PenManager and sends it stored strokes. Both then wait for the first recorded doCorrect request
 * and read its first stroke from the dotList. That stroke must open with a PEN_DOWN dot and close
 * with a PEN_UP dot, with coordinates equal to code units times 1.524 within 5 units. signIn marks
 * the teacher as logged in and empties the box cache; signOut always disconnects.
 */
package com.orange.note.pen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.orange.note.AppTest;
import com.orange.note.common.AppSettings;
import com.orange.note.common.action.PenManager;
import com.orange.note.home.R;
import com.orange.note.home.pen.dbhelper.DotBoxManager;
import com.orange.note.home.ui.activity.SelectDeviceActivity;
import com.orange.note.stub.backend.BackendServer;
import com.orange.note.stub.pen.TqlStandInPen;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * A connected TQL pen's dots go through DataReceiveInit into the same stroke queue as the BBB
 * pen's: a stroke is closed by its pen-up and sent for correction, in page millimetres (dot code
 * units at the 1.524 mm spacing); strokes from the pen's store go the same way.
 */
public class TqlDotPipelineTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() {
        AppSettings.putInt(AppSettings.TEACHER_ID, 10001);
        AppSettings.putInt("unit_id", 2001);
        AppSettings.putBoolean(AppSettings.IS_LOGIN, true);
        // Emptying the box cache keeps results from an earlier test out of this one.
        DotBoxManager.INSTANCE.clearAll();
    }

    @After
    public void signOut() throws InterruptedException {
        // Disconnects without checking first, then idles so the disconnect's callbacks run before
        // the settings are cleared.
        PenManager.getInstance().disconnectPen(app);
        idle();
        AppSettings.clearCache();
    }

    /**
     * Returns the first request with this exact path, or null while there is none yet, so
     * waitUntil can poll for it.
     */
    private BackendServer.Recorded sent(String path) {
        return backend.requests().stream().filter(r -> r.path().equals(path)).findFirst().orElse(null);
    }

    /** A TQL pen connected through the pen list (opened from the pen float window, for no teacher). */
    @Test
    public void aTqlStrokeReachesTheStrokeQueueAndIsSent() throws Exception {
        TqlStandInPen pen = new TqlStandInPen("C0:10:00:00:00:31", "TQL-Q01");
        pen.switchOn();
        pen.advertise(-60);
        // Opened without teacher extras, so tapping a pen connects it without binding it to
        // anyone.
        SelectDeviceActivity list = Robolectric.buildActivity(SelectDeviceActivity.class, new Intent(app, SelectDeviceActivity.class)).setup().get();
        RecyclerView found = list.findViewById(R.id.recyclerView);
        waitUntil(() -> found.getChildCount() == 1);
        click(found.getChildAt(0));
        waitUntil(list::isFinishing);
        assertTrue(list.isFinishing());
        // typeOf must report the current pen as TQL, since a TQL connection is what is under test.
        assertEquals(BasePenDriver.PenType.TQL, BasePenDriver.typeOf(PenManager.getInstance().getCurrentPen()));

        // Five points from (100, 200) to (140, 220), each step adding 10 to x and 5 to y, written
        // as one stroke.
        pen.stroke(300, new int[]{100, 200}, new int[]{110, 205}, new int[]{120, 210}, new int[]{130, 215}, new int[]{140, 220});
        waitUntil(() -> sent("/teacher-app/api/bmatrix/handWrite/doCorrect") != null);
        String body = sent("/teacher-app/api/bmatrix/handWrite/doCorrect").body();
        // The first array in dotList is the first stroke sent.
        JSONArray stroke = new JSONObject(body).getJSONArray("dotList").getJSONArray(0);
        JSONObject first = stroke.getJSONObject(0);
        JSONObject last = stroke.getJSONObject(stroke.length() - 1);
        assertEquals("TQL", first.getString("penType"));
        assertEquals("PEN_DOWN", first.getString("penDotType"));
        assertEquals("PEN_UP", last.getString("penDotType"));
        // the SDK corrects each dot for the pen's tilt by a few code units
        assertEquals(100 * 1.524, first.getDouble("bx"), 5 * 1.524);
        assertEquals(200 * 1.524, first.getDouble("by"), 5 * 1.524);
        // The last point (140, 220) gives 213.36 mm by 335.28 mm.
        assertEquals(140 * 1.524, last.getDouble("bx"), 5 * 1.524);
        assertEquals(220 * 1.524, last.getDouble("by"), 5 * 1.524);
    }

    @Test
    public void storedTqlStrokesReachTheQueueToo() throws Exception {
        TqlStandInPen pen = new TqlStandInPen("C0:10:00:00:00:32", "TQL-Q01");
        pen.switchOn();
        // Connects straight through PenManager with the flag set to false, unlike the settings
        // tests, and waits for the connection inside whenPenConnected.
        whenPenConnected(() -> PenManager.getInstance().connectPen(app, pen.address, false, BasePenDriver.PenType.TQL));

        // A stored stroke along y = 400 from x = 300 to 340, read from the pen rather than written
        // live.
        pen.offlineStroke(300, new int[]{300, 400}, new int[]{310, 400}, new int[]{320, 400}, new int[]{330, 400}, new int[]{340, 400});
        // the pen: all stored data sent
        pen.reply((byte) 0xC5, (byte) 1, (byte) 0);
        waitUntil(() -> sent("/teacher-app/api/bmatrix/handWrite/doCorrect") != null);
        JSONArray stroke = new JSONObject(sent("/teacher-app/api/bmatrix/handWrite/doCorrect").body()).getJSONArray("dotList").getJSONArray(0);
        assertEquals("PEN_DOWN", stroke.getJSONObject(0).getString("penDotType"));
        // The first point's x of 300 units gives 457.2 mm.
        assertEquals(300 * 1.524, stroke.getJSONObject(0).getDouble("bx"), 5 * 1.524);
        assertEquals("PEN_UP", stroke.getJSONObject(stroke.length() - 1).getString("penDotType"));
    }
}
