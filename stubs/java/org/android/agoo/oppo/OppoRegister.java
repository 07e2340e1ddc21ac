/* Stand-in for the Umeng/Agoo oppo phone-maker push channel (not served by any registry): a plain stand-in; that
 * maker's push service is not on this device, so registering does nothing. */
package org.android.agoo.oppo;

import android.content.Context;

public class OppoRegister {
    public static void register(Context context, String appId, String appKey) {
    }
}
