package ble;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * A notifying characteristic changed; its value is read from the characteristic.
 */
public interface CharacteristicChangeListener {
    void onCharacteristicChanged(BluetoothGattCharacteristic characteristic);
}
