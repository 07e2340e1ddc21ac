package com.orange.note.pen;

import android.content.Context;

import com.orange.note.pen.internal.ConnectListener;
import com.orange.note.pen.internal.DotListener;
import com.orange.note.pen.internal.OtaListener;
import com.orange.note.pen.internal.ScanResultListener;
import com.orange.note.pen.internal.VersionCheckListener;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * A pen driver as the app uses it (PenManager.currentPen): scan, connect, the pen's dots, its name,
 * battery, auto-off time and firmware.
 */
public interface PenDevice {

    BasePenDriver.PenType getPenType();

    void addDotListener(DotListener listener);

    void removeDotListener(DotListener listener);

    /** Makes the listener the only one. */
    void setDotListener(DotListener listener);

    void startScan(Context context, ScanResultListener listener);

    void stopScan(Context context);

    void connect(Context context, String penMac, boolean autoConnect);

    void connectWithListener(Context context, String penMac, boolean autoConnect, ConnectListener listener);

    void disconnect(Context context);

    boolean isConnected();

    /** The connected pen's MAC address. */
    String getConnectedDevice();

    String getDeviceName();

    String getPenName();

    void rename(String name);

    int getBattery();

    boolean setAutoOffTime(Context context, short seconds);

    void checkOtaVersion(VersionCheckListener listener);

    String getFirmwareVersion();

    void startOta(Context context, Class<? extends DfuBaseService> serviceClass, OtaListener listener);

    /** The app saw the pen connect (the GATT connected broadcast). */
    void onConnected(Context context);
}
