package com.orange.note.pen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.orange.note.AppTest;
import com.orange.note.common.AppSettings;
import com.orange.note.home.R;
import com.orange.note.home.http.model.dot.StrokeModel;
import com.orange.note.home.pen.dbhelper.DotBoxManager;
import com.orange.note.home.ui.activity.BoxManagerActivity;
import com.orange.note.pen.internal.BBBDotModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/**
 * The pen screens of the home route group, started with the Intent their route builds (the group
 * compiles only once every home screen is in).
 */
public class PenScreensTest extends AppTest {

    @Before
    public void signIn() {
        AppSettings.putInt(AppSettings.TEACHER_ID, 10001);
        AppSettings.putInt("unit_id", 2001);
    }

    @After
    public void signOut() {
        AppSettings.clearCache();
    }

    private static void lookUpBoxes() throws InterruptedException {
        StrokeModel stroke = new StrokeModel();
        List<BBBDotModel> dots = new ArrayList<>();
        BBBDotModel dot = new BBBDotModel();
        dot.pageId = 1957618L;
        dot.bx = 100f;
        dot.by = 200f;
        dot.timeStamp = 1739861876L;
        dots.add(dot);
        stroke.setDotList(dots);
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
            (scope, continuation) -> DotBoxManager.INSTANCE.getBoxes(stroke, continuation));
    }

    private long boxRequests() {
        return backend.requests().stream().filter(r -> r.path().startsWith("/teacher-app/api/bmatrix/box/coordinate/list")).count();
    }

    /** /home/box_manager: the teacher clears the cached answer boxes; the next stroke asks the server again. */
    @Test
    public void clearingTheBoxCache() throws Exception {
        DotBoxManager.INSTANCE.clearAll();
        lookUpBoxes();
        lookUpBoxes();
        assertEquals(1, boxRequests());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BoxManagerActivity.class);
        BoxManagerActivity a = Robolectric.buildActivity(BoxManagerActivity.class, intent).setup().get();
        assertEquals("铺码信息管理", a.getTitleBar().getTitleTV().getText().toString());
        click(a.findViewById(R.id.tv_delete));
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        assertNotNull(ShadowToast.getLatestToast());
        lookUpBoxes();
        assertEquals(2, boxRequests());
    }
}
