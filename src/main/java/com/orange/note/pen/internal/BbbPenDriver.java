/*
 * Adapts a Bluetooth smart-pen SDK to the app's pen-driver interface. Binding to
 * BluetoothLEService registers this object as the service's delegate, and from then on the SDK
 * calls the did* and notify* methods. Connection events update the stored pen and are rebroadcast
 * as intents tagged with the pen type. Reported model, battery and firmware version are cached in
 * fields. Every point list is turned into BBBDotModel dots for each registered DotListener.
 * Outgoing requests go through static BiBiCommand calls; setSleepTime depends on the firmware
 * version cached by notifyFirmwareWithNewVersion, and startOta upgrades the pen stored by
 * didConnect, so both need those callbacks to have arrived first.
 */
package com.orange.note.pen.internal;

import android.annotation.SuppressLint;
import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.dalrilor.bpen.binder.BiBiBinder;
import com.dalrilor.bpen.blemanager.OtaUpdateManager;
import com.dalrilor.bpen.callback.CheckVersionCallback;
import com.dalrilor.bpen.callback.OtaUpdateCallback;
import com.dalrilor.bpen.command.BiBiCommand;
import com.dalrilor.bpen.delegate.BlueDelegate;
import com.dalrilor.bpen.model.Pen;
import com.dalrilor.bpen.model.PointData;
import com.dalrilor.bpen.service.BluetoothLEService;
import com.orange.note.pen.BasePenDriver;
import com.orange.note.pen.util.ScreenUtils;
import com.elvishew.xlog.XLog;

import java.io.File;
import java.util.List;

import no.nordicsemi.android.dfu.DfuBaseService;

@SuppressLint("MissingPermission")
public class BbbPenDriver extends BasePenManager implements BlueDelegate {
    /**
     * True once the service binder has arrived and this driver is its delegate; it says nothing
     * about whether a pen is connected.
     */
    private boolean connected;
    /**
     * Numeric firmware version parsed from the pen's report; 0 until reported and again after
     * every disconnect.
     */
    private int firmwareVersion;
    /**
     * Set by notifyModel; null until the pen reports it.
     */
    private String model;
    private String otaVersion;
    /**
     * When true, a failed connection still notifies the listener but skips the failure broadcast
     * and log.
     */
    private boolean autoConnect;
    private ConnectListener connectListener;
    private ScanResultListener scanListener;
    /**
     * Pen from the latest didConnect, cleared by didDisconnect; startOta passes this pen to the
     * upgrade.
     */
    private Pen pen;

