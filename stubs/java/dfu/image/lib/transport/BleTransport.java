// Stand-in for the pen's image-upgrade library (mcumgr-style, not served): the BLE transport to one device, a plain GATT link to the device's image-upgrade (SMP) characteristic that writes one chunk at a time.
package dfu.image.lib.transport;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.util.UUID;

@SuppressLint("MissingPermission")
public class BleTransport {
    public static final UUID SMP_SERVICE = UUID.fromString("8d53dc1d-1db7-4cd3-868b-8a527460aa84");
    public static final UUID SMP_CHARACTERISTIC = UUID.fromString("da2e7828-fbce-4e01-ae9e-261174997c48");

    /** What the link reports: ready to write, a chunk written, the link lost or refused. */
    public interface Link {
        void onReady();

        void onWritten();

        void onFailed(String reason);
    }

    private final Context context;
    private final BluetoothDevice device;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic smp;
    private Link link;
    private boolean closing;

    public BleTransport(Context context, BluetoothDevice device) {
        this.context = context;
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public void connect(Link link) {
        this.link = link;
        closing = false;
        gatt = device.connectGatt(context, false, callback);
        if (gatt == null) {
            link.onFailed("no link to " + device.getAddress());
        }
    }

    public void write(byte[] chunk) {
        smp.setValue(chunk);
        if (!gatt.writeCharacteristic(smp)) {
            link.onFailed("write refused");
        }
    }

    public void release() {
        closing = true;
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (g != gatt) {
                return;
            }
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                g.discoverServices();
            } else if (!closing) {
                link.onFailed("link lost, status " + status);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            if (g != gatt) {
                return;
            }
            BluetoothGattService service = g.getService(SMP_SERVICE);
            smp = service == null ? null : service.getCharacteristic(SMP_CHARACTERISTIC);
            if (smp == null) {
                link.onFailed("no image-upgrade service on " + device.getAddress());
            } else {
                link.onReady();
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            if (g != gatt) {
                return;
            }
            if (status == BluetoothGatt.GATT_SUCCESS) {
                link.onWritten();
            } else {
                link.onFailed("write failed, status " + status);
            }
        }
    };
}
