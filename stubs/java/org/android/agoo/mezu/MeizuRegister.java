/* Stand-in for the Umeng/Agoo mezu phone-maker push channel (not served by any registry): a plain stand-in; that
 * maker's push service is not on this device, so registering does nothing. */
package org.android.agoo.mezu;

import android.content.Context;

public class MeizuRegister {
    public static void register(Context context, String appId, String appKey) {
    }
}
