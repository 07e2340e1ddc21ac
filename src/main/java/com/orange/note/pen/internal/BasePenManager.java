/*
 * Gives the pen drivers one base: default answers for what a pen cannot do (no sleep time, no
 * firmware check or update, an empty version), a listener list without null or duplicates, and
 * state the app sets and reads back. Five jobs (scan, connect, connect with listener, disconnect,
 * name) each have two methods that call each other. If a driver overrides neither method of a
 * pair, a call recurses until the stack overflows.
 */
package com.orange.note.pen.internal;

import android.app.Application;
import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;
import com.orange.note.common.remote.HomeService;
import com.orange.note.pen.BasePenDriver;
import com.orange.note.pen.PenDevice;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * What the pen drivers share: the app context, the dot listeners, the last battery level and the
 * pen's online/offline-submission state. The drivers name the same jobs differently (BBB: connect,
 * disconnect, startScan, getDeviceName, setSleepTime, checkFirmwareVersion, getOtaVersion; TQL:
 * connectPenNoCallback, disconnectAll, scanPens, getPenName): each job's names lead to one another,
 * and a driver overrides one of them.
 */
public abstract class BasePenManager implements PenDevice {

    protected final Context context;
    protected int battery;
    /**
     * Copy-on-write: a driver's loop works on a snapshot, so listeners may change while dots are
     * delivered.
     */
    protected final List<DotListener> dotListeners = new CopyOnWriteArrayList<>();
    protected boolean penOnline;
    protected int submissionStatus;
    /**
     * Set by rename and returned by getPenAlias; the base getPenName does not use it.
     */
    private String penAlias;

    public BasePenManager(Context context) {
        this.context = context;
    }

    @Override
    public abstract BasePenDriver.PenType getPenType();

    @Override
    public void addDotListener(DotListener listener) {
        // null and a listener already present are ignored, so adding one twice still delivers each
        // dot once.
        if (listener != null && !dotListeners.contains(listener)) {
            dotListeners.add(listener);
        }
    }

    @Override
    public void removeDotListener(DotListener listener) {
        dotListeners.remove(listener);
    }

    @Override
    public void setDotListener(DotListener listener) {
        // Clearing first makes listener the only one; a null listener leaves none.
        dotListeners.clear();
        addDotListener(listener);
    }

    /** Starts the driver's SDK (TQL) or binds its service (BBB). */
    public boolean initPenSdk(Application app) {
        // By default this reaches bindService, which answers true.
        return bindService(app);
    }

    public boolean bindService(Application context) {
        return true;
    }

    @Override
    public void startScan(Context context, ScanResultListener listener) {
        scanPens(context, listener);
    }

    public void scanPens(Context context, ScanResultListener listener) {
        startScan(context, listener);
    }

    @Override
    public void connect(Context context, String penMac, boolean autoConnect) {
        connectPenNoCallback(context, penMac, autoConnect);
    }

    public void connectPenNoCallback(Context context, String penMac, boolean autoConnect) {
        connect(context, penMac, autoConnect);
    }

    @Override
    public void connectWithListener(Context context, String penMac, boolean autoConnect, ConnectListener listener) {
        connectPen(context, penMac, autoConnect, listener);
    }

    public void connectPen(Context context, String penMac, boolean autoConnect, ConnectListener listener) {
        connectWithListener(context, penMac, autoConnect, listener);
    }

    @Override
    public void disconnect(Context context) {
        disconnectAll(context);
    }

    public void disconnectAll(Context context) {
        disconnect(context);
    }

    @Override
    public String getDeviceName() {
        return getPenName();
    }

    @Override
    public String getPenName() {
        return getDeviceName();
    }

    @Override
    public void rename(String name) {
        // Only stores the alias; no pen call is made here.
        setPenAlias(name);
    }

    public void setPenAlias(String alias) {
        this.penAlias = alias;
    }

    public String getPenAlias() {
        return penAlias;
    }

    @Override
    public int getBattery() {
        return battery;
    }

    @Override
    public boolean setAutoOffTime(Context context, short seconds) {
        // The short seconds widen to int; the default setSleepTime answers false.
        return setSleepTime(context, seconds);
    }

    /** Sets the pen's auto-off time in seconds; false when the pen can't take it. */
    public boolean setSleepTime(Context context, int sleepTime) {
        return false;
    }

    @Override
    public void checkOtaVersion(VersionCheckListener listener) {
        checkFirmwareVersion(listener);
    }

    public void checkFirmwareVersion(VersionCheckListener listener) {
        // Answers the listener at once with false, an empty string and a reason.
        listener.onVersionResult(false, "", "not supported by this pen");
    }

    @Override
    public String getFirmwareVersion() {
        // Three overridable steps: getFirmwareVersion, then getOtaVersion, then getPenVersion,
        // which gives an empty string by default.
        return getOtaVersion();
    }

    public String getOtaVersion() {
        return getPenVersion();
    }

    public String getPenVersion() {
        return "";
    }

    @Override
    public void startOta(Context context, Class<? extends DfuBaseService> serviceClass, OtaListener listener) {
        // Reports status 0 with a reason at once; no update starts.
        listener.onUpgradeStatus(0, "not supported by this pen");
    }

    public void startDfu(Context context, Class<? extends DfuBaseService> serviceClass, DfuProgressListener2 listener) {
    }

    /** The app saw the pen connect: the home module's stroke pipeline takes its dots. */
    @Override
    public void onConnected(Context context) {
        // Looks up the home service through ARouter on each call and hands it this driver.
        ARouter.getInstance().navigation(HomeService.class).syncPen(this);
    }

    public boolean setSampleRate(Context context, int sampleRate) {
        return false;
    }

    public void enableTransfer(Context context) {
    }

    /**
     * Only stores the values; getOfflineState and isPenOnline read them back.
     */
    public void setPenState(int submissionStatus, boolean isOnLine) {
        this.penOnline = isOnLine;
        this.submissionStatus = submissionStatus;
    }

    public int getOfflineState() {
        return submissionStatus;
    }

    public boolean isPenOnline() {
        return penOnline;
    }

    public boolean isSupported() {
        return true;
    }

    public boolean sendFile(String deviceAddress) {
        return false;
    }

    public void setStatusListener(PenStatusListener penStatusListener) {
    }
}
