package com.orange.note.report;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.orange.note.AppTest;
import com.orange.note.net.RetrofitManager;
import com.orange.note.stub.backend.BackendServer;

import java.time.Duration;

import okhttp3.OkHttpClient;

/** Helpers of the report and correction tests: letting layout and replies settle, finding shown text. */
public abstract class ReportTestBase extends AppTest {

    /** Runs the main looper for a while, so network replies are posted and lists are laid out. */
    protected static void settle() throws InterruptedException {
        for (int i = 0; i < 6; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // on a busy machine a reply may still be on its way: wait (up to 30 s) for the app's calls to end
        OkHttpClient client = RetrofitManager.getInstance().getClient();
        waitUntil(() -> client == null || client.dispatcher().runningCallsCount() == 0);
        Thread.sleep(50);
        idle();
    }

    /** The first visible TextView below root showing exactly this text, or null. */
    protected static TextView findText(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list row (child of a RecyclerView) holding this view. */
    protected static View rowOf(View view) {
        while (!(view.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The text the app's toast shows (its own view, or the plain text of a system toast). */
    protected static String lastToast() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        View view = toast == null ? null : toast.getView();
        TextView text = view == null ? null : view.findViewById(com.orange.note.common.R.id.tv_text);
        return text != null ? text.getText().toString() : org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    /** The last request the app sent to this path, or null. */
    protected static BackendServer.Recorded sent(String path) {
        BackendServer.Recorded last = null;
        for (BackendServer.Recorded r : backend.requests()) {
            if (r.path().equals(path)) {
                last = r;
            }
        }
        return last;
    }
}
