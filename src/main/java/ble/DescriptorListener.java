package ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;
import pen.comm.PenMessage;

/**
 * onDescriptorWrite reports a write's outcome through status. onDescriptorChanged carries a parsed
 * PenMessage instead of raw bytes.
 */
public interface DescriptorListener {
    void onDescriptorWrite(BluetoothGatt bluetoothGatt, BluetoothGattDescriptor bluetoothGattDescriptor, int status);

    void onDescriptorChanged(PenMessage penMessage);
}
