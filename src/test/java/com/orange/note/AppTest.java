package com.orange.note;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.orange.note.singleclick.ClickInterval;
import com.orange.note.stub.backend.BackendServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * The tests' host: the backend stand-in on this machine (where the app's server_url setting
 * points), and the app started by Robolectric from its manifest, as Android starts it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    protected static BackendServer backend;

    /** Waits while another test run on this machine holds the port (parallel builds of other checkouts). */
    @BeforeClass
    public static void startBackend() throws InterruptedException {
        for (long end = System.currentTimeMillis() + 600_000; backend == null; Thread.sleep(200)) {
            try {
                backend = BackendServer.start(18080);
            } catch (IllegalStateException busy) {
                if (System.currentTimeMillis() > end) {
                    throw busy;
                }
            }
        }
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
        backend = null;
    }

    @Before
    public void resetBackend() {
        backend.reset();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap, after the app's click debounce (shared by all screens) has let the last one pass. */
    protected static void click(View view) throws InterruptedException {
        Thread.sleep(ClickInterval.getInstance().getInterval());
        view.performClick();
        idle();
    }

    /** Writes what the window shows: target/screen/NAME.png and the view tree as NAME.txt. */
    protected static void capture(View root, String name) throws IOException {
        File dir = new File("target/screen");
        dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (PrintWriter out = new PrintWriter(new File(dir, name + ".txt"), "UTF-8")) {
            dump(root, "", out);
        }
    }

    protected static void capture(Activity activity, String name) throws IOException {
        capture(activity.getWindow().getDecorView(), name);
    }

    private static void dump(View view, String indent, PrintWriter out) {
        String id = view.getId() != View.NO_ID && view.getId() > 0x01000000
            ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        out.println(indent + view.getClass().getSimpleName() + id + text
            + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent + "  ", out);
            }
        }
    }
}
