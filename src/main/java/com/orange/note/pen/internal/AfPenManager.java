package com.orange.note.pen.internal;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.afpensdk.pen.AFPenClientCtrl;
import com.afpensdk.structure.AFDot;
import com.afpensdk.structure.DotType;
import com.orange.note.pen.BasePenDriver.PenType;

/**
 * The AF pen's driver, over the AF SDK's pen link: connect, the pen's dots as AFDotModel (the SDK's
 * AFDot kept as sourcePointData, for the AF drawing canvas) and the GATT broadcasts the app listens to.
 */
public class AfPenManager extends BasePenManager implements AFPenClientCtrl.PenListener {

    private AFPenClientCtrl penSdk;
    private ConnectListener connectListener;

    public AfPenManager(Context context) {
        super(context);
    }

    @Override
    public PenType getPenType() {
        return PenType.AF;
    }

    @Override
    public boolean initPenSdk(Application app) {
        penSdk = AFPenClientCtrl.getInstance(app);
        penSdk.setListener(this);
        return true;
    }

    @Override
    public void connect(Context context, String penMac, boolean autoConnect) {
        connectListener = null;
        penSdk.connect(penMac);
    }

    @Override
    public void connectWithListener(Context context, String penMac, boolean autoConnect, ConnectListener listener) {
        connectListener = listener;
        penSdk.connect(penMac);
    }

    @Override
    public void disconnect(Context context) {
        penSdk.disconnect();
    }

    /** The AF SDK's link connects by address: there is no scan to start or stop. */
    @Override
    public void stopScan(Context context) {
    }

    @Override
    public void startScan(Context context, ScanResultListener listener) {
    }

    @Override
    public boolean isConnected() {
        return penSdk.isConnected();
    }

    @Override
    public String getConnectedDevice() {
        return penSdk.getConnectedDevice();
    }

    @Override
    public String getDeviceName() {
        return getConnectedDevice();
    }

    @Override
    public void onConnected(String address) {
        if (connectListener != null) {
            connectListener.onConnected(getDeviceName(), address, PenType.AF);
        }
        Intent intent = new Intent("PEN_ACTION_GATT_CONNECTED");
        intent.putExtra("penType", PenType.AF.code);
        context.sendBroadcast(intent);
    }

    @Override
    public void onDisconnected(String address) {
        Intent intent = new Intent("PEN_ACTION_GATT_DISCONNECTED");
        intent.putExtra("penType", PenType.AF.code);
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceiveDot(AFDot dot) {
        AFDotModel model = new AFDotModel();
        model.jx = dot.X;
        model.jy = dot.Y;
        model.usTimelong = System.currentTimeMillis();
        model.sourcePointData = dot;
        model.penType = PenType.AF;
        if (dot.type == DotType.PEN_ACTION_DOWN.getValue()) {
            model.penDotType = BaseDotModel.DotType2.PEN_DOWN;
        } else if (dot.type == DotType.PEN_ACTION_UP.getValue()) {
            model.penDotType = BaseDotModel.DotType2.PEN_UP;
        } else {
            model.penDotType = BaseDotModel.DotType2.PEN_MOVE;
        }
        for (DotListener listener : dotListeners) {
            listener.onRealTimeDot(model);
        }
    }
}
