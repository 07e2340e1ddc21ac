/* Stand-in for the Umeng/Agoo huawei phone-maker push channel (not served by any registry): a plain stand-in; that
 * maker's push service is not on this device, so registering does nothing. */
package org.android.agoo.huawei;

import android.content.Context;

public class HuaWeiRegister {
    public static void register(Context context) {
    }
}
