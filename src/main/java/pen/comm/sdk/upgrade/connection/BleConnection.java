/*
 * Drives one upgrade link in a fixed order: connect opens GATT, the connected callback starts
 * service discovery, and onReady tells the caller it may call writeData. writeData sends the
 * payload one piece at a time. Each further piece is sent only from onCharacteristicWrite after
 * the previous write succeeded, so only one write is outstanding. The payload and offset fields
 * are shared by writeData, writeNext and the GATT callbacks, and a null payload means no transfer
 * is running. Each path that ends a transfer clears payload before changeState reports the state
 * and releases the client.
 */
package pen.comm.sdk.upgrade.connection;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.util.Arrays;
import java.util.UUID;

import pen.comm.AppConfig;

/**
 * The second BLE link FirmwareUpdater uses to push an upgrade payload: connects, reports ready
 * once the pen's services are found, writes the payload in packet-size pieces on the command
 * characteristic and reports state 1 when all pieces were written, 0 when the link or a write
 * fails.
 */
@SuppressLint("MissingPermission")
public class BleConnection {
    public static final int STATE_FAILED = 0;
    public static final int STATE_DONE = 1;
    public static final int STATE_ACK = 2;

    private final BluetoothDevice device;
    private ConnectionCallback callback;
    private BluetoothGatt gatt;
    private int state;
    private byte[] payload;
    private int offset;

    /**
     * The options argument is not read; state is what getState returns until the first
     * changeState.
     */
    public BleConnection(BluetoothDevice device, Object options, int state) {
        this.device = device;
        this.state = state;
    }

    public void setCallback(ConnectionCallback callback) {
        this.callback = callback;
    }

    public int getState() {
        return state;
    }

    public void connect(Context context) {
        if (device == null) {
            changeState(STATE_FAILED);
            return;
        }
        if (callback != null) {
            callback.onConnecting(this);
        }
        // A repeated connect closes the earlier client first, so only the new client stays open.
        if (gatt != null) {
            gatt.close();
        }
        gatt = device.connectGatt(context, false, gattCallback);
    }

    public void writeData(byte[] data) {
        payload = data;
        offset = 0;
        writeNext();
    }

    /**
     * Sends the piece at offset, up to PACKET_SIZE bytes. With a 45-byte payload and size 20, the
     * pieces are 0–20, 20–40 and 40–45, and the fourth call sees offset 45 and reports DONE. An
     * empty payload reports DONE on the first call.
     */
    private void writeNext() {
        if (payload == null) {
            return;
        }
        if (offset >= payload.length) {
            payload = null;
            changeState(STATE_DONE);
            return;
        }
        BluetoothGattService service = gatt == null ? null : gatt.getService(UUID.fromString(AppConfig.COMMAND_SERVICE));
        BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(AppConfig.COMMAND_UUID);
        if (characteristic == null) {
            payload = null;
            changeState(STATE_FAILED);
            return;
        }
        int end = Math.min(payload.length, offset + AppConfig.PACKET_SIZE);
        characteristic.setValue(Arrays.copyOfRange(payload, offset, end));
        // Offset moves past the piece before the write is confirmed; on any failure payload is
        // cleared, so the stale offset is never used.
        offset = end;
        // A false return means the write was not started and no write callback will follow, so the
        // transfer fails here instead of stalling.
        if (!gatt.writeCharacteristic(characteristic)) {
            payload = null;
            changeState(STATE_FAILED);
        }
    }

    private void changeState(int newState) {
        state = newState;
        if (callback != null) {
            callback.onStateChanged(this, newState);
        }
        // The link carries one payload: once it is written or has failed, the GATT client is
        // released, even when the pen keeps the link up.
        if ((newState == STATE_DONE || newState == STATE_FAILED) && gatt != null) {
            gatt.close();
            gatt = null;
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                if (callback != null) {
                    callback.onDisconnecting(BleConnection.this);
                }
                // Losing the link mid-transfer fails it; when the transfer already ended, payload
                // is null and no second state is reported.
                if (payload != null) {
                    payload = null;
                    changeState(STATE_FAILED);
                }
                g.close();
                // Clears the field only when it still holds this client, so a client opened by a
                // later connect is kept.
                if (gatt == g) {
                    gatt = null;
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            // Failed discovery goes through changeState, which also closes the client; onReady is
            // then never called.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                changeState(STATE_FAILED);
                return;
            }
            if (callback != null) {
                callback.onReady(BleConnection.this);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                writeNext();
            } else {
                payload = null;
                changeState(STATE_FAILED);
            }
        }
    };

    public interface ConnectionCallback {
        void onConnecting(BleConnection connection);

        void onStateChanged(BleConnection connection, int state);

        void onReady(BleConnection connection);

        void onDisconnecting(BleConnection connection);
    }
}
