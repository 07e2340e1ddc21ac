/*
 * Starts and stops a Bluetooth device scan, picking the platform API by Android version. Lollipop
 * and later use the BluetoothLeScanner with the ScanResultCallback, Jelly Bean MR2 up to Lollipop
 * use the adapter's startLeScan and stopLeScan with the ScanCallback, and older versions use
 * classic discovery. startScan and stopScan2 branch on the same version thresholds, so stopping
 * works only if it is given the same callback objects the scan was started with.
 */
package com.dalrilor.bpen.blemanager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.os.Build;

import com.dalrilor.bpen.callback.ScanCallback;
import com.dalrilor.bpen.callback.ScanResultCallback;

import com.dalrilor.bpen.common.Constants;

import java.util.ArrayList;
import java.util.UUID;

public abstract class BleScanner {

    public static void startScan(BluetoothAdapter mBluetoothAdapter,
                          ScanCallback mCallback,
                          ScanResultCallback mScanCallback) {

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {

            BluetoothLeScanner mLEScanner = mBluetoothAdapter.getBluetoothLeScanner();
            ArrayList<ScanFilter> filters;
            filters = new ArrayList<ScanFilter>();

            // getBluetoothLeScanner returns null while Bluetooth is off, so no scan starts.
            // Exceptions from startScan are reported to the callback as a failed scan. An empty
            // filter list reports every advertiser.
            if (mLEScanner != null) {
                try {
                    mLEScanner.startScan(filters, new ScanSettings.Builder().build(),mScanCallback);
                }
                catch (Exception e) {
                    mScanCallback.onScanFailed(
                            android.bluetooth.le.ScanCallback.SCAN_FAILED_INTERNAL_ERROR);
                }
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Sets an empty filter on the callback before the legacy LE scan begins.
            mCallback.setFilter("");
            // The scan restricted to the listed service UUIDs is stopped and replaced by an
            // unfiltered scan on the same callback.
            mBluetoothAdapter.startLeScan(new UUID[]{Constants.RX_SERVICE_UUID,Constants.RX_SERVICE_UUID1
                    ,Constants.RX_SERVICE_UUID2,Constants.RX_DFU_UUID
            }, mCallback);

            mBluetoothAdapter.stopLeScan(mCallback);
            mBluetoothAdapter.startLeScan(mCallback);
        }  else {
            // Below Jelly Bean MR2 there is no LE scan API. Classic discovery reports devices
            // through the platform's discovery broadcasts, not through either callback passed in.
            mBluetoothAdapter.startDiscovery();
        }
    }

    public static void stopScan2(BluetoothAdapter mBluetoothAdapter,
                          ScanCallback mCallback,
                          ScanResultCallback mScanCallback) {

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // The adapter and its scanner are checked for null, since the scanner is null while
            // Bluetooth is off. The older branches call the adapter without this check.
            if(mBluetoothAdapter != null && mBluetoothAdapter.getBluetoothLeScanner() != null) {
                mBluetoothAdapter.getBluetoothLeScanner().stopScan(mScanCallback);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mBluetoothAdapter.stopLeScan(mCallback);
        } else {
            mBluetoothAdapter.cancelDiscovery();
        }
    }
}