    private static final String TAG = "BBBPen";

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Only a BiBiBinder exposes the service; setting this driver as its delegate is what
            // routes every did* and notify* callback below here.
            if (service instanceof BiBiBinder) {
                final BiBiBinder binder = (BiBiBinder) service;
                binder.getService().setblueDelegate(BbbPenDriver.this);
                connected = true;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            connected = false;
        }
    };

    public BbbPenDriver(Context context) {
        super(context);
    }

    @Override
    public BasePenDriver.PenType getPenType() {
        return BasePenDriver.PenType.BBB;
    }

    @Override
    public boolean bindService(Application context) {
        // The application context ties the binding to the process, not to an activity;
        // BIND_AUTO_CREATE creates the service if it is not running.
        final Intent serviceIntent = new Intent(context.getApplicationContext(), BluetoothLEService.class);
        return context.getApplicationContext().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public boolean isServiceBound() {
        return connected;
    }

    public boolean isPenName(String penMac) {
        return false;
    }

    @Override
    public void connectWithListener(Context context, String penMac, boolean autoConnect, ConnectListener connectListener) {
        // The result arrives later through didConnect or didConnectFail, which both report to the
        // listener stored here; it stays set until the next connect call.
        this.autoConnect = autoConnect;
        this.connectListener = connectListener;
        BiBiCommand.connect(context, penMac);
    }

    @Override
    public void connect(Context context, String penMac, boolean autoConnect) {
        this.autoConnect = autoConnect;
        // Clearing the listener keeps an earlier connectWithListener caller from receiving this
        // connection's result.
        this.connectListener = null;
        BiBiCommand.connect(context, penMac);
    }

    @Override
    public void disconnect(Context context) {
        // Exceptions from the SDK are caught and dropped, so callers get no failure signal.
        try {
            BiBiCommand.disconnect(context);
        } catch (Exception e) {

        }
    }

    @Override
    public boolean isConnected() {
        // Asks the SDK for the live pen connection, unlike isServiceBound, which only tracks the
        // service binding.
        return BiBiCommand.isConnect(context);
    }

    @Override
    public String getConnectedDevice() {
        return BiBiCommand.getConnectedDevice();
    }

    @Override
    public String getDeviceName() {
        String macAddress = BiBiCommand.getConnectedDevice();
        // An address longer than 10 characters keeps only the part from index 9 on, so a
        // 17-character colon-separated address keeps its last 8 characters, the last three byte
        // pairs; before notifyModel runs, model is null and the name reads "BBBnull-...".
        if (!TextUtils.isEmpty(macAddress) && macAddress.length() > 10) {
            macAddress = macAddress.substring(9);
        }
        return "BBB" + model + "-" + macAddress;
    }

    @Override
    public int getBattery() {
        // battery is inherited and holds the last value passed to notifyBattery.
        return battery;
    }

    public boolean isExtendedMode() {
        return false;
    }

    @Override
    public void stopScan(Context context) {
        BiBiCommand.stopscan(context);
        // With the listener gone, didDiscoverWithPen ignores discoveries that still arrive after
        // the scan stops.
        this.scanListener = null;
    }

    @Override
    public void checkFirmwareVersion(final VersionCheckListener listener) {
        BiBiCommand.checkFirmwareVersion(new CheckVersionCallback() {
            @Override
            public void callback(int status, String version, String url) {
                XLog.tag(TAG).d("检查固件版本 status = " + status + " version = " + version + " url = " + url);
                // Status 1 is the only success code; any other status is reported as a failure
                // carrying that status.
                if (1 == status) {
                    listener.onVersionResult(true, version, "");

                } else {
                    listener.onVersionResult(false, "", "请求固件版本号失败 status = " + status);
                }
            }

            @Override
            public void onError(int status, String msg) {
                XLog.tag(TAG).d("检查固件版本onError status = " + status + " msg = " + msg);
                listener.onVersionResult(false, "", "请求固件版本号失败 status = " + status + " msg = " + msg);
            }
        });
    }

    @Override
    public String getOtaVersion() {
        // Full version string as last reported: empty after a disconnect, null before the first
        // report.
        return otaVersion;
    }

    // ota
    @Override
    public void startOta(Context context,
                    Class<? extends DfuBaseService> batteryIntentService, final OtaListener listener) {
        // SDK download and DFU events are mapped to the listener as percentages: download progress
        // is passed through and ends at 100; upgrade progress starts at 0, follows
        // onProgressChanged and ends at 100. Any error reports 0 with a message, and connecting,
        // validating and disconnect events are only logged or ignored.
        OtaUpdateManager otaUpdateManager = new OtaUpdateManager(context, batteryIntentService, new OtaUpdateCallback() {

            @Override
            public void downloadProgresscallback(final int progress) {
                XLog.tag(TAG).d("检查固件版本 下载进度 " + progress);
                listener.onDownloadStatus(progress, null);
            }

            @Override
            public void downloadSucesscallback() {
                XLog.tag(TAG).d("检查固件版本 下载成功");
                // Success is reported as a fixed 100, independent of the last progress value.
                listener.onDownloadStatus(100, null);
            }

            @Override
            public void onDeviceConnecting() {

            }

            @Override
            public void onDeviceConnected() {

            }

            @Override
            public void onDfuProcessStarting() {
                XLog.tag(TAG).d("固件升级开始");
                listener.onUpgradeStatus(0, null);
            }

            @Override
            public void onDfuProcessStarted() {

            }

            @Override
            public void onDeviceDisconnecting() {
                XLog.tag(TAG).d("设备断开中");
            }

            @Override
            public void onDeviceDisconnected() {
                XLog.tag(TAG).d("设备已经断开");
            }

            @Override
            public void onFirmwareValidating() {

            }

            @Override
            public void onDownloadErrorCallback(int status, String msg) {
                XLog.tag(TAG).d("固件下载失败 status = " + status + " msg = " + msg);
                // A download error resets progress to 0 and hands over the SDK's message as the
                // error text.
                listener.onDownloadStatus(0, msg);
            }

            @Override
            public void onProgressChanged(int progress, float speed, float avgspeed, int currentPart, int partsTotal) {
                XLog.tag(TAG).d("固件升级中   " + progress + "  " + speed + "  " + avgspeed + "  " + currentPart + "  " + partsTotal);
                listener.onUpgradeStatus(progress, null);
            }

            @Override
            public void onDfuCompleted() {
                XLog.tag(TAG).d("固件升级完成");
                listener.onUpgradeStatus(100, null);
            }

            @Override
            public void onError(int error, String message) {
                XLog.tag(TAG).d("固件升级失败" + error + " " + message);
                // Upgrade errors also report 0, with the error code and SDK message joined into
                // the text.
                listener.onUpgradeStatus(0, "固件升级失败  " + error + " " + message);
            }
        });
        // The firmware is downloaded under the app's internal "bpendemo" directory, whose absolute
        // path is handed to the SDK.
        File internalDir = ScreenUtils.getInternalDir(context, "bpendemo");
        String bpendir = internalDir.getAbsolutePath();
        // this.pen is set by didConnect and reset to null by didDisconnect.
        otaUpdateManager.otaWithPen(context, this.pen, bpendir);

    }

    @Override
    public void accelerometerDataSendFromPenOnXYZ(float x, float y, float z, int angle) {

    }

    @Override
    public void startScan(final Context context, final ScanResultListener onScanResultListener) {
        // The listener is stored before the scan starts so that the first discoveries are already
        // delivered.
        scanListener = onScanResultListener;
        BiBiCommand.startScanWithQueue(context);
    }

    public String getModel() {
        return model;
    }

    public void requestRemainingData(Context context) {
        BiBiCommand.askPenToUpdateReminingDataBytes(context);
    }

    @Override
    public void notifyDataSynchronizationMode(int mode) {
        // Any non-zero mode is switched back to mode 0; for mode 0 no command is sent.
        if (mode != 0) {
            BiBiCommand.switchSynchronizationMode(context, 0);
        }
    }

    @Override
    public void didDiscoverWithPen(Pen pen, int rssi) {
        if (scanListener != null) {
            // The SDK pen is wrapped in a PenDevice tagged as BBB; the result is dropped when no
            // scan is running.
            scanListener.onDeviceFound(new PenDevice(pen.getAddress(), pen.getName(), BasePenDriver.PenType.BBB), rssi);
        }
    }

    @Override
    public void didConnect(Pen pen, int status, int newState) {
        if (connectListener != null) {
            connectListener.onConnected(pen.getName(), pen.getAddress(), BasePenDriver.PenType.BBB);
        }
        // Stored for startOta; the listener is told first, then the field and broadcast are
        // updated.
        this.pen = pen;
        Intent intent = new Intent("PEN_ACTION_GATT_CONNECTED");
        // Receivers tell pen drivers apart by the penType extra.
        intent.putExtra("penType", BasePenDriver.PenType.BBB.value);
        context.sendBroadcast(intent);

        XLog.tag(TAG).d("BBB连接成功, mac = " + pen.getAddress() + "status = " + status + " newState = " + newState);
    }

    @Override
    public void didConnectFail(BluetoothGatt bluetoothGatt, int status, int newState) {
        if (connectListener != null) {
            connectListener.onConnectFail();
        }
        // While auto-connecting, failures stay quiet apart from the listener call, so no failure
        // broadcast goes out.
        if (autoConnect) {
            return;
        }
        Intent intent = new Intent("PEN_ACTION_GATT_CONNECT_FAIL");
        intent.putExtra("penType", BasePenDriver.PenType.BBB.value);
        context.sendBroadcast(intent);
        XLog.tag(TAG).d("BBB连接失败, mac = " + bluetoothGatt.getDevice().getAddress() + " status = " + status + " newState = " + newState);
    }

    @Override
    public void didDisconnect(Pen pen, int status, int newState) {
        // Resetting the version makes setSleepTime refuse until the next pen reports its firmware
        // again.
        firmwareVersion = 0;
        otaVersion = "";
        this.pen = null;
        {
            Intent intent = new Intent("PEN_ACTION_GATT_DISCONNECTED");
            intent.putExtra("penType", BasePenDriver.PenType.BBB.value);
            context.sendBroadcast(intent);
        }
        // The address comes from the pen parameter, not from the field cleared above.
        XLog.tag(TAG).d("BBB断开连接, mac = " + pen.getAddress() + ", status = " + status + ", newState = " + newState);
    }

    @Override
    public boolean setSleepTime(Context context, int sleepTime) {
        // sleep time is only supported from firmware version 512 on
        if (firmwareVersion < 512) {
            // firmwareVersion stays 0 until notifyFirmwareWithNewVersion runs, so this also
            // returns false before the version is known.
            return false;
        }
        BiBiCommand.setsleeptime(context, sleepTime);
        return true;
    }

    @Override
    public void notifyBatchPointData(List<PointData> list) {
        // Each list is serialized to JSON in full before anything is delivered.
        XLog.tag(TAG).d("batch point data list = " + JSON.toJSONString(list));
        if (dotListeners.size() > 0) {
            // Each listener receives the whole list in order before the next listener starts, and
            // gets its own BBBDotModel objects.
            for (DotListener listener : dotListeners) {
                for (PointData bbbPt : list) {
                    BBBDotModel dotModel = new BBBDotModel();
                    dotModel.pageId = bbbPt.getPage_id();
                    // The pen timestamp is scaled by 1000 and truncated, so 12.3456 becomes 12345.
                    dotModel.timeStamp = (long) (bbbPt.getTime_stamp() * 1000.0);
                    // usTimelong records when the app received the point, in milliseconds, not the
                    // pen's own time.
                    dotModel.usTimelong = System.currentTimeMillis();
                    dotModel.bx = bbbPt.get_x();
                    dotModel.by = bbbPt.get_y();
                    dotModel.paperType = bbbPt.getPaper_type();
                    dotModel.lineWidth = bbbPt.getlinewidth();
                    dotModel.strokeStart = bbbPt.isStroke_start();
                    dotModel.isLast = bbbPt.isStroke_end();
                    dotModel.isVirtual = bbbPt.isIsvirtual();
                    dotModel.sourcePointData = bbbPt;
                    // Stroke start wins: a point flagged as both start and end becomes PEN_DOWN,
                    // and one with neither flag becomes PEN_MOVE.
                    if (bbbPt.isStroke_start()) {
                        dotModel.penDotType = BaseDotModel.DotType2.PEN_DOWN;
                    } else if (bbbPt.isStroke_end()) {
                        dotModel.penDotType = BaseDotModel.DotType2.PEN_UP;
                    } else {
                        dotModel.penDotType = BaseDotModel.DotType2.PEN_MOVE;
                    }
                    dotModel.penType = BasePenDriver.PenType.BBB;
                    listener.onBatchDot(dotModel);
                }
            }
        }
    }

    @Override
    public void notifyRealTimePointData(List<PointData> list, int seq) {
        XLog.tag(TAG).d("real time point data list = " + JSON.toJSONString(list) + ", id = " + seq);
        if (dotListeners.size() > 0) {
            for (DotListener listener : dotListeners) {
                for (PointData bbbPt : list) {
                    BBBDotModel dotModel = new BBBDotModel();
                    // Real-time dots carry the SDK sequence number as id; plain batch and
                    // writing-batch dots leave id unset.
                    dotModel.id = seq;
                    dotModel.pageId = bbbPt.getPage_id();
                    dotModel.timeStamp = (long) (bbbPt.getTime_stamp() * 1000.0);
                    dotModel.usTimelong = System.currentTimeMillis();
                    dotModel.bx = bbbPt.get_x();
                    dotModel.by = bbbPt.get_y();
                    dotModel.paperType = bbbPt.getPaper_type();
                    dotModel.lineWidth = bbbPt.getlinewidth();
                    dotModel.strokeStart = bbbPt.isStroke_start();
                    dotModel.isLast = bbbPt.isStroke_end();
                    dotModel.isVirtual = bbbPt.isIsvirtual();
                    dotModel.sourcePointData = bbbPt;
                    if (bbbPt.isStroke_start()) {
                        dotModel.penDotType = BaseDotModel.DotType2.PEN_DOWN;
                    } else if (bbbPt.isStroke_end()) {
                        dotModel.penDotType = BaseDotModel.DotType2.PEN_UP;
                    } else {
                        dotModel.penDotType = BaseDotModel.DotType2.PEN_MOVE;
                    }
                    dotModel.penType = BasePenDriver.PenType.BBB;
                    // Only this path uses onRealTimeDot; the batch, writing-batch and offline
                    // paths all go to onBatchDot.
                    listener.onRealTimeDot(dotModel);
                }
            }
        }
    }

    @Override
    public void notifyWrittingBatchPointData(List<PointData> list) {
        // Converted exactly like notifyBatchPointData and sent to onBatchDot, so listeners cannot
        // tell the two sources apart.
        XLog.tag(TAG).d("writting batch point data list = " + JSON.toJSONString(list));
        if (dotListeners.size() > 0) {
            for (DotListener listener : dotListeners) {
                for (PointData bbbPt : list) {
                    BBBDotModel dotModel = new BBBDotModel();
                    dotModel.pageId = bbbPt.getPage_id();
                    dotModel.timeStamp = (long) (bbbPt.getTime_stamp() * 1000.0);
                    dotModel.usTimelong = System.currentTimeMillis();
                    dotModel.bx = bbbPt.get_x();
                    dotModel.by = bbbPt.get_y();
                    dotModel.paperType = bbbPt.getPaper_type();
                    dotModel.lineWidth = bbbPt.getlinewidth();
                    dotModel.strokeStart = bbbPt.isStroke_start();
                    dotModel.isLast = bbbPt.isStroke_end();
                    dotModel.isVirtual = bbbPt.isIsvirtual();
                    dotModel.sourcePointData = bbbPt;
                    if (bbbPt.isStroke_start()) {
                        dotModel.penDotType = BaseDotModel.DotType2.PEN_DOWN;
                    } else if (bbbPt.isStroke_end()) {
                        dotModel.penDotType = BaseDotModel.DotType2.PEN_UP;
                    } else {
                        dotModel.penDotType = BaseDotModel.DotType2.PEN_MOVE;
                    }
                    dotModel.penType = BasePenDriver.PenType.BBB;
                    listener.onBatchDot(dotModel);
                }
            }
        }
    }

    @Override
    public void notifyCameraState() {

    }

    @Override
    public void notifyChargeState(int state) {

    }

    @Override
    public void notifyModel(String model) {
        this.model = model;
    }

    @Override
    public void notifyBattery(int battery) {
        this.battery = battery;
    }

    @Override
    public void notifyBoundMobile(String mobile) {
        // Any bound-mobile report ends the connection, whatever value is passed.
        BiBiCommand.disconnect(context);
    }

    @Override
    public void notifySyncComplete() {
        // This broadcast carries no penType extra, unlike the connection broadcasts.
        Intent intent = new Intent("PEN_FINISH_OFFLINE_DOWNLOAD");
        context.sendBroadcast(intent);
    }

    @Override
    public void notifyFirmwareWithNewVersion(String version) {
        // Only the text after the last '-' is parsed, so for "X-1.2.3" only "1.2.3" is read; with
        // no '-', lastIndexOf gives -1 and the whole string is parsed.
        firmwareVersion = ScreenUtils.parseFirmwareVersion(version.substring(version.lastIndexOf("-") + 1));
        otaVersion = version;
        XLog.tag(TAG).d("firmVersion = " + firmwareVersion);
        XLog.tag(TAG).d("otaVersion = " + otaVersion);
    }

    @Override
    public void notifyContinueToUseFail() {
        BiBiCommand.disconnect(context);
    }

    @Override
    public void notifyContinueToUseSuccess() {
        // After a successful continue-to-use report, the pen is switched to synchronization mode
        // 0.
        BiBiCommand.switchSynchronizationMode(context, 0);
    }

    @Override
    public void unsynchronizedDataWithPercentage(float percent) {
        XLog.tag(TAG).d("离线数据未同步的百分比 = " + percent);
        // Zero, negative values and -0.0 send nothing; Float.compare ranks NaN above 0, so NaN
        // also starts the offline download broadcast.
        if (Float.compare(percent, 0) > 0) {
            Intent intent = new Intent("PEN_START_OFFLINE_DOWNLOAD");
            context.sendBroadcast(intent);
        }
    }

    @Override
    public void notifyOfflineBatchPointData(List<PointData> list, int seq) {
        XLog.tag(TAG).d("offline batch point data list = " + JSON.toJSONString(list) + ", id = " + seq);
        if (dotListeners.size() > 0) {
            for (DotListener listener : dotListeners) {
                for (PointData bbbPt : list) {
                    BBBDotModel dotModel = new BBBDotModel();
                    // Offline dots carry the sequence number like real-time ones, but are
                    // delivered as batch dots.
                    dotModel.id = seq;
                    dotModel.pageId = bbbPt.getPage_id();
                    dotModel.timeStamp = (long) (bbbPt.getTime_stamp() * 1000.0);
                    dotModel.usTimelong = System.currentTimeMillis();
                    dotModel.bx = bbbPt.get_x();
                    dotModel.by = bbbPt.get_y();
                    dotModel.paperType = bbbPt.getPaper_type();
                    dotModel.lineWidth = bbbPt.getlinewidth();
                    dotModel.strokeStart = bbbPt.isStroke_start();
                    dotModel.isLast = bbbPt.isStroke_end();
                    dotModel.isVirtual = bbbPt.isIsvirtual();
                    dotModel.sourcePointData = bbbPt;
                    if (bbbPt.isStroke_start()) {
                        dotModel.penDotType = BaseDotModel.DotType2.PEN_DOWN;
                    } else if (bbbPt.isStroke_end()) {
                        dotModel.penDotType = BaseDotModel.DotType2.PEN_UP;
                    } else {
                        dotModel.penDotType = BaseDotModel.DotType2.PEN_MOVE;
                    }
                    dotModel.penType = BasePenDriver.PenType.BBB;
                    listener.onBatchDot(dotModel);
                }
            }
        }
    }
}
