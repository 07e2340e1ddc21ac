package pen.comm;

import android.bluetooth.BluetoothGatt;

import java.util.HashMap;
import java.util.Map;

/**
 * The open GATT links of the pen SDK, by upper-case MAC address, each with its callback.
 */
public class GattCache {
    private final Map<String, BluetoothGatt> gatts = new HashMap<>();
    private final Map<String, BleGattCallback> callbacks = new HashMap<>();

    public synchronized void put(String mac, BluetoothGatt gatt, BleGattCallback callback) {
        gatts.put(mac, gatt);
        callbacks.put(mac, callback);
    }

    public synchronized BluetoothGatt getGatt(String mac) {
        return mac == null ? null : gatts.get(mac.toUpperCase());
    }

    public synchronized BleGattCallback getCallback(String mac) {
        return mac == null ? null : callbacks.get(mac.toUpperCase());
    }

    /** Forgets the link and closes it. */
    public synchronized void remove(String mac) {
        String key = mac == null ? null : mac.toUpperCase();
        BluetoothGatt gatt = gatts.remove(key);
        callbacks.remove(key);
        if (gatt != null) {
            gatt.close();
        }
    }

    public synchronized void clear() {
        for (BluetoothGatt gatt : gatts.values()) {
            gatt.close();
        }
        gatts.clear();
        callbacks.clear();
    }

    /** Asks the pen to drop the link; the callback then reports the disconnection. */
    public synchronized void disconnect(String mac) {
        BluetoothGatt gatt = getGatt(mac);
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    public synchronized boolean isConnected(String mac) {
        BleGattCallback callback = getCallback(mac);
        return callback != null && callback.isConnected();
    }
}
