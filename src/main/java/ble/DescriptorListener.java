package ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;

import pen.comm.PenMessage;

/**
 * A notify descriptor was written, or the write failed.
 */
public interface DescriptorListener {
    void onDescriptorWrite(BluetoothGatt bluetoothGatt, BluetoothGattDescriptor bluetoothGattDescriptor, int status);

    void onDescriptorWriteFailure(PenMessage penMessage);
}
