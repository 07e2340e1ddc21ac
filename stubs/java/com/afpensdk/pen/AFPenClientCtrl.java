// Stand-in for the AF pen SDK's pen link (com.afpensdk, a vendor SDK no registry serves): a plain Bluetooth LE client that connects to the pen, turns on its dot notifications and hands each dot on as an AFDot.
package com.afpensdk.pen;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.afpensdk.structure.AFDot;

import java.util.UUID;

/**
 * One pen at a time. The pen's dot service has one notifying characteristic; each notification is
 * one dot of 7 bytes: action (DotType value), X and Y (unsigned 16-bit, little-endian, page code
 * units) and pressure (unsigned 16-bit, little-endian).
 */
@SuppressLint("MissingPermission")
public class AFPenClientCtrl {
    public static final UUID DOT_SERVICE = UUID.fromString("0000af00-0000-1000-8000-00805f9b34fb");
    public static final UUID DOT_CHARACTERISTIC = UUID.fromString("0000af01-0000-1000-8000-00805f9b34fb");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** What the pen link reports. */
    public interface PenListener {
        void onConnected(String address);

        void onDisconnected(String address);

        void onReceiveDot(AFDot dot);
    }

    private static AFPenClientCtrl instance;

    private final Context context;
    private PenListener listener;
    private BluetoothGatt gatt;
    private volatile boolean connected;

    private AFPenClientCtrl(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AFPenClientCtrl getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AFPenClientCtrl(context);
        }
        return instance;
    }

    public void setListener(PenListener listener) {
        this.listener = listener;
    }

    /** Opens the link to the pen with this address; false when Bluetooth is off. */
    public boolean connect(String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return false;
        }
        disconnect();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        gatt = device.connectGatt(context, false, callback);
        return gatt != null;
    }

    public void disconnect() {
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    public boolean isConnected() {
        return connected;
    }

    /** The connected pen's address, null when none is connected. */
    public String getConnectedDevice() {
        return connected && gatt != null ? gatt.getDevice().getAddress() : null;
    }

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                g.discoverServices();
                return;
            }
            boolean was = connected;
            connected = false;
            g.close();
            if (g == gatt) {
                gatt = null;
            }
            if (was && listener != null) {
                listener.onDisconnected(g.getDevice().getAddress());
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattService service = g.getService(DOT_SERVICE);
            BluetoothGattCharacteristic dots = service == null ? null : service.getCharacteristic(DOT_CHARACTERISTIC);
            if (dots == null) {
                g.disconnect();
                return;
            }
            g.setCharacteristicNotification(dots, true);
            BluetoothGattDescriptor config = dots.getDescriptor(CLIENT_CONFIG);
            config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            g.writeDescriptor(config);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            connected = status == BluetoothGatt.GATT_SUCCESS;
            if (connected && listener != null) {
                listener.onConnected(g.getDevice().getAddress());
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            byte[] v = c.getValue();
            if (!DOT_CHARACTERISTIC.equals(c.getUuid()) || v == null || v.length < 7 || listener == null) {
                return;
            }
            AFDot dot = new AFDot();
            dot.type = v[0];
            dot.X = (v[1] & 0xff) | (v[2] & 0xff) << 8;
            dot.Y = (v[3] & 0xff) | (v[4] & 0xff) << 8;
            dot.reserved1 = (v[5] & 0xff) | (v[6] & 0xff) << 8;
            listener.onReceiveDot(dot);
        }
    };
}
