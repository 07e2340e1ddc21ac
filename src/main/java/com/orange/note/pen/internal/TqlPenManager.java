package com.orange.note.pen.internal;

import android.annotation.SuppressLint;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.orange.note.pen.PenConstants.PenType;

import no.nordicsemi.android.dfu.DfuBaseService;

@SuppressLint("MissingPermission")
public class TqlPenManager extends BasePenManager implements g.n.a.p.j_2, g.n.a.k_2.j_2 {

    private g.n.a.k_2 penSdk;
    private String penName;
    private String penAlias;
    private boolean autoConnect;
    private ConnectListener connectListener;

    public TqlPenManager(Context context) {
        super(context);
    }

    private String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte aByte : bytes) {
            String res = Integer.toHexString(aByte & 0xFF);
            if (res.length() < 2) {
                res = "0" + res;
            }
            sb.append(res);
        }
        return sb.toString().toUpperCase();
    }

    private boolean isPenScanRecord(byte[] scanRecord) {
        String record = bytesToHex(scanRecord);
        if (record == null) {
            return false;
        }
        return record.contains("FF31323334");
    }

    @Override
    public boolean setSampleRate(Context context, int sampleRate) {
        penSdk.C1((short) sampleRate);
        return true;
    }

    @Override
    public void enableTransfer(Context context) {
        penSdk.o(true);
    }

    @Override
    public void P(String penName) {
        this.penName = penName;
        Intent intent = new Intent("RECEVICE_PEN_NAME");
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void connectPen(Context context, String penAddress,boolean automaticallyReconnect, final ConnectListener listener) {
        this.autoConnect = automaticallyReconnect;
        this.connectListener = listener;
        penSdk.U(penAddress);
    }

    /**
     * 不要回调
     *
     * @param penAddress
     */
    @Override
    public void connectPenNoCallback(Context context,String penAddress,boolean automaticallyReconnect) {
        this.autoConnect = automaticallyReconnect;
        this.connectListener = null;
        penSdk.U(penAddress);
    }

    @Override
    public void stopScan(Context context) {
        penSdk.g2();
    }

    @Override
    public String getPenName() {
        penSdk.B0();
        if ("SmartPen".equals(penName) || TextUtils.isEmpty(penName)) {
            penName = getConnectedDevice();
        }
        return penName;
    }

    @Override
    public void setPenState(int submissionStatus, boolean isOnLine) {
        this.penOnline = isOnLine;
        this.submissionStatus = submissionStatus;
    }

    @Override
    public int getOfflineState() {
        penSdk.D0();
        return submissionStatus;
    }

    @Override
    public String getConnectedDevice() {
        return penSdk.g0();
    }

    @Override
    public void disconnectAll(Context context) {
        penSdk.Y();
    }

    @Override
    public boolean isConnected() {
        return penSdk.T0();
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public void A(boolean value) {
    }

    @Override
    public boolean isPenOnline() {
        return penOnline;
    }

    @Override
    public void B(boolean value) {

    }

    @Override
    public void E(boolean value) {

    }

    @Override
    public void G(int value) {

    }

    @Override
    public void F(boolean value) {

    }

    @Override
    public void H(boolean value) {

    }

    @Override
    public void L(int value) {

    }

    @Override
    public void M(String value) {

    }

    @Override
    public void C(g.n.a.m.c_2 penPoint) {
        if (dotListeners.size() > 0) {
            for (DotListener listener : dotListeners) {
                TQLDotModel tqlDotModel = new TQLDotModel();
                tqlDotModel.counter=penPoint.a;
                tqlDotModel.sectionID=penPoint.b;
                tqlDotModel.ownerID=penPoint.c;
                tqlDotModel.bookID=penPoint.d;
                tqlDotModel.pageID=penPoint.e;
                tqlDotModel.timelong=penPoint.f;
                tqlDotModel.usTimelong=System.currentTimeMillis();
                tqlDotModel.x=penPoint.g_6;
                tqlDotModel.y=penPoint.h;
                tqlDotModel.fx=penPoint.i;
                tqlDotModel.fy=penPoint.j;
                tqlDotModel.force=penPoint.k;
                tqlDotModel.angle=penPoint.l;
                tqlDotModel.ab_x=penPoint.n;
                tqlDotModel.ab_y=penPoint.o;
                tqlDotModel.color=penPoint.p;
                tqlDotModel.sourcePointData=penPoint;
                switch (penPoint.m){
                    case PEN_UP:
                        tqlDotModel.type="PEN_UP";
                        tqlDotModel.penDotType = BaseDotModel.DotType2.PEN_UP;
                        break;
                    case PEN_DOWN:
                        tqlDotModel.type="PEN_DOWN";
                        tqlDotModel.penDotType = BaseDotModel.DotType2.PEN_DOWN;
                        break;
                    case PEN_MOVE:
                        tqlDotModel.type="PEN_MOVE";
                        tqlDotModel.penDotType = BaseDotModel.DotType2.PEN_MOVE;
                        break;
                    default:
                        break;
                }
                tqlDotModel.penType = PenType.TQL;
                listener.onBatchDot(tqlDotModel);
            }
        }
    }

    @Override
    public void r0(g.n.a.m.c_2 penPoint) {
        if (dotListeners.size() > 0) {
            for (DotListener listener : dotListeners) {
                TQLDotModel tqlDotModel = new TQLDotModel();
                tqlDotModel.counter=penPoint.a;
                tqlDotModel.sectionID=penPoint.b;
                tqlDotModel.ownerID=penPoint.c;
                tqlDotModel.bookID=penPoint.d;
                tqlDotModel.pageID=penPoint.e;
                tqlDotModel.timelong=penPoint.f;
                tqlDotModel.usTimelong=System.currentTimeMillis();
                tqlDotModel.x=penPoint.g_6;
                tqlDotModel.y=penPoint.h;
                tqlDotModel.fx=penPoint.i;
                tqlDotModel.fy=penPoint.j;
                tqlDotModel.force=penPoint.k;
                tqlDotModel.angle=penPoint.l;
                tqlDotModel.ab_x=penPoint.n;
                tqlDotModel.ab_y=penPoint.o;
                tqlDotModel.color=penPoint.p;
                tqlDotModel.sourcePointData=penPoint;
                switch (penPoint.m){
                    case PEN_UP:
                        tqlDotModel.type="PEN_UP";
                        tqlDotModel.penDotType = BaseDotModel.DotType2.PEN_UP;
                        break;
                    case PEN_DOWN:
                        tqlDotModel.type="PEN_DOWN";
                        tqlDotModel.penDotType = BaseDotModel.DotType2.PEN_DOWN;
                        break;
                    case PEN_MOVE:
                        tqlDotModel.type="PEN_MOVE";
                        tqlDotModel.penDotType = BaseDotModel.DotType2.PEN_MOVE;
                        break;
                    default:
                        break;
                }
                tqlDotModel.penType = PenType.TQL;
                listener.onRealTimeDot(tqlDotModel);
            }
        }
    }

    @Override
    public boolean sendFile(String deviceAddress) {
        penSdk.M1(deviceAddress);
        return true;
    }

    @Override
    public void setPenAlias(String alias) {
        this.penAlias = alias;
    }

    @Override
    public String getPenAlias() {
        return penAlias;
    }

    @Override
    public void I(boolean value) {

    }

    @Override
    public String getPenVersion() {
        return "";
    }

    @Override
    public void K(boolean value) {

    }

    @Override
    public void U(boolean value) {

    }

    @Override
    public void V(boolean value) {

    }

    @Override
    public void startDfu(Context context, Class<? extends DfuBaseService> serviceClass, DfuProgressListener2 listener) {

    }

    @Override
    public void W(boolean value) {

    }

    @Override
    public void f(long value) {

    }

    @Override
    public void d(boolean value) {

    }

    @Override
    public void e(boolean value) {

    }

    @Override
    public void O(int value) {

    }

    @Override
    public boolean initPenSdk(Application app) {
        penSdk = g.n.a.k_2.h(app);
        penSdk.v1(true);
        penSdk.W1(this);
        penSdk.p1(this);
        return true;
    }

    @Override
    public void c0(int value) {

    }

    @Override
    public void setStatusListener(PenStatusListener penStatusListener) {

    }

    @Override
    public void f0(boolean value) {

    }

    @Override
    public void h0(boolean value) {

    }

    @Override
    public void g(int value) {

    }

    @Override
    public void scanPens(Context context, final ScanResultListener listener) {
        penSdk.f(60 * 1000, new g.n.a.e_2.b_2() {
            @Override
            public void a(g.n.a.c_2 penMessage) {
                if (listener != null) {
                    listener.onScanError(penMessage.a());
                }
            }

            @Override
            public void b(BluetoothDevice device, int rssi, byte[] scanRecord) {
                if (listener != null) {
                    if (isPenScanRecord(scanRecord)) {
                        listener.onDeviceFound(new PenDevice(device.getAddress(), device.getName(), PenType.TQL), rssi);
                    }
                }
            }
        });
    }

    @Override
    public void onConnected() {
        if (connectListener != null) {
            connectListener.onConnected(penName, penSdk.g0(), PenType.TQL);
        }
        Intent intent = new Intent("PEN_ACTION_GATT_CONNECTED");
        intent.putExtra("penType", PenType.TQL.base);
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onDisconnected() {
        Intent intent = new Intent("PEN_ACTION_GATT_DISCONNECTED");
        intent.putExtra("penType", PenType.TQL.base);
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void a() {
        if (connectListener != null) {
            connectListener.onConnectFail();
        }
        if (autoConnect) {
            return;
        }
        Intent intent = new Intent("PEN_ACTION_GATT_CONNECT_FAIL");
        intent.putExtra("penType", PenType.TQL.base);
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void S(byte value) {

    }

    @Override
    public void N(g.n.a.c_2 penMessage) {
    }

    @Override
    public void T(String version, boolean isUpdate, String uuid) {

    }

    @Override
    public void o0(boolean isStart) {
        if (isStart) {
            Intent intent = new Intent("PEN_START_OFFLINE_DOWNLOAD");
            broadcastManager.sendBroadcast(intent);
        }
    }

    @Override
    public void a0(boolean isSuccess) {
        if (isSuccess) {
            penSdk.l();
            Intent intent = new Intent("PEN_FINISH_OFFLINE_DOWNLOAD");
            broadcastManager.sendBroadcast(intent);
        }
    }

    @Override
    public void j0(int first, int second) {

    }

    @Override
    public void c(String value) {

    }

    @Override
    public void i(String value) {

    }

    @Override
    public void Z(g.n.a.m.e_2 penStatus) {

    }

    @Override
    public void m0(g.n.a.m.d_2 elementCode, long value) {

    }

    @Override
    public void n(byte[] bytes) {

    }

    @Override
    public void n0(byte[] bytes) {

    }

    @Override
    public void d0(String text, long value) {

    }

    @Override
    public void h(int value) {

    }

    @Override
    public void l0(String value) {

    }

    @Override
    public void l(int value) {

    }

    @Override
    public void i0(boolean value) {

    }

    @Override
    public void j(boolean value) {

    }

    @Override
    public void k(boolean value) {

    }

    @Override
    public void o(int value) {

    }

    @Override
    public void p(boolean value) {

    }

    @Override
    public void r(int value) {

    }

    @Override
    public void s(boolean value) {

    }

    @Override
    public void t(int value) {

    }

    @Override
    public void v(boolean value) {

    }

    @Override
    public void x(boolean value) {

    }

    @Override
    public void y(int value) {

    }
}
