/*
 * Runs over-the-air firmware updates of a pen from one of three sources: firmware fetched by a
 * version check and download, a firmware file in a cache directory, or a raw resource id. Each
 * entry point sets the shared isUpdateing flag to refuse a second start, records the source in
 * savepath, filename or raw_fileid, registers dfuProgressListener and calls startinitDfu with the
 * pen address. startinitDfu keeps the pen address and derives a second address from it, and
 * startOta then uses the remote device name to choose between DfuServiceInitiator (startDFU) and
 * PenStatusListener (start5340DFU). Every result reaches the caller's OtaUpdateCallback, some
 * directly and some posted through runOrQueueCallback to the Handler created in the constructor.
 */
package com.dalrilor.bpen.blemanager;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.companion.AssociationRequest;
import android.companion.BluetoothDeviceFilter;
import android.companion.CompanionDeviceManager;
import android.content.Context;
import android.content.IntentSender;
import android.os.Build;
import android.os.Handler;

import androidx.annotation.RequiresApi;

import com.dalrilor.bpen.callback.CheckVersionCallback;
import com.dalrilor.bpen.callback.OtaUpdateCallback;
import com.dalrilor.bpen.command.BiBiCommand;
import com.dalrilor.bpen.common.Constants;
import com.dalrilor.bpen.common.DebugLog;
import com.dalrilor.bpen.common.DownLoadUtils;
import com.dalrilor.bpen.common.FirmwareFiles;
import com.dalrilor.bpen.model.Pen;
import com.dalrilor.bpen.service.BluetoothLEService;

import dfu.image.lib.exception.UpgradeException;
import dfu.image.lib.transport.BleTransport;
import dfu.image.lib.upgrade.ConnectResultListener;
import dfu.image.lib.upgrade.DotConsumer;
import dfu.image.lib.upgrade.PenStatusListener;

import firmware.FirmwareCallback;
import firmware.FirmwareChecker;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import lib.ota.sdk.core.GattConnection;
import lib.ota.sdk.core.OtaController;
import lib.ota.sdk.core.OtaUuids;
import lib.ota.sdk.settings.OtaProtocol;
import lib.ota.sdk.settings.OtaSettings;
import lib.ota.sdk.util.Checks;
import lib.ota.sdk.util.OtaLog;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import no.nordicsemi.android.dfu.DfuBaseService;
import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;
import no.nordicsemi.android.dfu.internal.scanner.BootloaderScanner;
import no.nordicsemi.android.dfu.internal.scanner.BootloaderScannerFactory;

/**
 * ota 升级，支持 nrf 设备和telink 设备的升级
 */

public class OtaUpdateManager {
    String TAG="OtaUpdateManager";
    Context mContext;
    /**
     * startinitDfu sets both fields: mac becomes the pen address with its last byte increased by
     * one, and macold keeps the address as given. startOta tries macold first.
     */
    String mac;
    String macold ;
    /**
     * Service class passed to DfuServiceInitiator.start on the startDFU path and in initTimer.
     */
    Class<? extends DfuBaseService> dfuservice;
    /**
     * Receives the progress, completion and error reports of every update path started by this
     * manager.
     */
    OtaUpdateCallback otaUpdateCallback;
     /**
      * Firmware source read by startDFU and start5340DFU: a non-empty filename selects the file
      * savepath/filename, and an empty one selects the raw resource raw_fileid.
      */
     String savepath="";
     String filename="";
    int  raw_fileid=-1;
    OtaController mOtaController;
    GattConnection mGattConnection;
    BluetoothGatt mBluetoothGatt;
    BluetoothManager mBluetoothManager;
    BluetoothAdapter mBluetoothAdapter;
     /**
      * Passed to DfuServiceInitiator as the device name. It starts empty and is only overwritten
      * from a scanned device's name before a GATT connect.
      */
     String devicename="";
    String downloadurl="";
    Handler mHandler;
    /**
     * Busy guard shared by all entry points. It is set at their start and cleared on each early
     * error return, on download failure, on version-check errors and once startinitDfu returns.
     * DFU completion does not touch it.
     */
    boolean isUpdateing=false;
    public OtaUpdateManager(Context mContexts, Class<? extends DfuBaseService> dfuservice, OtaUpdateCallback callback) {
        mContext = mContexts;
        this.dfuservice = dfuservice;
        this.otaUpdateCallback = callback;
        // A Handler built with no arguments binds to the calling thread's Looper, so the manager
        // must be built on a thread that has one. Posted callbacks then run on that thread.
        mHandler = new Handler();
    }


