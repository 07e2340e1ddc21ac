package com.orange.note.pensdk;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import app.pen.model.PenPoint;
import app.pen.model.PenStatus;
import app.pen.model.SensorFrame;
import ble.RobotEventListener;
import pen.comm.PenMessage;

/** What the TQL pen SDK reports to its user (as TqlPenManager receives it). */
class PenEvents implements RobotEventListener {
    final CountDownLatch connected = new CountDownLatch(1);
    final List<PenPoint> points = new CopyOnWriteArrayList<>();
    final List<PenPoint> offline = new CopyOnWriteArrayList<>();
    final List<String> errors = new CopyOnWriteArrayList<>();
    volatile boolean disconnected;
    volatile boolean failed;
    volatile int battery = -1;

    @Override
    public void onConnected() {
        connected.countDown();
    }

    @Override
    public void onDisconnected() {
        disconnected = true;
    }

    @Override
    public void onConnectFailed() {
        failed = true;
    }

    @Override
    public void onDeviceModel(String model) {
    }

    @Override
    public void onError(PenMessage penMessage) {
        errors.add(penMessage.getMessage());
    }

    @Override
    public void onProgress(int progress) {
    }

    @Override
    public void onRealtimePoint(PenPoint penPoint) {
        points.add(penPoint);
    }

    @Override
    public void onOfflinePoint(PenPoint penPoint) {
        offline.add(penPoint);
    }

    @Override
    public void onReceivePenName(String name) {
    }

    @Override
    public void onPenNameSetUpResponse(boolean success) {
    }

    @Override
    public void onReceivePenMac(String mac) {
    }

    @Override
    public void onReceivePenFirmwareVersion(String version) {
    }

    @Override
    public void onReceivePenBattery(byte battery, boolean charging) {
        this.battery = battery;
    }

    @Override
    public void onReceivePenTime(long time) {
    }

    @Override
    public void onPenTimeSetUpResponse(boolean success) {
    }

    @Override
    public void onReceivePenAutoOffTime(byte minutes) {
    }

    @Override
    public void onPenAutoOffTimeSetUpResponse(boolean success) {
    }

    @Override
    public void onReceivePenStatusFlag(byte flag) {
    }

    @Override
    public void onPenFactoryResetSetUpResponse(boolean success) {
    }

    @Override
    public void onReceivePenMemory(byte used) {
    }

    @Override
    public void onReceivePenAutoPowerOnMode(boolean on) {
    }

    @Override
    public void onPenAutoPowerOnSetUpResponse(boolean success) {
    }

    @Override
    public void onReceivePenBeep(boolean on) {
    }

    @Override
    public void onPenBeepSetUpResponse(boolean success) {
    }

    @Override
    public void onReceiveOfflineDataCount(int count) {
    }

    @Override
    public void onOfflineDataUploadResponse(boolean success) {
    }

    @Override
    public void onOfflineDataTransferEnd(boolean success) {
    }

    @Override
    public void onOfflineDataPauseResponse(boolean success) {
    }

    @Override
    public void onOfflineDataContinueResponse(boolean success) {
    }

    @Override
    public void onOfflineDataStopResponse(boolean success) {
    }

    @Override
    public void onOfflineDataDeleteResponse(boolean success) {
    }

    @Override
    public void onReceivePenSensitivity(byte sensitivity) {
    }

    @Override
    public void onPenSensitivitySetUpResponse(boolean success) {
    }

    @Override
    public void onReceivePenLedStyle(byte style) {
    }

    @Override
    public void onPenLedStyleSetUpResponse(boolean success) {
    }

    @Override
    public void onReceivePressureValue(int first, int second) {
    }

    @Override
    public void onReceivePenDataType(byte type) {
    }

    @Override
    public void onPenDataTypeSetUpResponse(boolean success) {
    }

    @Override
    public void onReceivePenType(int type) {
    }

    @Override
    public void onReceivePenTypeName(String name) {
    }

    @Override
    public void onReceivePenEnableLed(boolean on) {
    }

    @Override
    public void onPenEnableLedSetUpResponse(boolean success) {
    }

    @Override
    public void onReceiveChangeAppLedResult(byte result) {
    }

    @Override
    public void onBuzzerSetUpResponse(boolean randomId) {
    }

    @Override
    public void onReceivePenVersionInfo(String version, boolean hasHardwareVersion, String hardwareVersion) {
    }

    @Override
    public void onReceivePenMcuVersion(String version) {
    }

    @Override
    public void onReceiveDeviceInfoType(int type) {
    }

    @Override
    public void onReceivePenCustomerId(String customerId) {
    }

    @Override
    public void onPenCustomerIdSetUpResponse(boolean success) {
    }

    @Override
    public void onReceiveInvalidStatus(boolean valid) {
    }

    @Override
    public void onPenInvalidCodeSetUpResponse(boolean success) {
    }

    @Override
    public void onReceivePenAllStatus(PenStatus penStatus) {
    }

    @Override
    public void onReceiveElementCode(SensorFrame elementCode, long index) {
    }

    @Override
    public void onReceiveExtendedData(byte[] data) {
    }

    @Override
    public void onReceiveRawResponse(byte[] data) {
    }

}
