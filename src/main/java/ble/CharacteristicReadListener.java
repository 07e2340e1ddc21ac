package ble;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * No byte array is passed, so the value has to be read from the characteristic object that is
 * handed over.
 */
public interface CharacteristicReadListener {
    void onCharacteristicRead(BluetoothGattCharacteristic bluetoothGattCharacteristic);
}
