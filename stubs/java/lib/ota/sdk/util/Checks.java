// Stand-in for the Telink OTA SDK (not served): argument checks.
package lib.ota.sdk.util;

public class Checks {
    public static <T> T notNull(T value, String message) {
        if (value == null) throw new NullPointerException(message);
        return value;
    }
}
