/*
 * Adapts the PenCommAgent pen SDK to the BasePenManager API for TQL pens, and registers itself
 * with the SDK as both connection and offline listener. initPenSdk must run first, because nearly
 * every other method dereferences penSdk. Scanning keeps only advertisements whose scan record
 * carries a fixed marker. Connection outcomes go to the stored ConnectListener and out as app
 * broadcasts that carry the TQL type code. Each incoming pen point is copied into a new
 * TQLDotModel per registered dot listener; most other SDK callbacks are left empty.
 */
package com.orange.note.pen.internal;

import android.annotation.SuppressLint;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.orange.note.pen.BasePenDriver.PenType;

import app.pen.model.PenPoint;
import app.pen.model.PenStatus;
import app.pen.model.SensorFrame;
import ble.ConnectionCallback;
import ble.RobotEventListener;
import no.nordicsemi.android.dfu.DfuBaseService;
import pen.comm.LeScanner;
import pen.comm.PenCommAgent;
import pen.comm.PenMessage;

/**
 * Suppresses lint's Bluetooth permission checks on the scan and connect calls below, so callers
 * must already hold those permissions before calling scanPens or connectPen.
 */
@SuppressLint("MissingPermission")
public class TqlPenManager extends BasePenManager implements RobotEventListener, ConnectionCallback {

    /**
     * Null until initPenSdk assigns the shared agent; any SDK-backed method called before that
     * throws NullPointerException.
     */
    private PenCommAgent penSdk;
    /**
     * Cached name, written only by onReceivePenName and replaced with the connected MAC by
     * getPenName when empty or "SmartPen".
     */
    private String penName;
    /**
     * Held only locally; it is never sent to the pen.
     */
    private String penAlias;
    /**
     * When true, onConnectFailed still notifies the listener but skips the failure broadcast.
     */
    private boolean autoConnect;
    /**
     * Listener from the most recent connectPen call; connectPenNoCallback sets it to null so later
     * connection events only broadcast.
     */
    private ConnectListener connectListener;

    public TqlPenManager(Context context) {
        super(context);
    }

    @Override
    public PenType getPenType() {
        return PenType.TQL;
    }

