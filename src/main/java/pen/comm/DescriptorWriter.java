/*
 * Subscribes to one characteristic's notifications in two steps: it enables them locally, then
 * writes ENABLE_NOTIFICATION_VALUE to the descriptor. Each missing piece returns false at once.
 */
package pen.comm;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

/**
 * Turns on notifications of one characteristic: enables them locally and writes the client
 * configuration descriptor. False when the link, service, characteristic or descriptor is missing.
 */
@SuppressLint("MissingPermission")
public class DescriptorWriter {
    public boolean writeDescriptor(BluetoothGatt gatt, String serviceUuid, String charUuid, String descriptorUuid) {
        if (gatt == null) {
            return false;
        }
        BluetoothGattService service = gatt.getService(UUID.fromString(serviceUuid));
        if (service == null) {
            return false;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(charUuid));
        // Local enabling comes first, so if the descriptor is then missing, the method returns
        // false with local notification already on.
        if (characteristic == null || !gatt.setCharacteristicNotification(characteristic, true)) {
            return false;
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(descriptorUuid));
        if (descriptor == null) {
            return false;
        }
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        // True only means the write was queued; its outcome arrives later through
        // onDescriptorWrite of the link's callback.
        return gatt.writeDescriptor(descriptor);
    }
}
