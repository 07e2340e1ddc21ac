// Stand-in for the pen's image-upgrade library (mcumgr-style, not served): the BLE transport to one device.
package dfu.image.lib.transport;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

public class BleTransport {
    private final Context context;
    private final BluetoothDevice device;

    public BleTransport(Context context, BluetoothDevice device) {
        this.context = context;
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }
}
