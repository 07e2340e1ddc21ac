// Stand-in for the toast library's toast.lib.core.AToast (no registry serves it): a plain system toast.
package toast.lib.core;

import android.content.Context;
import android.widget.Toast;

public final class AToast {
    private static Context appContext;

    private AToast() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void show(CharSequence message) {
        if (appContext != null) {
            Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
        }
    }
}
