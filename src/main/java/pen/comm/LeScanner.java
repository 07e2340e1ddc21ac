/*
 * Runs a BLE scan with one fixed ScanCallback and forwards each result, with its raw advertisement
 * bytes, to the PenScanCallback. The scanning flag records whether a scan is active, so start can
 * restart cleanly and stop only stops a running scan. A missing adapter or scanner is reported
 * through the same failure path as a scan the system rejects.
 */
package pen.comm;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

/**
 * BLE scan for pens (API 21+ scanner). Every advertisement found goes to the PenScanCallback;
 * a scan that cannot start reports onScanFailed. The timeout is kept for the caller, which stops
 * the scan itself.
 */
@SuppressLint("MissingPermission")
public class LeScanner {
    private int timeout;
    private PenScanCallback callback;
    /**
     * True from a start until stop is called or a failure is reported.
     */
    private boolean scanning;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (callback != null) {
                // Results without a scan record pass null bytes.
                byte[] record = result.getScanRecord() == null ? null : result.getScanRecord().getBytes();
                callback.onDeviceFound(result.getDevice(), result.getRssi(), record);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            scanning = false;
            if (callback != null) {
                callback.onScanFailed(new PenMessage("扫描失败 " + errorCode));
            }
        }
    };

    public LeScanner(int timeout, PenScanCallback callback) {
        this.timeout = timeout;
        this.callback = callback;
    }

    public void setCallback(PenScanCallback callback) {
        this.callback = callback;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getTimeout() {
        return timeout;
    }

    public void start() {
        BluetoothLeScanner scanner = leScanner();
        if (scanner == null) {
            // A missing adapter or scanner, for example with Bluetooth off, is reported as an
            // internal error through the ordinary failure path.
            scanCallback.onScanFailed(ScanCallback.SCAN_FAILED_INTERNAL_ERROR);
            return;
        }
        if (scanning) {
            // A running scan is stopped first because the system rejects a second start with the
            // same ScanCallback.
            scanner.stopScan(scanCallback);
        }
        scanning = true;
        scanner.startScan(scanCallback);
    }

    public void stop() {
        BluetoothLeScanner scanner = leScanner();
        if (scanner != null && scanning) {
            scanner.stopScan(scanCallback);
        }
        // Cleared even when no scanner is available.
        scanning = false;
    }

    private static BluetoothLeScanner leScanner() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter == null ? null : adapter.getBluetoothLeScanner();
    }

    public interface PenScanCallback {
        void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord);

        void onScanFailed(PenMessage message);
    }
}
