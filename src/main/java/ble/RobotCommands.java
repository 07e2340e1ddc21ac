/*
 * Every method is void, so a command returns nothing to its caller and any reply has to come back
 * by another path. Every name except startUsbHeartBeat begins with req, get, read or write.
 */
package ble;

/**
 * The pen commands that PenCommand sends.
 */
public interface RobotCommands {
    void startUsbHeartBeat();

    void writePenPointPara();

    void reqPenAutoOffTime();

    void reqInvalidCode(boolean is415Pen);

    void getPenStatus();

    void writePenName(String name);

    void reqMcuPenFirmware();

    /**
     * The MAC is passed as raw bytes, whereas writePenName takes a String.
     */
    void writePenMac(byte[] mac);

    void writePenFactoryReset();

    void writePenSensitivity(short val);

    /**
     * Both buzzer timings are passed as Strings, so the caller supplies text, not numbers.
     */
    void writePenBuzzer(String timeGap, String penBuzzesTime);

    void writePenAutoOffTime(short time);

    void writeOfflinePauseOrContinue(boolean isPause);

    void writePenSaveOfflineData(boolean isSave);

    void writeDeleteOfflineData();

    void reqPenFlag();

    void writePenTime(long date);

    void writePenOffLineConfirm(boolean isOk);

    void writePenEnableLed(boolean isEnable);

    void writePenBeep(boolean isOpen);

    void writePenAutoOnMode(boolean isOn);

    void writeCustomerId(int modelId, int companyId);

    void reqPenTime();

    void reqPenYModem(boolean isGde);

    void reqPenMcuUpgrade();

    void reqPenMcuReply(String index);

    void reqPenBattery();

    void getPenPressure();

    void reqPenType();

    void reqCustomerId();

    void reqPenBreakpointOfflineList();

    void reqPenFirmware();

    void reqPenBeep();

    void reqPenAutoOnMode();

    void reqPenSensitivity();

    void reqPenEnableLed();

    void reqPenName();

    void reqPenDataType();

    void readPenMcuUniqueCode();

    void reqPenVersion();

    void reqPenMac();

    /**
     * This is the only req method here that takes an int parameter.
     */
    void reqPenMemoryIndex(int version);

    void reqPenOfflineStatus();

    void reqPenOfflineDataList();

    void writePenOffLineTransfer(boolean isTransfer);
}
