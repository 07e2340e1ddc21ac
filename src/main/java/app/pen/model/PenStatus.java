/*
 * Keeps one process-wide record of a connected pen's reported settings and device details as
 * public mutable fields. getInstance lazily creates the single instance using double-checked
 * locking over a volatile field. reset returns most of the fields to placeholder values. Nothing
 * here checks or synchronizes writes to the fields themselves.
 */
package app.pen.model;

import java.io.Serializable;

public class PenStatus implements Serializable {

    private static final String PEN_STATUS_LOCK = "PenStatus";

    static volatile PenStatus mInstance;

    private PenStatus() {
    }

    /**
     * The outer null check skips the lock once the instance exists; the inner check, made inside
     * the lock, stops two racing callers from both constructing one.
     */
    public static PenStatus getInstance() {
        if (mInstance == null) {
            synchronized (PEN_STATUS_LOCK) {
                if (mInstance == null) {
                    mInstance = new PenStatus();
                }
            }
        }
        return mInstance;
    }

    /**
     * Sets numbers to -1, strings to empty and flags to false. penRevision, penLedConfig,
     * usbStatus, statusFlag, subVersion, mcuFirmwareVersion and deviceInfoType keep their values.
     */
    public void reset() {
        penName = "";
        penMac = "";
        btFirmware = "";
        penTime = -1;
        penBattery = -1;
        penMemory = -1;
        penPowerOnMode = false;
        penBeep = false;
        penAutoOffTime = -1;
        penMcuVersion = "";
        penHardware = "";
        penCustomer = "";
        penSensitivity = -1;
        penTwentyPressure = -1;
        penThirdPressure = -1;
        penType = "";
        penDotType = -1;
        penDataType = -1;
        penEnableLed = false;
        penLedStatus = -1;
       penNote = "";
    }

    /**
     * String fields start as null and become empty only after reset, so readers may see either
     * value.
     */
    public String penName;

    public String penMac;

    public String btFirmware;

    public long penTime;

    public int penBattery = -1;

    public int penMemory;

    public boolean penPowerOnMode = false;

    public boolean penBeep = false;

    public int penAutoOffTime = -1;

    public String penMcuVersion;

    public String penHardware;
    public String penRevision;

    public String penCustomer;

    public int penTwentyPressure;
    public int penThirdPressure;

    public int penSensitivity = -1;

    public String penType;
    public int penDotType;
    public int penDataType;
    public int penLedConfig;

    public boolean penEnableLed = false;
    public int penLedStatus;

    public int usbStatus = -1;

    public String penNote = "";

    public int statusFlag;

    public String subVersion;

    public String mcuFirmwareVersion;

    public int deviceInfoType;

    /**
     * Prints only some of the fields; hardware, revision, LED status, note, statusFlag and the
     * version and device-info fields are left out.
     */
    @Override
    public String toString() {
        return "PenStatus{" +
                "mPenName='" + penName + '\'' +
                ", mPenMac='" + penMac + '\'' +
                ", mBtFirmware='" + btFirmware + '\'' +
                ", mPenTime=" + penTime +
                ", mPenBattery=" + penBattery +
                ", mPenMemory=" + penMemory +
                ", mPenPowerOnMode=" + penPowerOnMode +
                ", mPenBeep=" + penBeep +
                ", mPenAutoOffTime=" + penAutoOffTime +
                ", mPenMcuVersion='" + penMcuVersion + '\'' +
                ", mPenCustomer='" + penCustomer + '\'' +
                ", mPenSensitivity=" + penSensitivity +
                ", mPenTwentyPressure=" + penTwentyPressure +
                ", mPenThirdPressure=" + penThirdPressure +
                ", mPenType='" + penType + '\'' +
                ", mPenDotType=" + penDotType +
                ", mPenDataType=" + penDataType +
                ", mPenEnableLed=" + penEnableLed +
                ", mPenLedConfig=" + penLedConfig +
                ", mUsbStatus=" + usbStatus +
                '}';
    }
}
