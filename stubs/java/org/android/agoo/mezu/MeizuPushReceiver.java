/* Stand-in for the Umeng/Agoo Meizu channel's receiver (not served by any registry): a plain stand-in that
 * receives nothing from a Meizu push service, which is not on this device. */
package org.android.agoo.mezu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MeizuPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
