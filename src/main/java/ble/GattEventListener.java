/*
 * Every callback receives the BluetoothGatt handle. Connect failures also carry a PenMessage and
 * an error code, while disconnect and reconnect also carry an error code.
 */
package ble;

import android.bluetooth.BluetoothGatt;

import pen.comm.PenMessage;

/**
 * Link events of one GATT connection, as BleGattCallback reports them.
 */
public interface GattEventListener {
    void onConnectSuccess(BluetoothGatt bluetoothGatt, int status, int newState);

    void onDisconnected(BluetoothGatt bluetoothGatt, int errorCode, int status);

    void onConnectFailure(BluetoothGatt bluetoothGatt, PenMessage penMessage, int errorCode);

    void onServicesDiscovered(BluetoothGatt bluetoothGatt, int status);

    void onReconnect(BluetoothGatt bluetoothGatt, int errorCode);
}
