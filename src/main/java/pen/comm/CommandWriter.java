/*
 * Sends a byte command to a pen by looking up the service and characteristic on an open GATT link
 * and writing with response. Lookup failures and refused writes go straight to the listener's
 * failure method; the real result arrives later through the GATT callback.
 */
package pen.comm;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

import ble.CharacteristicReadListener;

/**
 * Writes one command to a pen characteristic. The outcome comes back through the link's
 * BleGattCallback; a write that cannot be made is reported to the listener at once.
 */
@SuppressLint("MissingPermission")
public class CommandWriter {
    private final PenCommAgent agent;
    private CharacteristicReadListener listener;

    public CommandWriter(PenCommAgent agent) {
        this.agent = agent;
    }

    public void setListener(CharacteristicReadListener listener) {
        this.listener = listener;
    }

    public void write(BluetoothGatt gatt, BleGattCallback callback, String serviceUuid, String charUuid, byte[] data) {
        BluetoothGattCharacteristic characteristic = null;
        // The callback is only required to be non-null; any null argument ends in the same
        // failure.
        if (gatt != null && callback != null && data != null) {
            BluetoothGattService service = gatt.getService(UUID.fromString(serviceUuid));
            if (service != null) {
                characteristic = service.getCharacteristic(UUID.fromString(charUuid));
            }
        }
        if (characteristic == null) {
            fail("写特征失败");
            return;
        }
        characteristic.setValue(data);
        // The default write type asks for a response, so the stack later calls
        // onCharacteristicWrite.
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        // False means the stack did not queue the write, for example while another GATT operation
        // is pending.
        if (!gatt.writeCharacteristic(characteristic)) {
            fail("写特征失败");
        }
    }

    private void fail(String message) {
        if (listener != null) {
            listener.onCharacteristicReadFailure(new PenMessage(message));
        }
    }
}
