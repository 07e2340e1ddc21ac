package ble;

import android.bluetooth.BluetoothGatt;
import pen.comm.PenMessage;

/**
 * Each callback passes the BluetoothGatt it came from and the Android status code, where
 * BluetoothGatt.GATT_SUCCESS means the operation succeeded.
 */
public interface GattEventListener {
    void onMtuChanged(BluetoothGatt bluetoothGatt, int mtu, int status);

    void onReadRemoteRssi(BluetoothGatt bluetoothGatt, int rssi, int status);

    void onPenMessage(BluetoothGatt bluetoothGatt, PenMessage penMessage, int status);

    void onWriteComplete(BluetoothGatt bluetoothGatt, int status);

    void onReadComplete(BluetoothGatt bluetoothGatt, int status);
}
