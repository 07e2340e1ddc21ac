// Stand-in for the Telink OTA SDK (not served): its log.
package lib.ota.sdk.util;

import android.util.Log;

public class OtaLog {
    public static void info(String msg) {
        Log.i("OtaLog", String.valueOf(msg));
    }
}