    /**
     * 通过URL 更新 ota
     *
     * @param context
     * @param pen
     */
    public void otaWithPenByUrl(final Context context, Pen pen, final String url, String savePath) {
         // Check-and-set of the busy flag: a call made while another update runs gets error -14
         // and leaves the flag set for the running one.
         if (isUpdateing) {
              otaUpdateCallback.onError(-14,"设备正在更新中，请不要重复更新");
              return;
         }else {
             isUpdateing = true;
         }

        // A null pen clears the flag it just set and reports -13.
        if (pen == null) {
            isUpdateing = false;
            otaUpdateCallback.onError(-13,"蓝牙设备不能为空");
            return;
        }
        final String address = pen.getAddress();
        // The BLE classes used further on need API 18 or later.
        if (Build.VERSION.SDK_INT >= 18) {
            savepath=savePath ;

            if (url.equals("")) {
                isUpdateing = false;
                otaUpdateCallback.onError(-7, "固件下载连接为空");
            } else {
                // Suffix from the last dot of the URL, so .../pen.zip gives ".zip". It is passed
                // as the name the download is saved under.
                String filetype = "" + url.substring(url.lastIndexOf("."));
                // An empty savePath always ends here: -8 when new File(savePath) does not exist,
                // otherwise -7.
                if (savePath.equals("")) {
                    File file = new File(savePath);
                    if (!file.exists()) {
                        isUpdateing = false;
                        otaUpdateCallback.onError(-8, "缓存目录不存在");
                        return;
                    }
                    isUpdateing = false;
                    otaUpdateCallback.onError(-7, "固件下载连接为空");
                    return;
                }
                // Registered before the download so that later DFU service events reach
                // dfuProgressListener, which unregisters itself on completion or error.
                DfuServiceListenerHelper.registerProgressListener(context, dfuProgressListener);
                final String finalFileName1 = filetype;

                // This inline listener repeats what DownloadCallback does on the version-check
                // path of otaWithPen.
                DownLoadUtils.get().download(url, savePath, finalFileName1,true, new DownLoadUtils.DownloadListener() {
                    @Override
                    public void onSuccess() {
                        // Must happen before startinitDfu, which leads to startDFU or start5340DFU
                        // reading filename.
                        filename=finalFileName1;
                        // Pens not already in DFU mode get upgradePenFirmwareWithProgress here,
                        // and startinitDfu sends it once more for a six-part address.
                        if(!pen.isIndfu()) {
                            BiBiCommand.upgradePenFirmwareWithProgress(context);
                        }
                        runOrQueueCallback(new Runnable() {
                            @Override
                            public void run() {
                                otaUpdateCallback.downloadSucesscallback();
                            }
                        });
                         // Runs synchronously on the thread that delivered onSuccess, so the busy
                         // flag drops only after DFU has been started.
                         startinitDfu(address);
                        isUpdateing = false;
                    }
                    @Override
                    public void onFailure() {
                        isUpdateing = false;
                        runOrQueueCallback(new Runnable() {
                            @Override
                            public void run() {
                                otaUpdateCallback.onError(-1, "固件下载出错");
                            }
                        });


                    }
                    @Override
                    public void onProgress(int progress) {
                        // Each progress value is posted separately, so the caller sees them in
                        // order on the Handler thread.
                        runOrQueueCallback(new Runnable() {
                            public void run() {
                                otaUpdateCallback.downloadProgresscallback(progress);
                            }
                        });
                    }
                });

            }

        }
    }

    /**
     * 检测固件版本后下载固件并更新
     *
     * @param context 上下文
     * @param savePath 文件缓存目录
     * @param pen  蓝牙设备对象
     */
    public void otaWithPen(Context context, Pen pen, String savePath) {

        // Same busy check as otaWithPenByUrl: -14 while an update runs, otherwise the flag is set.
        if (isUpdateing) {
            otaUpdateCallback.onError(-14,"设备正在更新中，请不要重复更新");
            return;
        }else {
            isUpdateing = true;
        }

        // A null pen clears the flag and reports -13.
        if (pen == null) {
            isUpdateing = false;
            otaUpdateCallback.onError(-13,"蓝牙设备不能为空");
            return;
        }
        final String address = pen.getAddress();
        if (Build.VERSION.SDK_INT >= 18) {
            savepath=savePath ;
            // The check result goes to FirmwareCheckCallback, which downloads the firmware and
            // then starts DFU through DownloadCallback.
            FirmwareCheckCallback callback=  new FirmwareCheckCallback(this,savePath,context,address,pen);
            checkFirmwareVersion(context,pen,callback );
        }

    }



