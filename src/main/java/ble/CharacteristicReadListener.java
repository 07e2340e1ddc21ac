package ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import pen.comm.PenMessage;

/**
 * A characteristic write finished (the write queue moves on), or could not be made.
 */
public interface CharacteristicReadListener {
    void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

    void onCharacteristicReadFailure(PenMessage penMessage);
}
