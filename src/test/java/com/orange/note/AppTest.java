package com.orange.note;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.orange.note.common.RxBus;
import com.orange.note.home.widget.PenFloatWindow;
import com.orange.note.modulelifecycle.ModuleManager;
import com.orange.note.singleclick.ClickInterval;
import com.orange.note.singleclick.SingleClickManager;
import com.orange.note.stub.backend.BackendServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.EnumSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.hex.UsbController;
import kotlin.jvm.functions.Function0;
import pen.comm.PenCommAgent;
import rx.Subscription;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;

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

    /**
     * The native graphics' JNI class table is filled on its first buffer copy: fill it here on the
     * main thread, as a first copy on a worker thread (a picture decoded in the background) aborts the JVM.
     */
    @Before
    public void nativeGraphicsOnMainThread() {
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
    }

    /** ARouter keeps the Application of the first test in this JVM: point it at this test's one. */
    @Before
    public void arouterOnThisApp() throws ReflectiveOperationException {
        Field context = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext");
        context.setAccessible(true);
        context.set(null, RuntimeEnvironment.getApplication());
    }

    /**
     * Ends the screens a test left open, as Android would: their timers and subscriptions stop in
     * onDestroy instead of posting to the main thread while the next test is being set up.
     */
    @After
    public void destroyActivities() {
        for (Stage stage : EnumSet.range(Stage.PRE_ON_CREATE, Stage.RESTARTED)) {
            for (Activity activity : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage)) {
                try {
                    InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
                } catch (Throwable ignored) {
                    // a screen that cannot end cleanly here has nothing left to stop
                }
            }
        }
        endProcess();
    }

    /**
     * Each test starts a new Application in the same JVM, where a device starts a new process: the
     * app's process-wide singletons that an app start fills (the module list, whose modules then
     * subscribe to the bus again, and the bus with those subscribers) are emptied as a new process
     * would find them.
     */
    private static void endProcess() {
        try {
            Field modules = ModuleManager.class.getDeclaredField("modules");
            modules.setAccessible(true);
            ((List<?>) modules.get(ModuleManager.getInstance())).clear();
            Field started = ModuleManager.class.getDeclaredField("startedActivities");
            started.setAccessible(true);
            started.setInt(ModuleManager.getInstance(), 0);
            Field bus = RxBus.class.getDeclaredField("bus");
            bus.setAccessible(true);
            bus.set(RxBus.getInstance(), new SerializedSubject<>(PublishSubject.create()));
            // the click debounce: a new process has let no tap through yet
            Field lastClick = SingleClickManager.class.getDeclaredField("lastClickTime");
            lastClick.setAccessible(true);
            lastClick.setLong(SingleClickManager.aspectOf(), 0);
            // the pen SDK's agent outlives the app here: the last app's pen driver stops listening on it
            Field agent = PenCommAgent.class.getDeclaredField("instance");
            agent.setAccessible(true);
            if (agent.get(null) != null) {
                Field offline = PenCommAgent.class.getDeclaredField("offlineListener");
                offline.setAccessible(true);
                offline.set(agent.get(null), null);
            }
            // and its USB helper's receiver went with the last app
            Field usb = UsbController.class.getDeclaredField("instance");
            usb.setAccessible(true);
            if (usb.get(null) != null) {
                Field registered = UsbController.class.getDeclaredField("receiverRegistered");
                registered.setAccessible(true);
                registered.setBoolean(usb.get(null), false);
            }
            // the pen float window registers its receiver on the Application that first asks for it:
            // the next app builds its own, as a new process would
            Field window = PenFloatWindow.class.getDeclaredField("singleton$delegate");
            window.setAccessible(true);
            Object lazy = window.get(null);
            Field value = lazy.getClass().getDeclaredField("_value");
            Field initializer = lazy.getClass().getDeclaredField("initializer");
            value.setAccessible(true);
            initializer.setAccessible(true);
            Object uninitialized = Class.forName("kotlin.UNINITIALIZED_VALUE").getField("INSTANCE").get(null);
            if (value.get(lazy) != uninitialized) {
                Constructor<PenFloatWindow> make = PenFloatWindow.class.getDeclaredConstructor();
                make.setAccessible(true);
                initializer.set(lazy, (Function0<PenFloatWindow>) () -> {
                    try {
                        return make.newInstance();
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                });
                value.set(lazy, uninitialized);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until done holds, for up to 30 s: other threads' work is slow on a busy machine. */
    protected static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30_000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            idle();
        }
        idle();
    }

    /** Runs connect and waits until the app has heard a pen connect (the broadcast its receivers hand the pen on at). */
    protected static void whenPenConnected(Runnable connect) throws InterruptedException {
        boolean[] connected = {false};
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                connected[0] = true;
            }
        }, new IntentFilter("PEN_ACTION_GATT_CONNECTED"));
        connect.run();
        waitUntil(() -> connected[0]);
    }

    /**
     * Subscribes to the Intents on the app's RxBus and returns once the subscription is in place:
     * the bus takes subscribers on its io thread, so a post made straight away could be missed.
     * A probe Intent is posted until it arrives; the probes are then taken out of the list.
     */
    protected static Subscription onBus(List<? super Intent> into) throws InterruptedException {
        Subscription s = RxBus.getInstance().toObservable(Intent.class).subscribe(into::add);
        Intent probe = new Intent("AppTest.busProbe");
        waitUntil(() -> {
            RxBus.getInstance().post(probe);
            return into.contains(probe);
        });
        into.removeIf(probe::equals);
        return s;
    }

    /** Asserts that the app (ARouter, for a route) started screen, waiting up to 30 s; returns the Intent it was started with. */
    protected static Intent routedTo(Class<? extends Activity> screen) throws InterruptedException {
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        Assert.assertNotNull("nothing started, " + screen.getSimpleName() + " expected", started[0]);
        Assert.assertEquals(screen.getName(), started[0].getComponent().getClassName());
        return started[0];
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