    /**
     * 检测固件版本
     * @param context
     * @param pen
     * @param callback
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void checkFirmwareVersion(final Context context,Pen pen,final CheckVersionCallback callback) {
          // status from checkConnect: 0 means no connected pen, 1 means a connected pen without a
          // DFU name, and 2 means a connected pen whose name contains a DFU name.
          int status = checkConnect();
          // With a normal connection, the connected pen must be the target, compared by address
          // ignoring case. A different pen gives -12, and a missing pen or address gives -11.
          if(status==1){

              Pen pen1 = BiBiCommand.getConnectedPen();
              if(pen1 != null && pen1.getAddress() != null){
                  if(!pen1.getAddress().toUpperCase().equals(pen.getAddress().toUpperCase()) ){
                      callback.onError(-12,"请断开当前连接后在升级");
                       return;
                  }
              }else {
                  callback.onError(-11,"请断开当前连接后在升级");
                  return;
              }
          }else if (status == 0) {
              BluetoothManager bluetoothManager = null;
              if (Build.VERSION.SDK_INT >= 18) {
                  bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
              }
              if(bluetoothManager.getAdapter() == null){
                  callback.onError(-5, "Unable to obtain a BluetoothAdapter");
                  return;
              }
          }
        pen.getName();
        // A target pen with no name is rejected with -6 before any request is made.
        if(pen.getName() == null){
            callback.onError(-6, "未找到指定的设备");
            return;
         }

        // The request body carries the current firmware version held in BluetoothLEService, the
        // pen address under "mac" and the pen name.
        String curFirmwareVersion = BluetoothLEService.firmwareVersion;
        String model =pen.getAddress();
        String penname=pen.getName();
        JsonObject jobkbject = new JsonObject();
        jobkbject.addProperty("curFirmwareVersion", curFirmwareVersion);
        jobkbject.addProperty("mac", model);
        jobkbject.addProperty("", penname);
        try {
            // Only a "code" of "200" counts as success. Its "response" field is itself a JSON
            // string and is parsed again to read newstFirmware and fileurl.
            FirmwareChecker.checkFirmware(jobkbject, new FirmwareCallback() {
                @Override
                public void onSuccess(JsonObject response) {
                    response.toString();
                    String code = FirmwareFiles.asString(response.get("code"));
                    if (code.equals("200")) {
                        String data = FirmwareFiles.asString(response.get("response"));
                        JsonParser parser = new JsonParser();
                        JsonObject firmwareInfo = parser.parse(data).getAsJsonObject();
                        String version = FirmwareFiles.asString(firmwareInfo.get("newstFirmware"));
                        String dataurl = FirmwareFiles.asString(firmwareInfo.get("fileurl"));
                        // Success always reports isupdate 1, so FirmwareCheckCallback's choice
                        // then depends only on the URL and the save path.
                        callback.callback(1, version, dataurl);

                    }else {
                        // A non-200 code and a failed request both report code 0 with an empty
                        // message, which FirmwareCheckCallback.onError posts as an ErrorRunnable.
                        callback.onError(0,"");
                    }
                }

                @Override
                public void onFailure(JsonObject response) {
                    response.toString();
                    callback.onError(0,"");
                }
            });
        } catch (Exception e) {
            // An exception thrown out of checkFirmware is only printed, and callback receives
            // nothing for it.
            e.printStackTrace();
            e.getMessage();
        }
    }

    private int checkConnect() {
        // Returns 0 with no connected pen and 2 when the name contains either DFU name constant.
        // Otherwise it returns 1, including for a connected pen whose name is null.
        Pen connectedPen = BiBiCommand.getConnectedPen();
        int status = 0;
        if (connectedPen != null) {
            status = 1;
            if (connectedPen.getName() != null) {
                if (connectedPen.getName().contains(Constants.DFU_BLUE_NAME) || connectedPen.getName().contains(Constants.DFU_BLUE5_NAME)) {
                    status = 2;
                } else {
                    status = 1;
                }
            }
        }
        return status;
    }



    final void runOrQueueCallback(final Runnable callback) {

        // The constructor always sets mHandler, so callbacks are posted to its thread. The direct
        // run, with exceptions swallowed, applies only when mHandler is null.
        if (mHandler != null) {
            mHandler.post(callback);
        } else {
            try {
                callback.run();
            } catch (final Exception ex) {

            }
        }
    }
    final void startinitDfu(String address) {

        // Every entry point calls this with the pen's own address, so macold keeps that address
        // and startOta tries it first.
        mac = address;
        macold = mac;
        String mac_arr[] = mac.split(":");
        // Only a colon-separated address with six parts goes on to DFU. Anything else reports -3.
        if (mac_arr.length == 6) {

                // Sent on every call here, in addition to the callers' own conditional send.
                BiBiCommand.upgradePenFirmwareWithProgress(mContext);
                // The 12 hex digits become 6 bytes, and only the last byte is used below.
                byte[] macaddress = HextoByteArray(mac.replaceAll(":", ""));
                // Adds one to the last byte with byte wrap-around: 0x0F becomes 0x10, and 0xFF
                // becomes 0x00.
                byte lasts = (byte) (macaddress[5] + 1);
                int result = lasts & 0xFF;
                String dis = Integer.toHexString(result);
                // Pads to two digits, so 0x0A becomes "0a" and then "0A" after upper-casing.
                if (dis.length() == 1) {
                    dis = "0" + dis;
                }
                    // For example, AA:BB:CC:DD:EE:0F becomes AA:BB:CC:DD:EE:10. The first five
                    // parts keep their original case.
                    mac = mac_arr[0] + ":" + mac_arr[1] + ":" + mac_arr[2] + ":" + mac_arr[3] + ":" + mac_arr[4] + ":" + dis.toUpperCase();
                   startOta();
        }else {
            otaUpdateCallback.onError(-3,"");
        }

    }
    private void startinitDfu() {

        int status = checkConnect();
        if (status ==0) {
            otaUpdateCallback.onError(-2,"");
            return;
        }
        DebugLog.log(TAG, "startinitDfu  status  "+status );
        mac = BiBiCommand.getConnectedDevice();
        macold = mac;
        String mac_arr[] = mac.split(":");
        if (mac_arr.length == 6) {

            if (status==1) {
                BiBiCommand.upgradePenFirmwareWithProgress(mContext);
                byte[] macaddress = HextoByteArray(mac.replaceAll(":", ""));
                byte lasts = (byte) (macaddress[5] + 1);
                int result = lasts & 0xFF;
                String dis = Integer.toHexString(result);
                if (dis.length() == 1) {
                    dis = "0" + dis;
                }
                mac = mac_arr[0] + ":" + mac_arr[1] + ":" + mac_arr[2] + ":" + mac_arr[3] + ":" + mac_arr[4] + ":" + dis.toUpperCase();

            }

            startOta();

        }else {
            otaUpdateCallback.onError(-3,"");
         }

    }
    /**
     * 通过固件文件升级  ota，
     *
     * @param context     上下文
     * @param targetPen   蓝牙设备对象
     * @param savePath    文件缓存目录
     * @param filename 文件名称
     */
    public void otaWithPen(Context context, Pen targetPen, String savePath , String filename ) {

        // The work runs on a new thread, so the busy check and every error callback here run off
        // the caller's thread and are not posted through runOrQueueCallback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (isUpdateing) {
                    otaUpdateCallback.onError(-14,"设备正在更新中，请不要重复更新");
                    return;
                }else {
                    isUpdateing = true;
                }

