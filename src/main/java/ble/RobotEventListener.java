package ble;

import pen.comm.PenMessage;
import app.pen.model.PenPoint;
import app.pen.model.PenStatus;
import app.pen.model.SensorFrame;

/**
 * Has no default methods, so every implementer must supply all of them. onPenPoint and
 * onPointReceived both take a PenPoint, and onRaw and onRawData both take a byte[]. Only the
 * method name shows which path a value arrived on, so keep callers on the intended one.
 */
public interface RobotEventListener {
    void onPowerChanged(boolean enabled);

    void onSoundChanged(boolean enabled);

    void onPenPoint(PenPoint penPoint);

    void onLedChanged(boolean enabled);

    void onPressureChanged(boolean enabled);

    void onBattery(int level);

    void onSensorChanged(boolean enabled);

    void onPenOn(boolean enabled);

    void onOfflineChanged(boolean enabled);

    void onMemory(int memory);

    void onPenName(String name);

    void onMessage(PenMessage penMessage);

    void onCustomer(int customer);

    void onRevision(String revision);

    void onSensitivity(byte sensitivity);

    void onInfo(String info, boolean enabled, String detail);

    void onBeepChanged(boolean enabled);

    void onAutoOffChanged(boolean enabled);

    void onSaveChanged(boolean enabled);

    void onPenStatus(PenStatus penStatus);

    void onReady();

    void onDotChanged(boolean enabled);

    void onTimeout(int timeout, boolean enabled);

    void onHardware(String hardware);

    void onHardwareRevision(int revision);

    void onLockChanged(boolean enabled);

    void onPressureScaleChanged(boolean enabled);

    void onTime(long time);

    void onDataTypeChanged(boolean enabled);

    void onVersion(int version);

    void onTemperature(int temperature);

    void onPenModeChanged(boolean enabled);

    void onRecord(String record);

    void onAutoChanged(boolean enabled);

    void onEnableChanged(boolean enabled);

    void onScale(int scaleX, int scaleY);

    void onFlagChanged(boolean enabled);

    void onLevel(int level);

    void onFirmware(String firmware);

    /**
     * The timestamp is passed beside the frame, not taken from it.
     */
    void onFrame(SensorFrame sensorFrame, long timestamp);

    void onRaw(byte[] data);

    void onRawData(byte[] data);

    void onMode(int mode);

    void onConfirmChanged(boolean enabled);

    void onConnected();

    void onDisconnected();

    void onPenState(boolean enabled);

    void onSignal(int signal);

    void onPointReceived(PenPoint penPoint);

    void onSwitchChanged(boolean enabled);

    void onCount(int count);

    void onText(String text);

    void onValidChanged(boolean enabled);

    void onTrigger(boolean enabled);

    void onIndex(int index);
}
