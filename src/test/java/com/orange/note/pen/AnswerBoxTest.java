package com.orange.note.pen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.orange.note.AppTest;
import com.orange.note.common.AppSettings;
import com.orange.note.home.http.model.dot.BoxModal;
import com.orange.note.home.http.model.dot.StrokeModel;
import com.orange.note.home.pen.dbhelper.DotBoxManager;
import com.orange.note.pen.internal.BBBDotModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/**
 * A stroke is looked up in the printed answer boxes: the box cache is filled from the server on
 * first use, later strokes on the page are answered from the cache, and clearing the cache sends
 * the app back to the server.
 */
public class AnswerBoxTest extends AppTest {

    private static List<BoxModal> boxesOf(float xMm, float yMm) throws InterruptedException {
        StrokeModel stroke = new StrokeModel();
        List<BBBDotModel> dots = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            BBBDotModel dot = new BBBDotModel();
            dot.pageId = 1957618L;
            dot.bx = xMm + i;
            dot.by = yMm;
            dot.timeStamp = 1739861876L + i;
            dots.add(dot);
        }
        stroke.setDotList(dots);
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
            (scope, continuation) -> DotBoxManager.INSTANCE.getBoxes(stroke, continuation));
    }

    /** The boxes are kept per teacher and school: a teacher is signed in. */
    @Before
    public void signIn() {
        AppSettings.putInt(AppSettings.TEACHER_ID, 10001);
        AppSettings.putInt("unit_id", 2001);
    }

    @After
    public void signOut() {
        AppSettings.clearCache();
    }

    private long boxRequests() {
        return backend.requests().stream().filter(r -> r.path().startsWith("/teacher-app/api/bmatrix/box/coordinate/list")).count();
    }

    @Test
    public void aStrokeIsLookedUpInTheAnswerBoxesFilledFromTheServer() throws Exception {
        DotBoxManager.INSTANCE.clearAll();
        // 100 mm, 200 mm is inside the box printed at 2300..3300 px, 4700..5200 px (600 dpi)
        List<BoxModal> boxes = boxesOf(100f, 200f);
        assertEquals(1, boxes.size());
        assertEquals(Integer.valueOf(11), boxes.get(0).getBoxId());
        assertEquals(Integer.valueOf(5001), boxes.get(0).getQuestionId());
        assertEquals(Integer.valueOf(1), boxes.get(0).getContentType());
        assertEquals(1, boxRequests());
        String sent = backend.requests().stream().filter(r -> r.path().equals("/teacher-app/api/bmatrix/box/coordinate/list")).findFirst().get().body();
        assertTrue(sent, sent.contains("1957618"));

        // the next stroke in the box comes from the cache
        assertEquals(Integer.valueOf(11), boxesOf(110f, 205f).get(0).getBoxId());
        assertEquals(1, boxRequests());
    }

    @Test
    public void aStrokeOutsideEveryBoxFindsNoneAndClearingTheCacheAsksTheServerAgain() throws Exception {
        DotBoxManager.INSTANCE.clearAll();
        assertEquals(Integer.valueOf(11), boxesOf(100f, 200f).get(0).getBoxId());
        // a stroke beside the box: the page's boxes are fetched again (single page) and none holds it
        assertTrue(boxesOf(10f, 10f).isEmpty());
        assertEquals(2, boxRequests());

        DotBoxManager.INSTANCE.clearAll();
        assertEquals(Integer.valueOf(11), boxesOf(100f, 200f).get(0).getBoxId());
        assertEquals(3, boxRequests());
    }
}