    /**
     * Masks each byte with 0xFF so negative bytes print as 80 to FF, pads single digits with a
     * leading zero and uppercases the result, e.g. {0x0A, (byte) 0xF3} gives "0AF3"; null gives
     * null and an empty array gives "".
     */
    private String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte aByte : bytes) {
            String res = Integer.toHexString(aByte & 0xFF);
            if (res.length() < 2) {
                res = "0" + res;
            }
            sb.append(res);
        }
        return sb.toString().toUpperCase();
    }

    /**
     * Matches the hex text of the whole advertisement against the marker, so a null record is
     * rejected and the marker may appear anywhere in the record.
     */
    private boolean isPenScanRecord(byte[] scanRecord) {
        String record = bytesToHex(scanRecord);
        if (record == null) {
            return false;
        }
        return record.contains("FF31323334");
    }

    @Override
    public boolean setSampleRate(Context context, int sampleRate) {
        penSdk.setSampleRate((short) sampleRate);
        return true;
    }

    @Override
    public void enableTransfer(Context context) {
        penSdk.setTransferRunning(true);
    }

    @Override
    public void onReceivePenName(String penName) {
        this.penName = penName;
        Intent intent = new Intent("RECEVICE_PEN_NAME");
        context.sendBroadcast(intent);
    }

    @Override
    public void connectPen(Context context, String penAddress,boolean automaticallyReconnect, final ConnectListener listener) {
        this.autoConnect = automaticallyReconnect;
        this.connectListener = listener;
        penSdk.connect(penAddress);
    }

    /**
     * 不要回调
     *
     * @param penAddress
     */
    @Override
    public void connectPenNoCallback(Context context,String penAddress,boolean automaticallyReconnect) {
        this.autoConnect = automaticallyReconnect;
        this.connectListener = null;
        penSdk.connect(penAddress);
    }

    @Override
    public void stopScan(Context context) {
        penSdk.stopScan();
    }

    @Override
    public String getPenName() {
        penSdk.getCommandSender().reqPenName();
        if ("SmartPen".equals(penName) || TextUtils.isEmpty(penName)) {
            penName = getConnectedDevice();
        }
        return penName;
    }

    @Override
    public void setPenState(int submissionStatus, boolean isOnLine) {
        this.penOnline = isOnLine;
        this.submissionStatus = submissionStatus;
    }

    @Override
    public int getOfflineState() {
        penSdk.requestOfflineData();
        return submissionStatus;
    }

    @Override
    public String getConnectedDevice() {
        return penSdk.getConnectedMac();
    }

    @Override
    public void disconnectAll(Context context) {
        penSdk.disconnectAll();
    }

    @Override
    public boolean isConnected() {
        return penSdk.isConnected();
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public void onPenNameSetUpResponse(boolean value) {

    }

    @Override
    public boolean isPenOnline() {
        return penOnline;
    }

    @Override
    public void onPenTimeSetUpResponse(boolean value) {

    }

    @Override
    public void onPenAutoOffTimeSetUpResponse(boolean value) {

    }

    @Override
    public void onProgress(int value) {

    }

    @Override
    public void onPenFactoryResetSetUpResponse(boolean value) {

    }

    @Override
    public void onReceivePenAutoPowerOnMode(boolean value) {

    }

    @Override
    public void onReceiveOfflineDataCount(int value) {

    }

    @Override
    public void onDeviceModel(String value) {

    }

    @Override
    public void onOfflinePoint(PenPoint penPoint) {
        if (dotListeners.size() > 0) {
            for (DotListener listener : dotListeners) {
                TQLDotModel tqlDotModel = new TQLDotModel();
                tqlDotModel.counter=penPoint.counter;
                tqlDotModel.sectionID=penPoint.sectionId;
                tqlDotModel.ownerID=penPoint.ownerId;
                tqlDotModel.bookID=penPoint.bookId;
                tqlDotModel.pageID=penPoint.pageId;
                tqlDotModel.timelong=penPoint.timestamp;
                tqlDotModel.usTimelong=System.currentTimeMillis();
                tqlDotModel.x=penPoint.posX;
                tqlDotModel.y=penPoint.posY;
                tqlDotModel.fx=penPoint.fineX;
                tqlDotModel.fy=penPoint.fineY;
                tqlDotModel.force=penPoint.force;
                tqlDotModel.angle=penPoint.angle;
                tqlDotModel.ab_x=penPoint.absX;
                tqlDotModel.ab_y=penPoint.absY;
                tqlDotModel.color=penPoint.color;
                tqlDotModel.sourcePointData=penPoint;
                switch (penPoint.action){
                    case PEN_UP:
                        tqlDotModel.type="PEN_UP";
                        tqlDotModel.penDotType = BaseDotModel.DotType2.PEN_UP;
                        break;
                    case PEN_DOWN:
                        tqlDotModel.type="PEN_DOWN";
                        tqlDotModel.penDotType = BaseDotModel.DotType2.PEN_DOWN;
                        break;
                    case PEN_MOVE:
                        tqlDotModel.type="PEN_MOVE";
                        tqlDotModel.penDotType = BaseDotModel.DotType2.PEN_MOVE;
                        break;
                    default:
                        break;
                }
                tqlDotModel.penType = PenType.TQL;
                listener.onBatchDot(tqlDotModel);
            }
        }
    }

    @Override
    public void onRealtimePoint(PenPoint penPoint) {
        if (dotListeners.size() > 0) {
            for (DotListener listener : dotListeners) {
                TQLDotModel tqlDotModel = new TQLDotModel();
                tqlDotModel.counter=penPoint.counter;
                tqlDotModel.sectionID=penPoint.sectionId;
                tqlDotModel.ownerID=penPoint.ownerId;
                tqlDotModel.bookID=penPoint.bookId;
                tqlDotModel.pageID=penPoint.pageId;
                tqlDotModel.timelong=penPoint.timestamp;
                tqlDotModel.usTimelong=System.currentTimeMillis();
                tqlDotModel.x=penPoint.posX;
                tqlDotModel.y=penPoint.posY;
                tqlDotModel.fx=penPoint.fineX;
                tqlDotModel.fy=penPoint.fineY;
                tqlDotModel.force=penPoint.force;
                tqlDotModel.angle=penPoint.angle;
                tqlDotModel.ab_x=penPoint.absX;
                tqlDotModel.ab_y=penPoint.absY;
                tqlDotModel.color=penPoint.color;
                tqlDotModel.sourcePointData=penPoint;
                switch (penPoint.action){
                    case PEN_UP:
                        tqlDotModel.type="PEN_UP";
                        tqlDotModel.penDotType = BaseDotModel.DotType2.PEN_UP;
                        break;
                    case PEN_DOWN:
                        tqlDotModel.type="PEN_DOWN";
                        tqlDotModel.penDotType = BaseDotModel.DotType2.PEN_DOWN;
                        break;
                    case PEN_MOVE:
                        tqlDotModel.type="PEN_MOVE";
                        tqlDotModel.penDotType = BaseDotModel.DotType2.PEN_MOVE;
                        break;
                    default:
                        break;
                }
                tqlDotModel.penType = PenType.TQL;
                listener.onRealTimeDot(tqlDotModel);
            }
        }
    }

    @Override
    public boolean sendFile(String deviceAddress) {
        penSdk.sendFile(deviceAddress);
        return true;
    }

    @Override
    public void rename(String name) {
        penSdk.getCommandSender().writePenName(name);
    }

    @Override
    public boolean setSleepTime(Context context, int sleepTime) {
        // The auto-off time is narrowed to short, as in setSampleRate, and true is reported
        // unconditionally.
        penSdk.getCommandSender().writePenAutoOffTime((short) sleepTime);
        return true;
    }

    @Override
    public void setPenAlias(String alias) {
        this.penAlias = alias;
    }

    @Override
    public String getPenAlias() {
        return penAlias;
    }

    @Override
    public void onPenAutoPowerOnSetUpResponse(boolean value) {

    }

    @Override
    public String getPenVersion() {
        return "";
    }

    @Override
    public void onReceivePenBeep(boolean value) {

    }

    @Override
    public void onPenBeepSetUpResponse(boolean value) {

    }

    @Override
    public void onOfflineDataPauseResponse(boolean value) {

    }

    @Override
    public void startDfu(Context context, Class<? extends DfuBaseService> serviceClass, DfuProgressListener2 listener) {

    }

    @Override
    public void onOfflineDataContinueResponse(boolean value) {

    }

    @Override
    public void onReceivePenTime(long value) {

    }

    @Override
    public void onOfflineDataStopResponse(boolean value) {

    }

    @Override
    public void onOfflineDataDeleteResponse(boolean value) {

    }

    @Override
    public void onReceivePenType(int value) {

    }

    @Override
    public boolean initPenSdk(Application app) {
        penSdk = PenCommAgent.getInstance(app);
        penSdk.setLogEnabled(true);
        penSdk.setConnectionListener(this);
        penSdk.setOfflineListener(this);
        return true;
    }

    @Override
    public void onReceiveDeviceInfoType(int value) {

    }

    @Override
    public void setStatusListener(PenStatusListener penStatusListener) {

    }

    @Override
    public void onPenSensitivitySetUpResponse(boolean value) {

    }

    @Override
    public void onPenLedStyleSetUpResponse(boolean value) {

    }


    @Override
    public void scanPens(Context context, final ScanResultListener listener) {
        penSdk.scanDevices(60 * 1000, new LeScanner.PenScanCallback() {
            @Override
            public void onScanFailed(PenMessage penMessage) {
                if (listener != null) {
                    listener.onScanError(penMessage.getMessage());
                }
            }

            @Override
            public void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord) {
                if (listener != null) {
                    if (isPenScanRecord(scanRecord)) {
                        listener.onDeviceFound(new PenDevice(device.getAddress(), device.getName(), PenType.TQL), rssi);
                    }
                }
            }
        });
    }

    @Override
    public void onConnected() {
        if (connectListener != null) {
            connectListener.onConnected(penName, penSdk.getConnectedMac(), PenType.TQL);
        }
        Intent intent = new Intent("PEN_ACTION_GATT_CONNECTED");
        intent.putExtra("penType", PenType.TQL.code);
        context.sendBroadcast(intent);
    }

    @Override
    public void onDisconnected() {
        Intent intent = new Intent("PEN_ACTION_GATT_DISCONNECTED");
        intent.putExtra("penType", PenType.TQL.code);
        context.sendBroadcast(intent);
    }

    @Override
    public void onConnectFailed() {
        if (connectListener != null) {
            connectListener.onConnectFail();
        }
        if (autoConnect) {
            return;
        }
        Intent intent = new Intent("PEN_ACTION_GATT_CONNECT_FAIL");
        intent.putExtra("penType", PenType.TQL.code);
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceivePenAutoOffTime(byte value) {

    }

    @Override
    public void onError(PenMessage penMessage) {
    }

    @Override
    public void onReceivePenVersionInfo(String version, boolean isUpdate, String uuid) {

    }

    @Override
    public void onOfflineDataUploadResponse(boolean isStart) {
        if (isStart) {
            Intent intent = new Intent("PEN_START_OFFLINE_DOWNLOAD");
            context.sendBroadcast(intent);
        }
    }

    @Override
    public void onOfflineDataTransferEnd(boolean isSuccess) {
        if (isSuccess) {
            penSdk.onOfflineUploadDone();
            Intent intent = new Intent("PEN_FINISH_OFFLINE_DOWNLOAD");
            context.sendBroadcast(intent);
        }
    }

    @Override
    public void onReceivePressureValue(int first, int second) {

    }

    @Override
    public void onReceivePenMac(String value) {

    }

    @Override
    public void onReceivePenFirmwareVersion(String value) {

    }

    @Override
    public void onReceivePenAllStatus(PenStatus penStatus) {

    }

    @Override
    public void onReceiveElementCode(SensorFrame elementCode, long value) {

    }

    @Override
    public void onReceiveExtendedData(byte[] bytes) {

    }

    @Override
    public void onReceiveRawResponse(byte[] bytes) {

    }



    @Override
    public void onReceivePenTypeName(String value) {

    }


    @Override
    public void onPenDataTypeSetUpResponse(boolean value) {

    }

    @Override
    public void onReceivePenEnableLed(boolean value) {

    }

    @Override
    public void onPenEnableLedSetUpResponse(boolean value) {

    }


    @Override
    public void onBuzzerSetUpResponse(boolean value) {

    }


    @Override
    public void onPenCustomerIdSetUpResponse(boolean value) {

    }


    @Override
    public void onReceiveInvalidStatus(boolean value) {

    }

    @Override
    public void onPenInvalidCodeSetUpResponse(boolean value) {

    }

    @Override
    public void onReceivePenBattery(byte battery, boolean charging) {
        this.battery = battery;
    }

    @Override
    public void onReceivePenStatusFlag(byte flag) {

    }

    @Override
    public void onReceivePenMemory(byte used) {

    }

    @Override
    public void onReceivePenSensitivity(byte sensitivity) {

    }

    @Override
    public void onReceivePenLedStyle(byte style) {

    }

    @Override
    public void onReceivePenDataType(byte type) {

    }

    @Override
    public void onReceiveChangeAppLedResult(byte result) {

    }

    @Override
    public void onReceivePenMcuVersion(String version) {

    }

    @Override
    public void onReceivePenCustomerId(String customerId) {

    }
}
