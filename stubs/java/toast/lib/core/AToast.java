// Stand-in for the toast library the app falls back on when notifications are off (package toast.lib.core,
// served by no registry): shows the text in a plain system toast.
package toast.lib.core;

import android.app.Application;
import android.widget.Toast;

public final class AToast {
    private static Application application;

    private AToast() {
    }

    public static void init(Application app) {
        application = app;
    }

    public static void show(CharSequence text) {
        if (application == null) {
            throw new IllegalStateException("AToast.init was not called");
        }
        Toast.makeText(application, text, Toast.LENGTH_SHORT).show();
    }
}
