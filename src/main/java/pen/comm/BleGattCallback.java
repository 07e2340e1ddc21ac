/*
 * Receives one pen link's GATT callbacks, routes each to the listener set for it and tracks
 * whether the link is up. Connection changes go to the GattEventListener, which separates clean
 * disconnects, drops of a live link and failed first connects by status and by the previous
 * connected state. Write completions go to the read listener and notifications go to the change
 * listener. A callback with no listener set is dropped.
 */
package pen.comm;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;

import ble.CharacteristicChangeListener;
import ble.CharacteristicReadListener;
import ble.DescriptorListener;
import ble.GattEventListener;

/**
 * The GATT callback of one pen link: hands link events to the GattEventListener, notifications to
 * the change listener, finished writes to the read listener and descriptor writes to the
 * descriptor listener. A drop with an error status is reported as a reconnect case.
 */
public class BleGattCallback extends BluetoothGattCallback {
    private GattEventListener gattListener;
    private CharacteristicReadListener readListener;
    private CharacteristicChangeListener changeListener;
    private DescriptorListener descriptorListener;
    /**
     * Volatile so that a value set on the GATT callback thread is seen by other threads calling
     * isConnected.
     */
    private volatile boolean connected;

    public void setGattListener(GattEventListener listener) {
        this.gattListener = listener;
    }

    public void setReadListener(CharacteristicReadListener listener) {
        this.readListener = listener;
    }

    public void setChangeListener(CharacteristicChangeListener listener) {
        this.changeListener = listener;
    }

    public void setDescriptorListener(DescriptorListener listener) {
        this.descriptorListener = listener;
    }

    public boolean isConnected() {
        return connected;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // Without a GattEventListener the event is ignored entirely, so connected is not updated
        // either.
        if (gattListener == null) {
            return;
        }
        // A STATE_CONNECTED report with an error status matches no branch and changes nothing;
        // intermediate states are ignored too.
        if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
            connected = true;
            gattListener.onConnectSuccess(gatt, status, newState);
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // Read before clearing so that an error drop can be told apart: a link that was up
            // goes to onReconnect, and one that never came up goes to onConnectFailure.
            boolean wasConnected = connected;
            connected = false;
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // The status is passed for both integer parameters.
                gattListener.onDisconnected(gatt, status, status);
            } else if (wasConnected) {
                gattListener.onReconnect(gatt, status);
            } else {
                gattListener.onConnectFailure(gatt, new PenMessage("连接失败 status=" + status), status);
            }
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (gattListener != null) {
            gattListener.onServicesDiscovered(gatt, status);
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (changeListener != null) {
            changeListener.onCharacteristicChanged(characteristic);
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (readListener == null) {
            return;
        }
        if (status == BluetoothGatt.GATT_SUCCESS) {
            readListener.onCharacteristicRead(gatt, characteristic, status);
        } else {
            // Failures carry only a message with the status, not the characteristic.
            readListener.onCharacteristicReadFailure(new PenMessage("写特征失败 status=" + status));
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        if (descriptorListener == null) {
            return;
        }
        if (status == BluetoothGatt.GATT_SUCCESS) {
            descriptorListener.onDescriptorWrite(gatt, descriptor, status);
        } else {
            descriptorListener.onDescriptorWriteFailure(new PenMessage("写描述失败 status=" + status));
        }
    }
}
