package com.dalrilor.bpen.delegate;

import android.bluetooth.BluetoothGatt;

import com.dalrilor.bpen.model.Pen;
import com.dalrilor.bpen.model.PointData;

import java.util.List;

/** What the BiBi pen service reports to the app: pens found, the link, dots and the pen's state. */
public interface BlueDelegate {
    void didDiscoverWithPen(Pen pen, int rssi);

    void didConnect(Pen pen, int status, int newState);

    void didConnectFail(BluetoothGatt gatt, int status, int newState);

    void didDisconnect(Pen pen, int status, int newState);

    void notifyRealTimePointData(List<PointData> list, int seq);

    void notifyBatchPointData(List<PointData> list);

    void notifyWrittingBatchPointData(List<PointData> list);

    void notifyOfflineBatchPointData(List<PointData> list, int seq);

    void notifyCameraState();

    void notifyChargeState(int state);

    void notifyModel(String model);

    void notifyBattery(int battery);

    void notifyBoundMobile(String mobile);

    void notifySyncComplete();

    void notifyFirmwareWithNewVersion(String version);

    void notifyContinueToUseFail();

    void notifyContinueToUseSuccess();

    void unsynchronizedDataWithPercentage(float percent);

    void notifyDataSynchronizationMode(int mode);

    void accelerometerDataSendFromPenOnXYZ(float x, float y, float z, int angle);
}
