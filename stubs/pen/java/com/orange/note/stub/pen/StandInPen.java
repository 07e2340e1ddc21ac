// Stand-in for a smart pen, a Bluetooth LE device that can't be had here: a plain GATT peripheral on Robolectric's Bluetooth shadows that the app's own pen SDK connects to, gets dots from and sends commands to.
package com.orange.note.stub.pen;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowBluetoothManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A pen with an address and a name, offering GATT services whose characteristics notify and take
 * writes. When the app opens a GATT link to its address the pen accepts it (unless told to refuse),
 * lets the app discover its services and turn notifications on, records every command the app
 * writes, and sends values (dots, replies) on its characteristics.
 */
public class StandInPen {
    public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final String address;
    public final String name;
    private final Map<UUID, BluetoothGattService> services = new LinkedHashMap<>();
    private final List<Written> written = new CopyOnWriteArrayList<>();
    private volatile BluetoothGatt gatt;
    private volatile BluetoothGattCallback app;
    private boolean accepting = true;
    /** The radio: everything the pen does reaches the app later, on the main looper, as over the air. */
    private final Handler air = new Handler(Looper.getMainLooper());

    /** One command the app wrote: the characteristic and the bytes. */
    public static final class Written {
        public final UUID characteristic;
        public final byte[] value;

        Written(UUID characteristic, byte[] value) {
            this.characteristic = characteristic;
            this.value = value;
        }
    }

    public StandInPen(String address, String name) {
        this.address = address;
        this.name = name;
    }

    /** Adds a service with notifying, writable characteristics. */
    public StandInPen service(UUID service, UUID... characteristics) {
        BluetoothGattService s = new BluetoothGattService(service, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID c : characteristics) {
            BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(c,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE | BluetoothGattCharacteristic.PERMISSION_READ);
            ch.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_WRITE | BluetoothGattDescriptor.PERMISSION_READ));
            s.addCharacteristic(ch);
        }
        services.put(service, s);
        return this;
    }

    /** Switches the pen on: Bluetooth is on and the pen's address answers GATT connections. */
    public StandInPen switchOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onNewGattConnection);
        return this;
    }

    /** The pen advertises: a scan started afterwards finds it with this advertisement (raw bytes). */
    public void advertise(byte[] scanRecord, int rssi) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(adapter.getRemoteDevice(address),
            ScanRecord.parseFromBytes(scanRecord), rssi, System.nanoTime()));
    }

    /**
     * The phone's LE scanner as a radio hears adverts (robolectric.properties names it): a scan
     * with an empty filter list, like one without a list, is told of every pen advertising.
     */
    @Implements(BluetoothLeScanner.class)
    public static class Radio extends ShadowBluetoothLeScanner {
        @Implementation
        @Override
        protected void startScan(List<ScanFilter> filters, ScanSettings settings, ScanCallback callback) {
            super.startScan(filters == null || filters.isEmpty() ? null : filters, settings, callback);
        }
    }

    /** While refusing, connection attempts end with GATT error 133, as an out-of-range pen's do. */
    public void refuseConnections(boolean refuse) {
        accepting = !refuse;
    }

    private void onNewGattConnection(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        for (BluetoothGattService s : services.values()) {
            shadow.addDiscoverableService(s);
            for (BluetoothGattCharacteristic c : s.getCharacteristics()) {
                shadow.allowCharacteristicNotification(c);
            }
        }
        app = shadow.getGattCallback();
        shadow.setGattCallback(new Recorder());
        gatt = newGatt;
        air.post(() -> {
            if (accepting) {
                shadow.notifyConnection(address);
                listConnected(newGatt.getDevice());
            } else {
                app.onConnectionStateChange(newGatt, 133, BluetoothProfile.STATE_DISCONNECTED);
            }
        });
    }

    /** While linked, the phone lists the pen among its connected Bluetooth LE devices. */
    private static void listConnected(BluetoothDevice device) {
        BluetoothManager manager = (BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE);
        shadowOf(manager).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device);
        shadowOf(manager).addDevice(BluetoothProfile.GATT_SERVER, BluetoothProfile.STATE_CONNECTED, device);
    }

    /** The pen sends a value on one of its characteristics (a notification). */
    public void send(UUID characteristic, byte[] value) {
        BluetoothGattCharacteristic c = characteristic(characteristic);
        byte[] copy = value.clone();
        air.post(() -> {
            c.setValue(copy);
            app.onCharacteristicChanged(gatt, c);
        });
    }

    /** The pen drops the link (switched off). */
    public void switchOff() {
        if (gatt != null) {
            air.post(() -> shadowOf(gatt).notifyDisconnection(address));
            ShadowBluetoothManager.reset();
        }
    }

    public boolean isLinked() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    /** Commands the app wrote so far, oldest first. */
    public List<Written> written() {
        return new ArrayList<>(written);
    }

    private BluetoothGattCharacteristic characteristic(UUID uuid) {
        for (BluetoothGattService s : services.values()) {
            BluetoothGattCharacteristic c = s.getCharacteristic(uuid);
            if (c != null) {
                return c;
            }
        }
        throw new IllegalArgumentException("the pen has no characteristic " + uuid);
    }

    /** Passes the link's events to the app's callback and keeps what the app writes. */
    private final class Recorder extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                ShadowBluetoothManager.reset();
            }
            air.post(() -> app.onConnectionStateChange(g, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            air.post(() -> app.onServicesDiscovered(g, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] value = c.getValue();
            written.add(new Written(c.getUuid(), value == null ? new byte[0] : value.clone()));
            air.post(() -> app.onCharacteristicWrite(g, c, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            air.post(() -> app.onDescriptorWrite(g, d, status));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            air.post(() -> app.onCharacteristicChanged(g, c));
        }
    }
}
