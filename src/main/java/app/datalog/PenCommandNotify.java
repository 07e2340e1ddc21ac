/*
 * Decodes notification packets from a pen. It dispatches on the first byte to update the shared
 * PenStatus snapshot and the static PenConfig and AppConfig flags, forwards decoded values to the
 * registered RobotEventListener, and cancels the matching timeout Runnable that the controller's
 * reconnect helper posted on the shared Handler. In most packets data[1] holds a payload length
 * and the payload starts at data[2], and a zero status byte means success. Several cases depend on
 * state left by earlier packets. The pen type packet sets penType and PenConfig.dataFlagA, which
 * later steer firmware parsing and when the full status snapshot is reported; the MAC packet
 * supplies the address used on shutdown; and a successful pause reroutes the next upload reply.
 * setCallback must be called before packets arrive, because without a listener nothing is
 * dispatched and no timeout is cancelled.
 */
package app.datalog;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import pen.comm.AppConfig;
import pen.comm.PenCommAgent;
import ble.RobotEventListener;
import app.hex.BtLogSaver;
import app.hex.HexUtil;
import app.hex.Logger;
import app.pen.model.PenStatus;
import app.pen.model.SensorFrame;

import java.util.Arrays;

public class PenCommandNotify {

    private final static String TAG = "PenCommandNotify";
    /**
     * Handler shared with the controller's reconnect helper; timeouts are removed from it by
     * identity, and the delayed offline-end report is posted on it.
     */
    private Handler handler;
    private PenCommAgent controller;
    /**
     * MAC text from the -91 packet; it stays null until that packet arrives, and the shutdown case
     * disconnects only once it is set.
     */
    private String penMac;
    /**
     * Process-wide PenStatus from getInstance, so values written here are visible to any other
     * holder of the same instance.
     */
    private PenStatus penData;
    /**
     * Last index passed to buildElementCode; it is compared with the next one to count consecutive
     * repeats in sameIndexCount, which drops back to 0 when the index changes.
     */
    private long lastIndex = 0;
    private int sameIndexCount = 0;
    /**
     * Pen model byte from the -27 packet; it is -1 until that packet arrives, so before then
     * neither the LED case nor the enable-LED case reports the full status.
     */
    private int penType = -1;
    /**
     * Set only by a successful pause reply (-52) and cleared by the upload and continue replies;
     * while it is set, the next upload status reply is reported as a continue response.
     */
    private boolean pausedOffline;
    private RobotEventListener penCallback;
    private PenCommAgent.UpgradeListener otaListener;

    /**
     * Both arguments are kept as given. handler must be the Handler on which the reconnect
     * helper's timeout Runnables were posted, or removeCallbacks finds nothing to remove.
     */
    public PenCommandNotify(PenCommAgent controller, Handler handler) {
        this.controller = controller;
        this.handler = handler;
        this.penData = PenStatus.getInstance();
    }

    /**
     * Splits a positive index into its low 16 bits and four following byte values.
     */
    private SensorFrame buildElementCode(long index) {
        // The repeat tracking runs before the positivity check, so an index that is then rejected
        // still updates lastIndex and sameIndexCount.
        if (lastIndex == index) {
            sameIndexCount++;
        } else {
            sameIndexCount = 0;
        }
        lastIndex = index;
        if (index > 0) {
            SensorFrame elementCode = new SensorFrame();
            // Worked example: index 16909060 (0x01020304) gives index 772 (0x0304), valueD 2,
            // valueC 1, valueB 0 and valueA 0. Each later field divides by a further 256 and keeps
            // the low byte.
            elementCode.index = (int) (index % (256 * 256));
            elementCode.valueD = (int) (index / (256 * 256)) % 256;
            elementCode.valueC = (int) (index / (256 * 256) / 256) % 256;
            elementCode.valueB = (int) (index / (256 * 256) / 256 / 256) % 256;
            elementCode.valueA = (int) (index / (256 * 256) / 256 / 256 / 256) % 256;
            return elementCode;
        }
        // Returns null for a zero or negative index; the caller then skips the listener call.
        return null;
    }

    /**
     * Builds the MCU firmware version label from the pen-type byte data[2], the two version digits
     * value_1 and value_2 (data[4] and data[5] at the call site) and data[7]. The format is chosen
     * by PenConfig.dataFlagA, which the -27 pen type packet sets.
     */
    private String buildPenTypeName(byte[] data, int value_1, int value_2) {
        String firmwareVersion = "";
        // Example with the flag set: data[2]=1, value_1=1, value_2=2 and data[7]=3 give "V12.3",
        // and any other data[2] gives "B12.3". value_1 is weighted by ten, so the middle number is
        // value_1*10+value_2.
        if (PenConfig.dataFlagA) {
            int penTypeOrigin = data[2] & 0xff;
            int firmwareVersion_1 = data[7] & 0xff;
            if (penTypeOrigin != 1) {
                //B
                firmwareVersion = "B" + (value_1 * 10 + value_2) + "." + firmwareVersion_1;
            } else {
                //V
                firmwareVersion = "V" + (value_1 * 10 + value_2) + "." + firmwareVersion_1;
            }
        } else {
            if ((data[2] & 0xff) == 1) {
                int firmwareVersion_1 = value_1 * 10 + value_2;
                // A literal zero is inserted when value_1 is 0, so value_1=0 and value_2=5 give
                // "MCUF_R05", while value_1=1 and value_2=2 give "MCUF_R12".
                if (value_1 == 0) {
                    firmwareVersion = "MCUF_R0" + firmwareVersion_1;
                } else {
                    firmwareVersion = "MCUF_R" + firmwareVersion_1;
                }
            } else {
                // For other pen types data[7] is appended after an underscore: value_1=0,
                // value_2=7 and data[7]=4 give "MCUF_B07_4".
                int firmwareVersion_1 = data[7] & 0xff;
                int firmwareVersion_2 = value_1 * 10 + value_2;
                if (value_1 == 0) {
                    firmwareVersion = "MCUF_B0" + firmwareVersion_2 + "_" + firmwareVersion_1;
                } else {
                    firmwareVersion = "MCUF_B" + firmwareVersion_2 + "_" + firmwareVersion_1;
                }
            }
            // Only this unflagged branch can add the prefix for model byte 0x10, so the flagged
            // "V" and "B" labels never carry it.
            if (PenConfig.penModel == 0x10) {
                firmwareVersion = "YX-201-" + firmwareVersion;
            }
        }
        return firmwareVersion;
    }

