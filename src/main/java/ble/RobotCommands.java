package ble;

/**
 * Commands sent to the pen. Every method returns void, so replies, values and failures cannot come
 * back from the call and have to arrive some other way. setMtu and setAutoOffTime take a short,
 * and setSensitivity takes a byte, so callers narrow wider values before calling.
 */
public interface RobotCommands {
    void getPenInfo();

    void getPenTime();

    void setBeep(boolean enabled);

    void resetPen();

    void powerOff();

    void setPenName(String name);

    void setSensitivity(byte sensitivity);

    void startOffline();

    void stopOffline();

    void getBattery();

    void getMemory();

    void getMcuVersion();

    void getHardware();

    void setAutoOff(boolean enabled);

    void getCustomer();

    void setLed(boolean enabled);

    void setAutoOffTime(short time);

    void getNote();

    void getRevision();

    void setPowerOnMode(boolean enabled);

    void connect();

    void disconnect();

    void writeData(byte[] data);

    void startScan();

    void setMtu(short mtu);

    void requestData();

    void setTiming(int first, int second);

    void stopScan();

    void clearData();

    void setDotType(boolean enabled);

    void setPressure(boolean enabled);

    void setDataType(boolean enabled);

    void setTimestamp(long timestamp);

    void readSensor();

    void readStatus();

    void setSound(boolean enabled);

    void setBtName(String name);

    void startDfu();

    void pairWith(String address, String name);

    void sync();

    void setTimeout(int timeout);

    void abort();

    void setFlag(boolean enabled);

    void resync();

    void nop();
}
