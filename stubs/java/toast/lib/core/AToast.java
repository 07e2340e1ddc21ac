// Stand-in for toast.lib.core.AToast, the toast library ToastUtils falls back to when the app may
// not post notifications: shows the text as a plain system toast.
package toast.lib.core;

import android.content.Context;
import android.widget.Toast;

public class AToast {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void show(CharSequence message) {
        if (appContext != null) {
            Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
        }
    }
}
