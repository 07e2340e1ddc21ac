package ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import pen.comm.PenMessage;

/**
 * onCharacteristicWrite reports a write's outcome through status. onPenData carries a parsed
 * PenMessage instead of raw bytes.
 */
public interface CharacteristicChangeListener {
    void onCharacteristicWrite(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic, int status);

    void onPenData(PenMessage penMessage);
}
