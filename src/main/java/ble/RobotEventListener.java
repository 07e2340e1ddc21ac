/*
 * Declares one callback for each kind of pen event. Many settings come as a pair: onReceiveX
 * carries the value read, and onXSetUpResponse carries a boolean outcome of the write, as with
 * onReceivePenBeep and onPenBeepSetUpResponse.
 */
package ble;

import pen.comm.PenMessage;
import app.pen.model.PenPoint;
import app.pen.model.PenStatus;
import app.pen.model.SensorFrame;

/**
 * The TQL pen's events: link state, dots (PenProcessor) and command replies (PenCommandNotify).
 */
public interface RobotEventListener {
    void onConnected();

    void onDisconnected();

    void onConnectFailed();

    void onDeviceModel(String model);

    /**
     * Errors arrive as a PenMessage, the same type that GattEventListener.onConnectFailure
     * carries.
     */
    void onError(PenMessage penMessage);

    void onProgress(int progress);

    /**
     * Live and stored points arrive through separate methods but share the PenPoint type, so a
     * listener can handle them differently.
     */
    void onRealtimePoint(PenPoint penPoint);

    void onOfflinePoint(PenPoint penPoint);

    void onReceivePenName(String name);

    void onPenNameSetUpResponse(boolean success);

    void onReceivePenMac(String mac);

    void onReceivePenFirmwareVersion(String version);

    /**
     * Parameters typed byte are signed in Java, so a value above 127 arrives negative; use battery
     * & 0xFF to read it as 0..255.
     */
    void onReceivePenBattery(byte battery, boolean charging);

    void onReceivePenTime(long time);

    void onPenTimeSetUpResponse(boolean success);

    void onReceivePenAutoOffTime(byte minutes);

    void onPenAutoOffTimeSetUpResponse(boolean success);

    void onReceivePenStatusFlag(byte flag);

    void onPenFactoryResetSetUpResponse(boolean success);

    void onReceivePenMemory(byte used);

    void onReceivePenAutoPowerOnMode(boolean on);

    void onPenAutoPowerOnSetUpResponse(boolean success);

    void onReceivePenBeep(boolean on);

    void onPenBeepSetUpResponse(boolean success);

    /**
     * After this int count, each step of pausing, continuing, stopping, transferring and deleting
     * stored data reports its own boolean outcome.
     */
    void onReceiveOfflineDataCount(int count);

    void onOfflineDataUploadResponse(boolean success);

    void onOfflineDataTransferEnd(boolean success);

    void onOfflineDataPauseResponse(boolean success);

    void onOfflineDataContinueResponse(boolean success);

    void onOfflineDataStopResponse(boolean success);

    void onOfflineDataDeleteResponse(boolean success);

    void onReceivePenSensitivity(byte sensitivity);

    void onPenSensitivitySetUpResponse(boolean success);

    void onReceivePenLedStyle(byte style);

    void onPenLedStyleSetUpResponse(boolean success);

    void onReceivePressureValue(int first, int second);

    void onReceivePenDataType(byte type);

    void onPenDataTypeSetUpResponse(boolean success);

    /**
     * The pen type arrives as an int here and, through a separate method, as a name.
     */
    void onReceivePenType(int type);

    void onReceivePenTypeName(String name);

    void onReceivePenEnableLed(boolean on);

    void onPenEnableLedSetUpResponse(boolean success);

    void onReceiveChangeAppLedResult(byte result);

    void onBuzzerSetUpResponse(boolean randomId);

    void onReceivePenVersionInfo(String version, boolean hasHardwareVersion, String hardwareVersion);

    void onReceivePenMcuVersion(String version);

    void onReceiveDeviceInfoType(int type);

    void onReceivePenCustomerId(String customerId);

    void onPenCustomerIdSetUpResponse(boolean success);

    void onReceiveInvalidStatus(boolean valid);

    void onPenInvalidCodeSetUpResponse(boolean success);

    void onReceivePenAllStatus(PenStatus penStatus);

    void onReceiveElementCode(SensorFrame elementCode, long index);

    void onReceiveExtendedData(byte[] data);

    void onReceiveRawResponse(byte[] data);
}
