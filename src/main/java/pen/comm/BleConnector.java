package pen.comm;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.content.Context;

/**
 * Opens a GATT link to a pen by MAC address; null when there is no adapter or the address is bad.
 */
@SuppressLint("MissingPermission")
public class BleConnector {
    public BluetoothGatt connect(Context context, String mac, BluetoothGattCallback callback) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            return null;
        }
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        return device.connectGatt(context, false, callback, BluetoothDevice.TRANSPORT_LE);
    }
}