                if (targetPen == null) {
                    isUpdateing = false;
                    otaUpdateCallback.onError(-13,"蓝牙设备不能为空");
                    return;
                }
                final String address = targetPen.getAddress();

                savepath=savePath ;
                // The qualifier is needed because the parameter filename shadows the field.
                OtaUpdateManager.this.filename=filename ;
                // An empty path always fails, with -8 when new File(savePath) does not exist and
                // -7 otherwise.
                if (savepath.equals("")) {
                    File file = new File(savePath);
                    if (!file.exists()) {
                        isUpdateing = false;
                        otaUpdateCallback.onError(-8, "缓存目录不存在");
                        return;
                    }
                    isUpdateing = false;
                    otaUpdateCallback.onError(-7, "固件下载连接为空");
                    return;
                }




                DfuServiceListenerHelper.registerProgressListener(context, dfuProgressListener);
                // Pens already in DFU mode skip this send, while startinitDfu still sends it for a
                // six-part address.
                if(!targetPen.isIndfu()) {
                    BiBiCommand.upgradePenFirmwareWithProgress(context);
                }
                // startinitDfu and the DFU start it leads to run on this worker thread. The flag
                // clears once they return.
                startinitDfu(address);
                isUpdateing = false;
            }
        }).start();


    }

    /**
     * 通过固件资源id 升级  ota，
     *
     * @param context     上下文
     * @param targetPen   蓝牙设备对象
     * @param fileid    固件id
     */
    public void otaWithPen(Context context, Pen targetPen, final int fileid) {

        // Runs on a new thread like the file-based otaWithPen, so its callbacks arrive on that
        // thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (isUpdateing) {
                    otaUpdateCallback.onError(-14,"设备正在更新中，请不要重复更新");
                    return;
                }else {
                    isUpdateing = true;
                }

                if (targetPen == null) {
                    isUpdateing = false;
                    otaUpdateCallback.onError(-13,"蓝牙设备不能为空");
                    return;
                }
                final String address = targetPen.getAddress();

                    // Clearing filename makes startDFU and start5340DFU read the firmware from
                    // raw_fileid instead of from a file.
                    savepath="";
                    filename="";
                raw_fileid=fileid;
                // An id of zero or below is rejected with -8.
                if(fileid<=0){
                    isUpdateing = false;
                    otaUpdateCallback.onError(-8, "缓存目录不存在");
                    return;
                }




                // Registration and the pen command happen on this worker thread before
                // startinitDfu.
                DfuServiceListenerHelper.registerProgressListener(context, dfuProgressListener);
                if(!targetPen.isIndfu()) {
                    BiBiCommand.upgradePenFirmwareWithProgress(context);
                }
                startinitDfu(address);
                isUpdateing = false;
            }
        }).start();


    }

    /**
     * ota 升级 开始
     */
    public void startOta() {

        // The BluetoothManager is looked up again on every call rather than cached from earlier.
        if (Build.VERSION.SDK_INT >= 18) {
            mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        }
        if (mBluetoothManager== null) {
            otaUpdateCallback.onError(-4,"Unable to initialize BluetoothManager");
        }
        DebugLog.log(TAG, "startOta  status  "+macold );
        // The device at macold, the pen's own address, is checked first. A name starting with
        // DFU_BLUE5_NAME goes to start5340DFU, and any other name goes to startDFU with packet
        // receipt notifications on and value 0.
        if (Build.VERSION.SDK_INT >= 18) {
            mBluetoothAdapter = mBluetoothManager.getAdapter();
            BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(macold);

            if(device!=null && device.getName()!=null){
                if (device.getName().startsWith(Constants.DFU_BLUE5_NAME)) {
                    start5340DFU(mContext,device);
                } else {
                    startDFU(false,true,0);
                }
                // Once macold has a name, the derived address is never tried.
                return;
            }
            // Reached only when the device at macold has no name. The derived address is tried
            // with value 10 for startDFU, and a device there without a name starts nothing.
            BluetoothDevice ndevice =mBluetoothAdapter.getRemoteDevice(mac);
            if(ndevice!=null){
                if (ndevice.getName()!=null) {
                    if (ndevice.getName().startsWith(Constants.DFU_BLUE5_NAME)) {
                        start5340DFU(mContext,ndevice);
                    } else {
                        startDFU(false,true,10);
                    }
                }
            }
        }


    }
    /**
     * Forwards DFU service events to otaUpdateCallback without the device address.
     * Enabling-DFU-mode and abort events are not forwarded. The entry points register this
     * listener before DFU starts, and it unregisters itself after completion or an error.
     */
    final DfuProgressListener dfuProgressListener = new DfuProgressListener() {
        @Override
        public void onDeviceConnected(String deviceAddress) {
            otaUpdateCallback.onDeviceConnected();
        }

        @Override
        public void onDfuProcessStarting(String deviceAddress) {
            otaUpdateCallback.onDfuProcessStarting();
        }

        @Override
        public void onDfuProcessStarted(String deviceAddress) {
            otaUpdateCallback.onDfuProcessStarted();
        }

        @Override
        public void onEnablingDfuMode(String deviceAddress) {

        }

        @Override
        public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
            otaUpdateCallback.onProgressChanged(percent ,speed ,avgSpeed,currentPart,partsTotal);
        }

        @Override
        public void onFirmwareValidating(String deviceAddress) {
            otaUpdateCallback.onFirmwareValidating();
        }

        @Override
        public void onDeviceDisconnecting(String deviceAddress) {
            otaUpdateCallback.onDeviceDisconnecting();
        }

        @Override
        public void onDeviceDisconnected(String deviceAddress) {
            otaUpdateCallback.onDeviceDisconnected();
        }

        @Override
        public void onDfuCompleted(String deviceAddress) {
            otaUpdateCallback.onDfuCompleted();
            // Unregistering here means a later update must register again, which each entry point
            // does.
            DfuServiceListenerHelper.unregisterProgressListener(mContext, dfuProgressListener);
        }

        @Override
        public void onDfuAborted(String deviceAddress) {

        }

        @Override
        public void onError(String deviceAddress, int error, int errorType, String message) {
            // The code and message passed on are the DFU service's own values, not this class's
            // negative codes.
            otaUpdateCallback.onError(error,message);
            DfuServiceListenerHelper.unregisterProgressListener(mContext, dfuProgressListener);
        }
        @Override
        public void onDeviceConnecting(String deviceAddress) {
            otaUpdateCallback.onDeviceConnecting();
        }
    };
    private void startDFU(boolean keepbond, boolean prewaket, int pakcetreceiptnuber) {

        // startDFU always targets mac, the derived address, even when startOta chose this path
        // from the name at macold. The three arguments set bonding and packet receipt notification
        // behaviour.
        final DfuServiceInitiator starter = new DfuServiceInitiator(mac)
                .setDeviceName(devicename)
                .setKeepBond(keepbond)
                .setPacketsReceiptNotificationsEnabled(prewaket)
                .setPacketsReceiptNotificationsValue(pakcetreceiptnuber);

        // From Android 8 on, the DFU service runs neither as a foreground service nor with a
        // notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            starter.setForeground(false);
            starter.setDisableNotification(true);
        }

        // The scanner is asked for mac, but its result is not used here, unlike in initTimer.
        BootloaderScanner bootloaderScanner = BootloaderScannerFactory.getScanner();
        bootloaderScanner.searchFor(mac);
        // The pen is disconnected through BiBiCommand before the DFU service is started.
        BiBiCommand.disconnect(mContext);
        starter.setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true);
        // A non-empty filename selects the zip at savepath/filename, so savepath "/data/fw" and
        // filename ".zip" give "/data/fw/.zip". Otherwise the raw resource raw_fileid is used.
        if(!filename.equals("")){
            starter.setZip(savepath+"/"+filename);

        }else{
            starter.setZip(raw_fileid);
        }
        // The service class given to the constructor performs the update, and events come back
        // through dfuProgressListener.
        starter.start(mContext, dfuservice);
    }

    // 构建 OTA 配置，未发起升级
    private void startTelinkDFU() {
        OtaSettings settings = new OtaSettings();
        OtaProtocol legacy = settings.protocol = OtaProtocol.Legacy;
        settings.filePath = savepath + "/" + filename;
        settings.checkFirmwareCrc = false;
        UUID serviceUuid = OtaUuids.SERVICE_UUID;
        settings.serviceUuid = serviceUuid;
        settings.characteristicUuid = OtaUuids.CHARACTERISTIC_UUID;
        settings.readInterval = 16;
        settings.pduLength = 16;
        settings.versionCheckEnabled = false;
        settings.firmwareVersion = null;
        settings.timeout = 900000;
        settings.firmwareCheckEnabled = true;
        settings.firmwareIndexEnabled = false;
        settings.firmwareIndex = 1;
        if (serviceUuid != null) {
            serviceUuid.toString();
        }
        UUID characteristicUuid = settings.characteristicUuid;
        if (characteristicUuid != null) {
            characteristicUuid.toString();
        }
        if (settings.firmwareIndexEnabled) {
            String.format("", Byte.valueOf(settings.firmwareIndex));
        }
        if (settings.protocol != legacy) {
            Checks.notNull(settings.firmwareVersion, "");
        }
    }

    public void initTimer(final DfuServiceInitiator dfuServiceInitiator) {
        // One-shot: after 5000 ms on a Timer thread, if the bootloader scanner finds mac, the pen
        // is disconnected and the given initiator is started. Otherwise nothing happens and
        // nothing is retried.
        new Timer().schedule(new TimerTask() {
            public void run() {
                {
                    BootloaderScanner bootloaderScanner = BootloaderScannerFactory.getScanner();
                    if (bootloaderScanner.searchFor(mac) != null) {
                        //调用DFU
                        BiBiCommand.disconnect(mContext);
                        dfuServiceInitiator.start(mContext, dfuservice);
                    }
                }
            }

        }, 5000);
    }
    public static byte[] HextoByteArray(String str) {
        // Turns pairs of hex digits into bytes, so "AABBCCDDEE0F" gives six bytes ending in 0x0F.
        // Lower-casing lets upper-case input through, and an odd trailing digit is dropped by the
        // length halving.
        str = str.toLowerCase();
        int bytelen = str.length() / 2;
        byte[] bAdr = new byte[bytelen];
        char[] achar = str.toCharArray();
        for (int i = 0; i < bytelen; i++) {
            int pos = i * 2;
            // The high digit is shifted into the upper four bits and ORed with the low digit, so
            // 'a','1' gives 0xA1.
            bAdr[i] = (byte) ((byte) (Character.digit(achar[pos], 16) & 0xff) << 4 | (byte) (Character.digit(achar[pos + 1], 16) & 0xff));
        }
        return bAdr;
    }
    private void start5340DFU(Context context,BluetoothDevice device) {
        // Both branches build the same listener and settings. An empty filename reads the firmware
        // bytes from the raw resource raw_fileid, and otherwise from the file savepath/filename.
        if(filename.equals("")) {

            BleTransport dfuHelper = new BleTransport(context, device);
            PenStatusListener dfu = new PenStatusListener(dfuHelper, new ConnectResultListener() {
                @Override
                public void onStateChanged(PenStatusListener.State old_state, PenStatusListener.State new_state) {
                    // Completion is reported on the CONFIRM to RESET state change and also in
                    // onUpgradeCompleted, so onDfuCompleted can be called more than once for one
                    // upgrade.
                    if (old_state == PenStatusListener.State.CONFIRM && new_state == PenStatusListener.State.RESET) {
                        otaUpdateCallback.onDfuCompleted();
                    }
                }

                @Override
                public void onUpgradeCompleted() {
                    otaUpdateCallback.onDfuCompleted();
                }

                @Override
                public void onUpgradeCanceled(PenStatusListener.State state) {
                    // A cancelled upgrade reports -15 with an empty message.
                    otaUpdateCallback.onError(-15,"");
                }

                @Override
                public void onUpgradeFailed(PenStatusListener.State state, UpgradeException error) {
                    // A failed upgrade reports -1 with the exception's message.
                    otaUpdateCallback.onError(-1,error.getMessage());
                }

                @Override
                public void onUpgradeStarted(DotConsumer dot) {
                }

                @Override
                public void onUploadProgressChanged(int sent, int total, long speed) {

                    // Percent from bytes sent, so 512 of 2048 gives 25. The float division means a
                    // total of 0 gives NaN or infinity instead of throwing. Speed and part fields
                    // are -1 because this path does not fill them.
                    otaUpdateCallback.onProgressChanged((int) (((float) sent * 100) / ((float) total)),-1,-1,-1,-1);
                }
            });
            // setup runs before the timeout, window size, alignment and CONFIRM_ONLY mode are
            // applied, and all of them are applied before start.
            dfu.setup();
            dfu.setTimeout(100000);
            dfu.setWindowSize(4);
            dfu.setAlignment(4);

            dfu.setMode(PenStatusListener.Mode.CONFIRM_ONLY);

            byte[] binBytes = FirmwareFiles.readRaw(context, raw_fileid);
            // A null read returns without any error callback to the caller.
            if(binBytes == null){
                return;
            }

            try {
                // An UpgradeException thrown by start is only printed. Failures after the start
                // arrive through onUpgradeFailed as -1.
                dfu.start(binBytes);
            } catch (UpgradeException e) {
                e.getMessage();
                e.printStackTrace();
            }
        }else{

            byte[] binBytes;
            BleTransport dfuHelper = new BleTransport(context, device);
            PenStatusListener dfu = new PenStatusListener(dfuHelper, new ConnectResultListener() {
                @Override
                public void onStateChanged(PenStatusListener.State old_state, PenStatusListener.State new_state) {
                    if (old_state == PenStatusListener.State.CONFIRM && new_state == PenStatusListener.State.RESET) {
                        otaUpdateCallback.onDfuCompleted();
                    }
                }

                @Override
                public void onUpgradeCompleted() {
                    otaUpdateCallback.onDfuCompleted();
                }

                @Override
                public void onUpgradeCanceled(PenStatusListener.State state) {
                    otaUpdateCallback.onError(-15,"");
                }

                @Override
                public void onUpgradeFailed(PenStatusListener.State state, UpgradeException error) {
                    otaUpdateCallback.onError(-1,error.getMessage());
                }

                @Override
                public void onUpgradeStarted(DotConsumer dot) {
                }

                @Override
                public void onUploadProgressChanged(int sent, int total, long speed) {

                    otaUpdateCallback.onProgressChanged((int) (((float) sent * 100) / ((float) total)),-1,-1,-1,-1);
                }
            });
            dfu.setup();
            dfu.setTimeout(100000);
            dfu.setWindowSize(4);
            dfu.setAlignment(4);

            dfu.setMode(PenStatusListener.Mode.CONFIRM_ONLY);


                // Same path rule as startDFU, for example "/data/fw" plus ".zip" gives
                // "/data/fw/.zip".
                String path = savepath+"/"+filename;

                binBytes = FirmwareFiles.readFile(path);

                // A missing or unreadable file gives null and returns with no error callback.
                if(binBytes == null){
                    return;
                }

                try {
                    // An exception thrown by start is printed only, and later failures come
                    // through onUpgradeFailed.
                    dfu.start(binBytes);
                } catch (UpgradeException e) {
                    e.getMessage();

                    e.printStackTrace();
                }
        }
    }
    @SuppressLint("NewApi")
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            new Runnable() {
                @Override
                public void run() {
                    mac.toLowerCase();
                    if (device.getAddress().toLowerCase().equals(mac.toLowerCase())) {
                        mBluetoothAdapter.stopLeScan(mLescopScanCallback);
                        devicename = device.getName();
                        mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
                        mBluetoothGatt.connect();
                    }
                }
            };
        }
    };
    @SuppressLint("NewApi")
    private BluetoothAdapter.LeScanCallback mLescopScanCallback = (BluetoothAdapter.LeScanCallback) new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {


        }
    };

    @SuppressLint({"NewApi", "MissingPermission"})
    private void scanLeDevice(final boolean enable) {
        mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        if (mBluetoothManager == null) {
            otaUpdateCallback.onError(-4,"Unable to initialize BluetoothManager");

        }
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            otaUpdateCallback.onError(-5,"Unable to obtain a BluetoothAdapter");
         }

        mBluetoothAdapter.startLeScan(mLeScanCallback);
        CompanionDeviceManager deviceManager = (CompanionDeviceManager) mContext.getSystemService(Context.COMPANION_DEVICE_SERVICE);
        BluetoothDeviceFilter deviceFilter = new BluetoothDeviceFilter.Builder()

                .setAddress(mac).build();
        AssociationRequest pairingRequest = new AssociationRequest.Builder()
                .addDeviceFilter(deviceFilter)
                .setSingleDevice(true)
                .build();
        deviceManager.associate(pairingRequest, new CompanionDeviceManager.Callback() {
            @Override
            public void onDeviceFound(IntentSender chooserLauncher) {
                mBluetoothAdapter.stopLeScan(mLescopScanCallback);
                BluetoothDevice mdevice = mBluetoothAdapter.getRemoteDevice(mac);
                devicename = mdevice.getName();
                mBluetoothGatt = mdevice.connectGatt(mContext, false, mGattCallback);
                mBluetoothGatt.connect();
            }

            @Override
            public void onFailure(CharSequence error) {
                otaUpdateCallback.onError(-6,"");


            }
        }, null);
    }
    @SuppressLint("NewApi")
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @SuppressLint("WrongConstant")
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            if (newState == BluetoothGatt.STATE_CONNECTED) {
                startOta();
            } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                gatt.close();
                if (mBluetoothGatt == gatt) {
                    mBluetoothGatt = null;
                }
            }

        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {

        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

        }


        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
        }
    };
    /**
     * Maps OtaController reports to otaUpdateCallback: status 0x16 becomes onError with that
     * status, 0x00 becomes onDfuCompleted, and other statuses are only logged.
     */
    public final OtaController.OtaCallback OTA_CB = new OtaController.OtaCallback() {

        @Override
        public void onStatusChanged(int status, String message, GattConnection connection, OtaController otaController) {
            OtaLog.info("Peripheral### onOtaStatusChanged  " + status + "  " + message);
            // The return keeps an error status from also being checked as completion.
            if (status == 0x16) {
                otaUpdateCallback.onError(status ,message);
                return;
            }
            if (status == 0x00) {
                otaUpdateCallback.onDfuCompleted();
            }
        }

        @Override
        public void onProgressChanged(int percent, GattConnection connection, OtaController otaController) {
            // Passes the percent with partsTotal fixed at 100 and the speed and current-part
            // fields set to -1.
            otaUpdateCallback.onProgressChanged(percent,-1 ,-1 ,-1,100);

        }
    };

}