    /**
     * Reads data[2..3] as a little-endian 16-bit status, but only for logging. The listener is
     * told the transfer ended successfully after a one-second delay, whatever that status holds.
     */
    private void handleOfflineEnd(final byte[] data) {
        //PEN_OFFLINE_END_STATUS
        int penOfflineEndStatus = (data[2] & 0xff) + (data[3] << 8 & 0xff00);
        Logger.debug(TAG, "NOTIFY_OFFLINE_END_STATUS:" + penOfflineEndStatus);
        // The Runnable reads penCallback when it runs, so the listener set one second later
        // receives the call. That call runs outside the try block of onPenCommand.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                penCallback.onOfflineDataTransferEnd(true);
            }
        }, 1000);
    }

    /**
     * Returns the same shared PenStatus instance that the notification cases write into.
     */
    public PenStatus getPenData() {
        return penData;
    }

    /**
     * Dispatches a notification packet from the pen by its command byte.
     */
    public void onPenCommand(final byte[] data) {
        // Java bytes are signed, so the negative case labels are the high command codes (value
        // minus 256): -31 is 0xE1, -95 is 0xA1, and so on.
        byte command = data[0];
        Logger.verbose(TAG, "penNotifyCommand ======= " + HexUtil.bytesToSpacedHex(data));
        // 0xE1 packets, handled by the -31 element-code case, are logged verbosely but kept out of
        // BtLogSaver; every other packet is copied there.
        if (command != (byte) 0xe1) {
            BtLogSaver.getInstance().log("  pen->app  : " + HexUtil.bytesToSpacedHex(data));
        }
        // Any exception in a case is caught and printed. Examples are an
        // ArrayIndexOutOfBoundsException from a packet shorter than the bytes a case reads, a
        // NumberFormatException from index parsing, or a failure inside the listener. The rest of
        // that case, including its removeCallbacks, is then skipped, so the timeout stays
        // scheduled.
        try {
            // With no listener registered, the packet is dropped entirely: penData is not updated
            // and no timeout is cancelled.
            if (penCallback != null) {
                boolean commandBoolVal;
                switch (command) {
                    case -111: {
                        // The status cases share one convention: data[2] equal to 0 means success.
                        // This case only logs and cancels the unique-code timeout, with no
                        // listener call.
                        commandBoolVal = data[2] == 0;
                        Logger.debug(TAG, "NOTIFY_READ_MCU_UNIQUE_CODE :" + commandBoolVal);
                        // Each handled reply ends by removing the reconnect helper's pending
                        // timeout Runnable for that request, so its timeout action does not run
                        // once the answer has come.
                        handler.removeCallbacks(controller.getReconnectHelper().mcuUniqueCodeTimeout);
                        break;
                    }
                    case -95: {
                        // data[1] is the payload length, and the payload starts at data[2]. A
                        // length that runs past the end of the packet makes arraycopy throw, and
                        // the outer catch absorbs it.
                        int count = data[1] & 0xff;
                        byte[] name = new byte[count];
                        System.arraycopy(data, 2, name, 0, count);
                        // The name bytes are decoded as UTF-8, stored in penData and reported
                        // before the timeout is cancelled.
                        String commandStrVal = new String(name, "UTF-8");
                        Logger.debug(TAG, "NOTIFY_NAME:" + commandStrVal);
                        penData.penName = commandStrVal;
                        penCallback.onReceivePenName(commandStrVal);
                        handler.removeCallbacks(controller.getReconnectHelper().penNameTimeout);
                        break;
                    }
                    case -93: {
                        commandBoolVal = data[2] == 0;
                        Logger.debug(TAG, "NOTIFY_NAME_STATUS:" + commandBoolVal);
                        penCallback.onPenNameSetUpResponse(commandBoolVal);
                        handler.removeCallbacks(controller.getReconnectHelper().setPenNameTimeout);
                        break;
                    }
                    case -91: {
                        int count = data[1] & 0xff;
                        byte[] name = new byte[count];
                        System.arraycopy(data, 2, name, 0, count);
                        // Formats the raw address bytes with colons. The result is kept in penMac
                        // as well as penData, so the shutdown case can later disconnect this
                        // device.
                        String commandStrVal = HexUtil.bytesToColonHex(name, count);
                        Logger.error(TAG, "NOTIFY_MAC:" + commandStrVal);
                        penMac = commandStrVal;
                        penData.penMac = commandStrVal;
                        penCallback.onReceivePenMac(commandStrVal);
                        handler.removeCallbacks(controller.getReconnectHelper().penMacTimeout);
                        break;
                    }
                    case -89: {
                        int count = data[1] & 0xff;
                        byte[] name = new byte[count];
                        System.arraycopy(data, 2, name, 0, count);
                        // The firmware text is decoded with the platform default charset, unlike
                        // the pen name, which names UTF-8 explicitly.
                        String commandStrVal = new String(name);
                        Logger.debug(TAG, "NOTIFY_FIRMWARE:" + commandStrVal);
                        penData.btFirmware = commandStrVal;
                        penCallback.onReceivePenFirmwareVersion(commandStrVal);
                        handler.removeCallbacks(controller.getReconnectHelper().firmwareTimeout);
                        break;
                    }
                    case -87: {
                        // data[2] is the battery value, and data[3] equal to 0 reports charging.
                        byte commandByteVal = (byte) (data[2] & 0xff);
                        boolean isCharging = data[3] == 0;
                        penData.penBattery = commandByteVal;
                        penCallback.onReceivePenBattery(commandByteVal, isCharging);
                        Logger.debug(TAG, "NOTIFY_BATTERY:" + commandByteVal + ",PEN_CHARGING:" + isCharging);
                        handler.removeCallbacks(controller.getReconnectHelper().batteryTimeout);
                        break;
                    }
                    case -85: {
                        //PEN_TIME_INFO()
                        int value1 = data[2] & 0xff;
                        // Bytes 2 to 5 form a little-endian 32-bit value: bytes 10 27 00 00 give
                        // 0x2710, so penTime is 10000.
                        int value2 = data[3] << 8 & 0xff00;
                        int value3 = data[4] << 16 & 0xff0000;
                        int value4 = data[5] << 24 & 0xff000000;
                        long penTime = (long) (value1 | value2 | value3 | value4);
                        Logger.debug(TAG, "NOTIFY_TIME:" + penTime);
                        penData.penTime = penTime;
                        penCallback.onReceivePenTime(penTime);
                        handler.removeCallbacks(controller.getReconnectHelper().penTimeTimeout);
                        break;
                    }
                    case -83: {
                        commandBoolVal = data[2] == 0;
                        Logger.debug(TAG, "NOTIFY_TIME_STATUS:" + commandBoolVal);
                        penCallback.onPenTimeSetUpResponse(commandBoolVal);
                        handler.removeCallbacks(controller.getReconnectHelper().setPenTimeTimeout);
                        break;
                    }
                    case -79: {
                        int count = 2;
                        byte[] name = new byte[2];
                        System.arraycopy(data, 2, name, 0, count);
                        // The two bytes are combined little-endian, but the cast to byte keeps
                        // only the low 8 bits, so the stored value equals data[2]. Bytes 2C 01
                        // form 300 before the cast and 44 after it.
                        byte commandByteVal = (byte) ((name[0] & 0xff) | (name[1] << 8 & 0xff00));
                        Logger.debug(TAG, "NOTIFY_AUTOOFFTIME:" + commandByteVal);
                        penData.penAutoOffTime = commandByteVal;
                        penCallback.onReceivePenAutoOffTime(commandByteVal);
                        handler.removeCallbacks(controller.getReconnectHelper().autoOffTimeTimeout);
                        break;
                    }
                    case -77: {
                        commandBoolVal = data[2] == 0;
                        Logger.debug(TAG, "NOTIFY_AUTOOFFTIME_STATUS:" + commandBoolVal);
                        penCallback.onPenAutoOffTimeSetUpResponse(commandBoolVal);
                        handler.removeCallbacks(controller.getReconnectHelper().setAutoOffTimeTimeout);
                        break;
                    }
                    case -25: {
                        byte commandByteVal = (byte) (data[2] & 0xff);
                        // The raw status byte is stored both in the static PenConfig.lastStatus
                        // and in penData.
                        PenConfig.lastStatus = commandByteVal;
                        penData.statusFlag = commandByteVal;
                        // AppConfig.statusFlagEnabled becomes true only for the values 35 and 51,
                        // and false for every other byte.
                        if (commandByteVal != 35 && commandByteVal != 51) {
                            AppConfig.statusFlagEnabled = false;
                        } else {
                            AppConfig.statusFlagEnabled = true;
                        }
                        penCallback.onReceivePenStatusFlag(commandByteVal);
                        handler.removeCallbacks(controller.getReconnectHelper().statusFlagTimeout);
                        break;
                    }
                    case -75: {
                        commandBoolVal = data[2] == 0;
                        Logger.debug(TAG, "NOTIFY_FACTORYRESET_STATUS:" + commandBoolVal);
                        penCallback.onPenFactoryResetSetUpResponse(commandBoolVal);
                        handler.removeCallbacks(controller.getReconnectHelper().factoryResetTimeout);
                        break;
                    }
                    case -73: {
                        byte commandByteVal = (byte) (data[2] & 0xff);
                        Logger.debug(TAG, "NOTIFY_USEDMEM:" + commandByteVal);
                        penData.penMemory = commandByteVal;
                        penCallback.onReceivePenMemory(commandByteVal);
                        handler.removeCallbacks(controller.getReconnectHelper().usedMemTimeout);
                        break;
                    }
                    case -71: {
                        // Read cases such as this one treat data[2]==1 as true, the reverse of the
                        // status replies, where 0 means success.
                        boolean penAutoPowerMode = (data[2] == 1);
                        Logger.debug(TAG, "NOTIFY_AUTOONMODE:" + penAutoPowerMode);
                        penData.penPowerOnMode = penAutoPowerMode;
                        penCallback.onReceivePenAutoPowerOnMode(penAutoPowerMode);
                        handler.removeCallbacks(controller.getReconnectHelper().autoOnModeTimeout);
                        break;
                    }
                    case -69: {
                        commandBoolVal = data[2] == 0;
                        Logger.debug(TAG, "NOTIFY_AUTOONMODE_STATUS:" + commandBoolVal);
                        penCallback.onPenAutoPowerOnSetUpResponse(commandBoolVal);
                        handler.removeCallbacks(controller.getReconnectHelper().setAutoOnModeTimeout);
                        break;
                    }
                    case -67: {
                        boolean penBeep = (data[2] == 1);
                        Logger.debug(TAG, "NOTIFY_BEEP:" + penBeep);
                        penData.penBeep = penBeep;
                        penCallback.onReceivePenBeep(penBeep);
                        handler.removeCallbacks(controller.getReconnectHelper().beepTimeout);
                        break;
                    }
                    case -65: {
                        commandBoolVal = data[2] == 0;
                        Logger.debug(TAG, "NOTIFY_BEEP_STATUS:" + commandBoolVal);
                        penCallback.onPenBeepSetUpResponse(commandBoolVal);
                        handler.removeCallbacks(controller.getReconnectHelper().setBeepTimeout);
                        break;
                    }
                    case -63: {
                        int count = 4;
                        byte[] name = new byte[4];
                        System.arraycopy(data, 2, name, 0, count);
                        // Bytes 2 to 5 are a little-endian 32-bit count.
                        int fillCount =
                                (name[0] & 0xff) | (name[1] << 8 & 0xff00) | (name[2] << 16 & 0xff0000) | (name[3] << 24 & 0xff000000);
                        // Integer division by ten drops the last digit: a count of 1234 stores 123
                        // in the controller and reports 1230 to the listener.
                        fillCount = fillCount / 10;
                        Logger.debug(TAG, "NOTIFY_OFFLINE_INFO PEN_OFFLINE_LIST:" + fillCount);
                        controller.setTotalCount(fillCount);
                        penCallback.onReceiveOfflineDataCount(fillCount * 10);
                        handler.removeCallbacks(controller.getReconnectHelper().offlineCountTimeout);
                        break;
                    }
                    case -61: {
                        commandBoolVal = data[2] == 0;
                        Logger.debug(TAG, "NOTIFY_OFFLINE_UPLOAD_STATUS:" + commandBoolVal);
                        if (commandBoolVal) {
                            Logger.debug(TAG, "OFFLINE Start Success");
                            // A successful start resets the controller's progress count to 0
                            // before the listener hears of it.
                            controller.setProgressCount(0);
                        } else {
                            Logger.debug(TAG, "OFFLINE Start Failure");
                        }
                        // The same reply answers both a fresh upload and a resume after a pause,
                        // so pausedOffline picks the callback and both timeouts are cancelled
                        // below. The flag is cleared whatever the outcome.
                        if (pausedOffline) {
                            penCallback.onOfflineDataContinueResponse(commandBoolVal);
                        } else {
                            penCallback.onOfflineDataUploadResponse(commandBoolVal);
                        }
                        pausedOffline = false;
                        handler.removeCallbacks(controller.getReconnectHelper().offlineUploadTimeout);
                        handler.removeCallbacks(controller.getReconnectHelper().offlineContinueTimeout);
                        break;
                    }
                    case -60: {
                        commandBoolVal = data[2] == 0;
                        Logger.debug(TAG, "NOTIFY_OFFLINE_STOP_STATUS:" + commandBoolVal);
                        penCallback.onOfflineDataStopResponse(commandBoolVal);
                        handler.removeCallbacks(controller.getReconnectHelper().offlineStopTimeout);
                        break;
                    }
                    case -59: {
                        // A one-byte payload (data[1]==1) carries the result in data[2] and is
                        // reported at once. Any other length goes to handleOfflineEnd, which
                        // reports success after one second.
                        if ((data[1] & 0xff) == 0x01) {
                            commandBoolVal = data[2] == 0;
                            Logger.debug(TAG, "NOTIFY_OFFLINE_END_STATUS:" + commandBoolVal);
                            penCallback.onOfflineDataTransferEnd(commandBoolVal);
                        } else {
                            handleOfflineEnd(data);
                        }
                        break;
                    }
                    case -57: {
                        commandBoolVal = data[2] == 0;
                        Logger.debug(TAG, "NOTIFY_OFFLINE_CONFIRM_STATUS:" + commandBoolVal);
                        // The confirm reply only logs and cancels its timeout; the listener is not
                        // called.
                        handler.removeCallbacks(controller.getReconnectHelper().offlineConfirmTimeout);
                        break;
                    }
                    case -55: {
                        commandBoolVal = data[2] == 0;
                        Logger.debug(TAG, "NOTIFY_OFFLINE_DELET_STATUS:" + commandBoolVal);
                        if (commandBoolVal) {
                            Logger.debug(TAG, "OFFLINE DELET DATA Success");
                            // A successful delete resets the controller's total count to 0,
                            // replacing the count the -63 case set.
                            controller.setTotalCount(0);
                        } else {
                            Logger.debug(TAG, "OFFLINE DELET DATA Failure");
                        }
                        penCallback.onOfflineDataDeleteResponse(commandBoolVal);
                        handler.removeCallbacks(controller.getReconnectHelper().offlineDeleteTimeout);
                        break;
                    }
                    case -52: {
                        commandBoolVal = data[2] == 0;
                        Logger.debug(TAG, "NOTIFY_OFFLINE_PAUSE_STATUS:" + commandBoolVal);
                        // Only a successful pause sets the flag, so after a failed pause the next
                        // upload reply is still reported as an upload response.
                        if (commandBoolVal) {
                            pausedOffline = true;
                        }
                        penCallback.onOfflineDataPauseResponse(commandBoolVal);
                        handler.removeCallbacks(controller.getReconnectHelper().offlinePauseTimeout);
                        break;
                    }
                    case -51: {
                        commandBoolVal = data[2] == 0;
                        Logger.debug(TAG, "NOTIFY_OFFLINE_CONTINUE_STATUS:" + commandBoolVal);
                        // The flag is cleared before the listener call, even if the continue
                        // request failed.
                        pausedOffline = false;
                        penCallback.onOfflineDataContinueResponse(commandBoolVal);
                        handler.removeCallbacks(controller.getReconnectHelper().offlineContinueTimeout);
                        break;
                    }
                    case -47: {
                        byte commandByteVal = (byte) (data[2] & 0xff);
                        Logger.debug(TAG, "NOTIFY_SENSITIVITY:" + commandByteVal);
                        // The sensitivity byte is stored in the static PenConfig.penLevel as well
                        // as in penData.
                        PenConfig.penLevel = commandByteVal;
                        penData.penSensitivity = commandByteVal;
                        penCallback.onReceivePenSensitivity(commandByteVal);
                        handler.removeCallbacks(controller.getReconnectHelper().sensitivityTimeout);
                        break;
                    }
                    case -45: {
                        commandBoolVal = data[2] == 0;
                        Logger.debug(TAG, "NOTIFY_SENSITIVITY_STATUS:" + commandBoolVal);
                        penCallback.onPenSensitivitySetUpResponse(commandBoolVal);
                        handler.removeCallbacks(controller.getReconnectHelper().setSensitivityTimeout);
                        break;
                    }
                    case -43: {
                        Log.i(TAG, "onReceivePenAllStatus:Constants.NOTIFY_LED");
                        byte commandByteVal = (byte) (data[2] & 0xff);
                        Logger.debug(TAG, "NOTIFY_LED:" + commandByteVal);
                        penData.penLedStatus = commandByteVal;
                        penCallback.onReceivePenLedStyle(commandByteVal);
                        // For pen type 3, this LED reply is the packet after which the full
                        // penData snapshot is reported. Types 1, 2, 16 and 5 report it from the
                        // -19 case, and the flagged types report it from the -27 case.
                        if (penType == 3) {
                            penCallback.onReceivePenAllStatus(penData);
                        }
                        handler.removeCallbacks(controller.getReconnectHelper().ledStyleTimeout);
                        break;
                    }
                    case -41: {
                        commandBoolVal = data[2] == 0;
                        Logger.debug(TAG, "NOTIFY_LED_STATUS:" + commandBoolVal);
                        penCallback.onPenLedStyleSetUpResponse(commandBoolVal);
                        handler.removeCallbacks(controller.getReconnectHelper().setLedStyleTimeout);
                        break;
                    }
                    case -39: {
                        // Two little-endian 16-bit values, one from bytes 2 and 3 and one from
                        // bytes 4 and 5: bytes 64 00 2C 01 give 100 and 300.
                        int driver1 = data[2] & 0xff;
                        int driver2 = data[3] << 8 & 0xff00;
                        int driver3 = data[4] & 0xff;
                        int driver4 = data[5] << 8 & 0xff00;
                        int commandBoolVal_1 = driver1 | driver2;
                        int commandBoolVal_2 = driver3 | driver4;
                        Logger.debug(TAG, "NOTIFY_PRESSURE_VALUE twenty:" + commandBoolVal_1 + ",threeHundred:" + commandBoolVal_2);
                        penData.penTwentyPressure = commandBoolVal_1;
                        penData.penThirdPressure = commandBoolVal_2;
                        penCallback.onReceivePressureValue(commandBoolVal_1, commandBoolVal_2);
                        handler.removeCallbacks(controller.getReconnectHelper().pressureValueTimeout);
                        break;
                    }
                    case -27: {
                        Log.i(TAG, "onReceivePenAllStatus:Constants.NOTIFY_PEN_TYPE");
                        byte commandByteVal = (byte) (data[2] & 0xff);
                        // The model byte is stored in PenConfig and in penType before any listener
                        // call, so later cases already see the new type.
                        PenConfig.setPenModel(commandByteVal);
                        penType = commandByteVal;
                        // For type 3, the controller is asked for the offline count straight away.
                        if (penType == 3) {
                            Logger.debug(TAG, "PEN_T101A getPenOfflineDataList :" + penType);
                            controller.checkOfflineCount();
                        }
                        String penTypeName = PenConfig.penModelName(penType);
                        penData.penType = penTypeName;
                        Logger.debug(TAG, "NOTIFY_PEN_TYPE penType:" + penType + "," + penTypeName);
                        penCallback.onReceivePenType(penType);
                        penCallback.onReceivePenTypeName(penTypeName);
                        // These five types set the static PenConfig.dataFlagA and also call
                        // requestPowerOff; every other type clears the flag. The flag later
                        // selects the "V"/"B" firmware format and the device-info branch of the
                        // -37 case, so a -37 packet handled before this one uses whatever flag
                        // value was left behind.
                        if (penType == 8 || penType == 9 || penType == 10 || penType == 22 || penType == 11) {
                            PenConfig.dataFlagA = true;
                            controller.requestPowerOff();
                        } else {
                            PenConfig.dataFlagA = false;
                        }
                        // For the flagged types the full snapshot is reported here; the LED and
                        // enable-LED cases report it only for other type numbers.
                        if (PenConfig.dataFlagA) {
                            penCallback.onReceivePenAllStatus(penData);
                        }
                        handler.removeCallbacks(controller.getReconnectHelper().penTypeTimeout);
                        break;
                    }
                    case -23: {
                        commandBoolVal = data[2] == 0;
                        Logger.debug(TAG, "NOTIFY_WRITE_PEN_DATATYPE :" + commandBoolVal);
                        penCallback.onPenDataTypeSetUpResponse(commandBoolVal);
                        handler.removeCallbacks(controller.getReconnectHelper().setDataTypeTimeout);
                        break;
                    }
                    case -21: {
                        byte commandByteVal = (byte) (data[2] & 0xff);
                        Logger.debug(TAG, "NOTIFY_READ_PEN_DATATYPE :" + commandByteVal);
                        penData.penDataType = commandByteVal;
                        penCallback.onReceivePenDataType(commandByteVal);
                        handler.removeCallbacks(controller.getReconnectHelper().dataTypeTimeout);
                        break;
                    }
                    case -19: {
                        Log.i(TAG, "onReceivePenAllStatus:Constants.NOTIFY_PENENABLE_LED");
                        boolean penOpenLed = (data[2] == 1);
                        Logger.debug(TAG, "NOTIFY_PENENABLE_LED :" + penOpenLed);
                        penData.penEnableLed = penOpenLed;
                        penCallback.onReceivePenEnableLed(penOpenLed);
                        // Reports the full snapshot for pen types 1, 2, 16 and 5. While penType is
                        // still -1, it does not.
                        if (penType == 1 || penType == 2 || penType == 16 || penType == 5) {
                            penCallback.onReceivePenAllStatus(penData);
                        }
                        handler.removeCallbacks(controller.getReconnectHelper().penEnableLedTimeout);
                        break;
                    }

                    case -17: {
                        commandBoolVal = data[2] == 0;
                        Logger.debug(TAG, "NOTIFY_WRITE_PENENABLE_LED :" + commandBoolVal);
                        penCallback.onPenEnableLedSetUpResponse(commandBoolVal);
                        handler.removeCallbacks(controller.getReconnectHelper().setPenEnableLedTimeout);
                        break;
                    }
                    case 0: //BUZZER
                        Log.d(TAG, "InvalidCode BUZZER: " + HexUtil.bytesToSpacedHex(data));
                        // Command 0 carries sub-commands. Most need data[1] equal to 0x08, with
                        // data[2] and data[3] selecting the meaning, and the branches are tested
                        // in order from top to bottom.
                        if (data[1] == 0x08 && data[2] == 0x05 && data[3] == 0x00) {
                            penCallback.onReceiveExtendedData(data);
                        } else if (data[1] == 0x08 && data[2] == 0x06 && data[3] == 0x05) {//set REQ_PEN_INVALID_STATUS
                            // For the two invalid-status replies the result sits in data[5], with
                            // 0 meaning success. The query reply is also passed on raw.
                            commandBoolVal = data[5] == 0;
                            Log.i(TAG, "----set REQ_PEN_INVALID_STATUS----" + commandBoolVal);
                            penCallback.onReceiveInvalidStatus(commandBoolVal);
                            penCallback.onReceiveRawResponse(data);
                        } else if (data[1] == 0x08 && data[2] == 0x06 && data[3] == 0x04) {//set SET_PEN_INVALID_STATUS
                            commandBoolVal = data[5] == 0;
                            Log.i(TAG, "----set SET_PEN_INVALID_STATUS----" + commandBoolVal);
                            penCallback.onPenInvalidCodeSetUpResponse(commandBoolVal);
                        } else if (data[1] == 0x08 && data[2] == 0x03 && data[3] == 0x00 && ((int) data[4]) == 0x01) {
                            // The three OTA branches need data[4]==1. Start and progress pass
                            // data[5] as is, and with no otaListener set these branches do
                            // nothing.
                            if (otaListener != null) otaListener.onOtaStarted(data[5]);
                        } else if (data[1] == 0x08 && data[2] == 0x03 && data[3] == 0x01 && ((int) data[4]) == 0x01) {
                            if (otaListener != null) otaListener.onOtaProgress(data[5]);
                        } else if (data[1] == 0x08 && data[2] == 0x03 && data[3] == 0x02 && ((int) data[4]) == 0x01) {
                            if (otaListener != null) otaListener.onOtaFinished();
                        } else if (0x04 == data[2]) {
                            boolean isRandomId =
                                    data[data.length - 1] == 0;
                            Log.i(TAG, "----set \u8702\u9e23\u5668\u9e23\u53eb\u662f\u5426\u6210\u529f----" + isRandomId);
                            penCallback.onBuzzerSetUpResponse(isRandomId);
                            penCallback.onReceiveRawResponse(data);
                        } else {
                            penCallback.onReceiveRawResponse(data);
                        }

                        break;
                    case 39: {
                        commandBoolVal = data[2] == 0;
                        Log.i(TAG, "----set SET_PEN_INVALID_CODE----" + commandBoolVal);
                        penCallback.onPenInvalidCodeSetUpResponse(commandBoolVal);
                        break;
                    }
                    case 41: {
                        // Unlike the 39 case, the whole packet is first forwarded as extended
                        // data, and then the same status is reported.
                        penCallback.onReceiveExtendedData(data);
                        commandBoolVal = data[2] == 0;
                        Log.i(TAG, "----set SET_PEN_INVALID_CODE----" + commandBoolVal);
                        penCallback.onPenInvalidCodeSetUpResponse(commandBoolVal);
                        break;
                    }
                    case 72: {
                        commandBoolVal = data[2] == 0;
                        Logger.debug(TAG, "NOTIFY_WRITE_PEN_SAVE_OFFLINE_DATA_STATUS :" + commandBoolVal);
                        // Only cancels the save-offline timeout; there is no listener call.
                        handler.removeCallbacks(controller.getReconnectHelper().saveOfflineDataTimeout);
                        break;
                    }
                    case 74: {
                        byte mainVersionTemp = data[2];
                        int subVersionTemp = data[3] & 0xff;
                        int main_hwVersionTemp = 0;
                        int sub_hwVersionTemp = 0;
                        String hwVersionTemp = "";
                        // The hardware version is read from bytes 4 and 5 only when the packet is
                        // longer than 4 bytes, and hasHardWareVersion repeats that same check.
                        // Otherwise the hardware string stays empty.
                        if (data.length > 4) {
                            main_hwVersionTemp = data[4] & 0xff;
                            sub_hwVersionTemp = data[5] & 0xff;
                            hwVersionTemp = main_hwVersionTemp + "." + sub_hwVersionTemp;
                        }
                        penData.subVersion = "" + subVersionTemp;
                        penData.penHardware = hwVersionTemp;
                        // Combines with the mcuFirmwareVersion stored earlier by the -37 case:
                        // "V12.3" and sub version 5 give penMcuVersion "12.3.5" and report
                        // "V12.3.5". If no -37 reply has been stored yet, whatever value the
                        // shared PenStatus holds is concatenated as is.
                        if (!TextUtils.isEmpty(penData.mcuFirmwareVersion) && (penData.mcuFirmwareVersion.startsWith("V") || penData.mcuFirmwareVersion.startsWith("B"))) {
                            penData.penMcuVersion = penData.mcuFirmwareVersion.substring(1, penData.mcuFirmwareVersion.length()) + "." + subVersionTemp;
                        }
                        String firmwareVersionTemp = penData.mcuFirmwareVersion + "." + subVersionTemp;
                        boolean hasHardWareVersion = data.length > 4;
                        penCallback.onReceivePenVersionInfo(firmwareVersionTemp, hasHardWareVersion, hwVersionTemp);
                        penCallback.onReceivePenMcuVersion(penData.mcuFirmwareVersion + "." + subVersionTemp);
                        break;
                    }
                    case -37: {
                        // data[4] and data[5] supply the two version digits used by
                        // buildPenTypeName; data[2] and data[7] are read inside it.
                        String mcuFirmwareVersion = buildPenTypeName(data, data[4] & 0xff, data[5] & 0xff);
                        Logger.info("PenCommandNotifyNOTIFY_MCU: " + HexUtil.bytesToSpacedHex(data));
                        Logger.warn("PenCommandNotifyNOTIFY_MCUFIRMWARE:" + mcuFirmwareVersion);
                        penData.mcuFirmwareVersion = mcuFirmwareVersion;
                        if (PenConfig.dataFlagA) {
                            // For flagged pen types, data[8] is stored as deviceInfoType and
                            // reported, and the controller stops its download. penMcuVersion and
                            // the MCU version callback are left untouched on this path.
                            int batteryV = penData.deviceInfoType = data[8] & 0xff;
                            penCallback.onReceiveDeviceInfoType(batteryV);
                            controller.stopDownload();
                        } else {
                            penData.penHardware = "";
                            int lastPointIndex1 = 0;
                            // Strips a leading "V" or "B", so "V12.3" becomes "12.3". A label that
                            // starts with anything else leaves penMcuVersion unchanged.
                            if (mcuFirmwareVersion.startsWith("V") || mcuFirmwareVersion.startsWith("B")) {
                                penData.penMcuVersion = mcuFirmwareVersion.substring(lastPointIndex1 + 1, mcuFirmwareVersion.length());
                            }
                            penCallback.onReceivePenMcuVersion(mcuFirmwareVersion);
                        }
                        handler.removeCallbacks(controller.getReconnectHelper().mcuFirmwareTimeout);
                        break;
                    }
                    case -35: {
                        // Two little-endian 16-bit values joined by a space: bytes 01 00 02 00
                        // give "1 2".
                        int value1 = (data[2] & 0xff) | data[3] << 8 & 0xff00;
                        int value2 = (data[4] & 0xff) | data[5] << 8 & 0xff00;
                        String customerId = value1 + " " + value2;
                        Logger.debug(TAG, "NOTIFY_CUSTOMER_ID:" + customerId);
                        penData.penCustomer = customerId;
                        penCallback.onReceivePenCustomerId(customerId);
                        handler.removeCallbacks(controller.getReconnectHelper().customerIdTimeout);
                        break;
                    }
                    case -33: {
                        commandBoolVal = data[2] == 0;
                        Logger.debug(TAG, "NOTIFY_WRITE_CUSTOMERID:" + commandBoolVal);
                        penCallback.onPenCustomerIdSetUpResponse(commandBoolVal);
                        handler.removeCallbacks(controller.getReconnectHelper().setCustomerIdTimeout);
                        break;
                    }
                    case -13: {
                        commandBoolVal = data[2] == 0;
                        Logger.debug(TAG, "NOTIFY_WRITE_PENPOINT_PARA :" + commandBoolVal);
                        handler.removeCallbacks(controller.getReconnectHelper().penPointParaTimeout);
                        break;
                    }
                    case -11: {
                        commandBoolVal = data[2] == 0;
                        Logger.debug(TAG, "NOTIFY_WRITE_OTA_PARA :" + commandBoolVal);
                        // The OTA parameter reply notifies otaListener only when one is set, and
                        // it does not pass on the success flag.
                        if (otaListener != null) {
                            otaListener.onOtaParaWritten();
                        }
                        handler.removeCallbacks(controller.getReconnectHelper().otaParaTimeout);
                        break;
                    }
                    case -16: {
                        byte commandByteVal = (byte) (data[2] & 0xff);
                        Logger.debug(TAG, "NOTIFY_WRITE_CHANGE_APPLED :" + commandByteVal);
                        // This reply has no timeout to cancel; the raw byte data[2] is passed
                        // through.
                        penCallback.onReceiveChangeAppLedResult(commandByteVal);
                        break;
                    }
                    case -31: {
                        Log.i(TAG, "penNotifyCommand:NOTIFY_READ_OIDFORMAT " + HexUtil.bytesToHex(data));
                        // The top bit of data[2] selects between the two layouts below, unless
                        // data[1] is 0x08, which is checked first.
                        int penOIDSize = (data[2] >> 7) & 1;
                        long index = 0;
                        if (data[1] == 0x08) {
                            int startIndex = 2;
                            int finishIndex = data.length;
                            // Parses the hex text of bytes 3 to the end as one base-16 number and
                            // drops its low 10 bits. A value too large for a long throws
                            // NumberFormatException, which the outer handler catches.
                            index = Long.parseLong(HexUtil.bytesToCompactHex(Arrays.copyOfRange(data, startIndex + 1, finishIndex)), 16) >> 10;
                        } else if (penOIDSize == 1) {
                            // The high nibble of data[2] chooses the sub-format. When it is 9, the
                            // low two bits of data[2] become a leading hex digit before bytes 3 to
                            // 8, and the last hex digit is then shifted off; for example,
                            // data[2]=0x92 puts "2" in front.
                            int diff = (data[2 + 0] & 0xf0) >> 4;
                            Log.i(TAG, "---noidf--- " + diff);
                            if (diff == 9) {
                                index = (data[2 + 0] & 0x03);
                                index = Long.parseLong(index + HexUtil.bytesToCompactHex(Arrays.copyOfRange(data, 3 + 0, 9 + 0)), 16) >> 4;
                            } else {
                                // The other sub-formats take every byte from index 8 onward as one
                                // hex number, with no shift.
                                int startIndex = 8;
                                int finishIndex = data.length;
                                index = Long.parseLong(HexUtil.bytesToCompactHex(Arrays.copyOfRange(data, startIndex + 0, finishIndex + 0)), 16);
                            }
                        } else {
                            if (penOIDSize == 0) {
                                Log.e(TAG, "flag1 == 0");
                                // The high nibble of data[6] picks the layout. 0x4 builds the
                                // index big-endian from bytes 11 to 13, with the high nibble of
                                // data[10] as the top four bits. 0x0 uses bytes 12 and 13 only.
                                // Any other nibble leaves index at 0, so nothing is reported.
                                if ((data[2 + 4 + 0] & 0xf0) == 0x40) {//OID3.0
                                    Log.i(TAG, "---OID3---");
                                    long lowBits = (data[13] & 0xff) | (data[12] << 8 & 0xff00) | (data[11] << 16 & 0xff0000);
                                    long topBits = (data[10] << 24 & 0xf0000000);
                                    index = lowBits | topBits;
                                } else if ((data[2 + 4 + 0] & 0xf0) == 0x0) {//OID2.0
                                    Log.i(TAG, "---OID2---");
                                    index = (data[12] << 8 & 0xff00) | (data[13] & 0xff);
                                }
                            } else {
                                Log.e(TAG, "mPen_penOIDSize===" + penOIDSize);
                                index = 0;
                            }
                        }
                        // An index of 0 is never passed on, and buildElementCode also rejects
                        // negatives. Both the element code and the full index go to the listener.
                        if (index != 0) {
                            Log.i(TAG, "penNotifyCommand:index " + index);
                            SensorFrame elementCodeVal = buildElementCode(index);
                            if (elementCodeVal != null) {
                                penCallback.onReceiveElementCode(elementCodeVal, index);
                                Logger.debug(TAG, "penNotifyCommand NOTIFY_ElementCode:" + elementCodeVal);
                            }
                        }
                        break;
                    }
                    case 69: {//shuting
                        Logger.debug(TAG, "NOTIFY_PEN_SHUT_DOWN_STATUS:");
                        // Disconnects only when a MAC was received earlier in the -91 case;
                        // otherwise the shutdown notice is just logged.
                        if (penMac != null && !TextUtils.isEmpty(penMac)) {
                            controller.disconnectDevice(penMac);
                        }
                        break;
                    }
                    default:
                        // Unknown commands are only logged; they never reach the listener.
                        Logger.debug(TAG, "unKnow Command");
                        break;
                }
            } else {
                Logger.error(TAG, "penSignal Callback is null");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The OTA callbacks in the command 0 and -11 cases are skipped while this is null.
     */
    public void setOtaListener(PenCommAgent.UpgradeListener otaListener) {
        this.otaListener = otaListener;
    }

    /**
     * Must be set before packets arrive, because onPenCommand drops every packet while it is null.
     * The delayed Runnable from handleOfflineEnd reads it when it fires.
     */
    public void setCallback(RobotEventListener penEventHandler) {
        this.penCallback = penEventHandler;
    }

}
