/* Stand-in for the Umeng/Agoo vivo phone-maker push channel (not served by any registry): a plain stand-in; that
 * maker's push service is not on this device, so registering does nothing. */
package org.android.agoo.vivo;

import android.content.Context;

public class VivoRegister {
    public static void register(Context context) {
    }
}
