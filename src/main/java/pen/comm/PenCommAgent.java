/*
 * Connects the app to a pen over Bluetooth LE GATT or USB and turns the bytes it sends into
 * stroke, command, offline and upgrade events, as a process-wide singleton. A BLE link goes
 * through scan, connect, service discovery and three chained notify-descriptor writes (command,
 * stroke, offline); the last write completing marks the link connected and sends the first
 * requests. Notifications are only queued on the BLE callback thread, and a background worker
 * drains them and routes each one by characteristic UUID. USB frames carry a type byte that
 * selects the same three handlers. Outgoing GATT writes go through writeQueue: one goes out at
 * once and the rest wait for a read callback. Many public methods just reset requesting and
 * forward one request to the PenCommand built in the constructor.
 */
package pen.comm;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import ble.CharacteristicChangeListener;
import ble.CharacteristicReadListener;
import ble.ProgramListener;
import ble.ConnectionCallback;
import ble.DescriptorListener;
import ble.GattEventListener;
import ble.RobotEventListener;
import app.datalog.DataWriter;
import app.datalog.PenCommand;
import app.datalog.PenCommandNotify;
import app.datalog.PenConfig;
import app.datalog.PenProcessor;
import file.FirmwareUpdater;
import app.hex.BtLogSaver;
import app.hex.FileUtil;
import app.hex.HexUtil;
import app.hex.Logger;
import app.hex.PenDataParser;
import app.hex.UsbController;
import app.pen.model.PenStatus;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

public class PenCommAgent
        implements CharacteristicReadListener, CharacteristicChangeListener, DescriptorListener {
    private static final String DATA_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/PNX/";
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int MODE_ZERO = 0;
    private static final String TAG = "PenCommAgent";
    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built agent.
     */
    private static volatile PenCommAgent instance;
    /**
     * Static flag that flushPendingPackets clears once it has sent and emptied the pending lists.
     */
    private static boolean flushing;

    /**
     * Upper-cased address of the current BLE pen, matching gattCache keys. onConnectSuccess sets
     * it; removeDevice, clearConnection, disconnectCurrent and the failure paths null it.
     */
    private String connectedMac;
    /**
     * Last BluetoothGatt that connect or connectQuick found in the cache or created; getGatt
     * returns it and disconnectCurrent drops it.
     */
    private BluetoothGatt gatt;
    /**
     * Per-address store of BluetoothGatt and BleGattCallback pairs, keyed by upper-case MAC;
     * connection checks and write lookups all go through it.
     */
    private GattCache gattCache;

    private FlushListener flushListener;

    private UpgradeListener upgradeListener;
    private DataListener dataListener;
    private CountListener countListener;

    private StatusListener statusListener;

    /**
     * Handler built with no Looper argument, so it runs on the thread that first called
     * getInstance. It carries the USB start-up messages 0, 1 and 2, the scan timeout, the connect
     * timeout and the delayed upload-done step.
     */
    private Handler handler;

    /**
     * Posted for the scan timeout; stopScan and every new scanDevices call remove it first, so
     * only the latest scan can time out.
     */
    private Runnable scanTimeout;

    private long lastTimestamp;
    private long pendingTime;
    private int pendingCount;
    private boolean pendingFlag;
    /**
     * Last packet given to sendRaw. sendPendingPacket treats a null value as "nothing sent yet"
     * and then sends the head packet just once.
     */
    private byte[] pendingPacket;
    private Application application;
    private Thread queueThread;
    /**
     * Receives a copy of every 10-byte packet through queuePacket while queueEnabled is true.
     */
    private DataWriter decodeThread;

    private RobotEventListener connectionListener;
    private UsbController usbHelper;
    private CommandWriter commandWriter;
    private PenProcessor encoder;
    private PenCommand commandSender;
    private PenCommandNotify offlineManager;

    /**
     * Only requestPenStatus sets this to true; most other request methods set it back to false
     * before sending.
     */
    private boolean requesting;
    /**
     * Reconnect attempts so far. Retries run while it is at most 3, so a failing link gets four
     * rescans (counts 0 to 3) before giving up; success and teardown reset it to 0.
     */
    private int reconnectCount;
    private int lastState;
    /**
     * -1 means no link. BLE links move it to connectedState (0) once the descriptor chain
     * finishes, and USB links move it to readyState (1); getConnectState exposes the raw value.
     */
    private int connectState;
    private int connectedState;
    private int readyState;
    private int counter;
    /**
     * progressCount counts 10-byte offline units received, and totalCount is the expected total
     * set by the app; splitOfflineData turns their ratio into a 1 to 100 progress value.
     */
    private int progressCount;
    private int totalCount;
    private int xyFormat;

    /**
     * Chooses in onReconnect between rescanning for the same address and tearing the link down at
     * once.
     */
    private boolean autoConnect;
    private boolean busy;
    /**
     * Set by startUpgrade. While true, an 0xf8 01 02 reply sends another reqPenYModem(false); the
     * terminal status replies and cancelUpgrade clear it.
     */
    private boolean ackPending;

    /**
     * Gates queuePacket. loadFile turns it off only while it reads the file and restores it
     * afterwards.
     */
    private boolean queueEnabled;
    /**
     * routeData sends packets to encoder.initWithPayload when true, and through sendRaw otherwise;
     * isPenBusy reports this value.
     */
    private boolean forceMode;
    /**
     * sendRaw uses parsePacket when true and parseLegacyPacket when false.
     */
    private boolean encodeEnabled;
    private boolean supportNewPen;

    private PenDataParser textBuffer;

    /**
     * Counts 0xf8 01 01 replies; each one also triggers reqPenYModem(true).
     */
    private int upgradeStep;
    /**
     * Counts single-byte 0x43 replies during offline saving and reports each new count through
     * countListener.
     */
    private int ymodemCount;
    private ConnectionCallback offlineListener;
    /**
     * True on API 18 and above. scanDevices then uses LeScanner; otherwise it falls back to
     * BluetoothAdapter.startLeScan.
     */
    private boolean bleSupported;

    /**
     * Records whether loadFile switched queueEnabled off, so it only turns it back on if it had
     * been on.
     */
    private boolean scanFlag;
    private BluetoothAdapter bluetoothAdapter;
    private LeScanner scanner;
    private LeScanner.PenScanCallback scanCallback;
    /**
     * Descriptor-write failures in a row. Up to four rescans are tried (values 0 to 3) before the
     * link is torn down; any successful write resets it.
     */
    private int serviceRetry;
    private ReconnectHelper reconnectHelper;
    /**
     * End-packet tally that flushPendingPackets keeps over the last three entries; it decides how
     * many times the final packet is sent.
     */
    private int packetCount;
    private int progress;
    private boolean workerEnabled;
    /**
     * Parallel lists: the flag at index i belongs to the packet at index i, so entries are removed
     * from both in step.
     */
    private List<byte[]> pendingPackets;
    private List<Boolean> pendingFlags;
    /**
     * Pending GATT writes. A null-payload marker stands for the write already in flight, so a
     * non-empty queue tells writeCharacteristic to wait.
     */
    private ConcurrentLinkedQueue<QueuedCommand> writeQueue;
    private SimpleDateFormat dateFormat;

    /**
     * Written from the BLE callback thread by onCharacteristicChanged and drained by queueThread,
     * so the callback returns at once.
     */
    private ConcurrentLinkedQueue<NotifyPacket> notifyQueue;

    private Runnable workerLoop;
    private UsbController.UsbListener usbListener;
    private BluetoothAdapter.LeScanCallback leScanCallback;
    private GattEventListener gattListener;

    /**
     * Order matters here: usbListener must exist before initUsb registers it, the handler before
     * PenCommand and PenCommandNotify receive it, and workerLoop before its thread starts.
     * gattListener reads reconnectHelper only when a callback fires, so it is fine that the helper
     * is built last.
     */
    private PenCommAgent(Application app) {
        this.queueEnabled = true;
        this.forceMode = false;
        this.encodeEnabled = true;
        this.supportNewPen = true;
        this.scanCallback = null;
        this.serviceRetry = 0;
        this.queueThread = null;
        this.decodeThread = null;

        this.lastTimestamp = 0L;
        this.notifyQueue = new ConcurrentLinkedQueue<NotifyPacket>();
        this.writeQueue = new ConcurrentLinkedQueue<QueuedCommand>();
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        this.requesting = false;
        this.xyFormat = 1;
        this.totalCount = 0;
        this.progressCount = 0;
        this.reconnectCount = 0;
        this.counter = 0;
        this.lastState = -1;
        this.connectState = -1;
        this.connectedState = 0;
        this.readyState = 1;
        this.autoConnect = true;
        this.textBuffer = new PenDataParser();
        // Messages come from scheduleInitSteps in the order 0, 1, 2: start the USB heartbeat, send
        // reqPenSensitivity through requestDeviceInfo, then send readPenMcuUniqueCode through
        // startUpload.
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case 0:
                        PenCommAgent.this.handleFlush();
                        break;
                    case 1:
                        PenCommAgent.this.requestDeviceInfo();
                        break;
                    case 2:
                        PenCommAgent.this.startUpload();
                        break;
                }
            }
        };
        // Callbacks from the USB link; a USB pen reports and is set up here rather than through
        // the GATT descriptor chain.
        this.usbListener = new UsbController.UsbListener() {
            @Override
            public void onConnected() {
                // A USB link records pen model 4 in the shared PenConfig before anyone is told, so
                // listeners that read penModel during onConnected already see it.
                PenConfig.setPenModel(4);
                if (PenCommAgent.this.connectionListener != null) {
                    PenCommAgent.this.connectionListener.onConnected();
                    PenCommAgent.this.connectionListener.onDeviceModel("PNX-Q01");
                }
                if (PenCommAgent.this.offlineListener != null) {
                    PenCommAgent.this.offlineListener.onConnected();
                }
                // USB links use readyState (1), unlike BLE links, which use connectedState (0);
                // then the three timed start-up messages are queued.
                PenCommAgent.this.connectState = PenCommAgent.this.readyState;
                PenCommAgent.this.scheduleInitSteps();
            }

            @Override
            public void onData(byte[] data) {
                Logger.error("PenCommAgent", "TTT  ====all====== " + HexUtil.bytesToSpacedHex(data));
                // A USB frame is [type][length][payload]. Frames under two bytes are dropped, and
                // so are frames whose declared length runs past the end. Bytes after the declared
                // payload are ignored: a 14-byte frame d1 0a ... yields a 10-byte payload and
                // drops the last 2 bytes.
                if (data == null || data.length < 2) {
                    return;
                }
                int commandType = data[0] & 0xFF;
                int dataLen = data[1] & 0xFF;
                if (dataLen > data.length - 2) {
                    return;
                }
                byte[] payload = new byte[dataLen];
                System.arraycopy(data, 2, payload, 0, dataLen);
                // Same routing as the BLE worker: 0xd1 goes to stroke decoding, 0xd0 to the
                // command handler and 0xd2 to offline and upgrade parsing. Any other type byte is
                // dropped.
                if (commandType == 0xd1) {
                    PenCommAgent.this.processCommandData(payload);
                } else if (commandType == 0xd0) {
                    PenCommAgent.this.offlineManager.onPenCommand(payload);
                } else if (commandType == 0xd2) {
                    PenCommAgent.this.splitOfflineData(payload);
                }
            }

            @Override
            public void onDisconnected() {
                PenCommAgent.this.connectionListener.onDisconnected();
                if (PenCommAgent.this.offlineListener != null) {
                    PenCommAgent.this.offlineListener.onDisconnected();
                }
                PenCommAgent.this.connectState = -1;
            }

            @Override
            public void onError(String msg) {
                // A USB error only marks the link as gone; no listener is notified.
                PenCommAgent.this.connectState = -1;
            }
        };
        this.workerEnabled = true;

        this.application = app;
        this.initUsb(app.getApplicationContext(), 3141, 28825);
        // Reads the API level once; scanDevices uses it to pick the scanning method.
        this.bleSupported = isSdkAtLeast18();

        // 实例化 GATT 缓存工具
        this.initCache();
        // Model 8 is the starting value for every new agent; a USB connection later replaces it
        // with 4.
        PenConfig.setPenModel(8);
        // Stops whichever scan is running (the legacy adapter scan only while Bluetooth is on) and
        // reports failure to scanCallback. Only the legacy branch of scanDevices stores that
        // field.
        this.scanTimeout = new Runnable() {
            @Override
            public void run() {
                if (PenCommAgent.this.scanner != null) {
                    PenCommAgent.this.scanner.stop();
                }
                if (PenCommAgent.this.bluetoothAdapter != null) {
                    if (PenCommAgent.this.bluetoothAdapter.isEnabled()) {
                        PenCommAgent.this.bluetoothAdapter.stopLeScan(PenCommAgent.this.leScanCallback);
                    }
                }
                if (PenCommAgent.this.scanCallback != null) {
                    PenCommAgent.this.scanCallback.onScanFailed(new PenMessage("扫描超时"));
                }
            }
        };
        // Legacy scan path: only devices whose advertising data passes HexUtil.hasFfMarker are
        // passed on.
        this.leScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice btDevice, int rssi, byte[] advertiseData) {
                if (PenCommAgent.this.scanCallback != null && HexUtil.hasFfMarker(advertiseData)) {
                    PenCommAgent.this.scanCallback.onDeviceFound(btDevice, rssi, advertiseData);
                }
            }
        };
        this.gattListener = new GattEventListener() {
            @Override
            public void onConnectSuccess(BluetoothGatt bluetoothGatt, int status, int newState) {
                // Each GATT outcome cancels the 15-second timeout task that connect posted.
                PenCommAgent.this.handler.removeCallbacks(PenCommAgent.this.reconnectHelper.timeoutTask);
                Logger.info(TAG, "BLEConnectListener onConnectSuccess status=" + status + ",newState:" + newState);
                // Upper-cased so the address matches gattCache keys and the descriptor chain can
                // look up the callback with it.
                PenCommAgent.this.connectedMac = bluetoothGatt.getDevice().getAddress().toUpperCase();
                try {
                    // Waits half a second on the callback thread before service discovery; the
                    // result comes back through onServicesDiscovered.
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                bluetoothGatt.discoverServices();
                // A completed connection resets the retry budget for the next drop.
                PenCommAgent.this.reconnectCount = 0;
            }

            @Override
            public void onDisconnected(BluetoothGatt bluetoothGatt, int errorCode, int status) {
                PenCommAgent.this.handler.removeCallbacks(PenCommAgent.this.reconnectHelper.timeoutTask);
                String deviceAddress = bluetoothGatt.getDevice().getAddress().toUpperCase();
                Logger.error(TAG, "BLEConnectListener onDisConnected mac=" + deviceAddress);
                PenCommAgent.this.removeDevice(deviceAddress);
                PenCommAgent.this.clearConnection();
                PenCommAgent.this.notifyQueue.clear();
                PenCommAgent.this.progressCount = 0;
                PenCommAgent.this.reconnectCount = 0;
                PenCommAgent.this.writeQueue.clear();
                PenCommAgent.this.connectState = -1;
                PenCommAgent.this.connectionListener.onDisconnected();
                if (PenCommAgent.this.offlineListener != null) {
                    PenCommAgent.this.offlineListener.onDisconnected();
                }
            }

            @Override
            public void onConnectFailure(BluetoothGatt bluetoothGatt, PenMessage bleException, int errorCode) {
                PenCommAgent.this.handler.removeCallbacks(PenCommAgent.this.reconnectHelper.timeoutTask);
                Logger.error(TAG,
                        "BLEConnectListener onConnectFailure status=" + errorCode + ",bleException:"
                                + bleException.getMessage());
                String targetMac = bluetoothGatt.getDevice().getAddress().toUpperCase();
                PenCommAgent.this.removeDevice(targetMac);
                PenCommAgent.this.connectionListener.onConnectFailed();
                PenCommAgent.this.connectionListener.onError(bleException);
                PenCommAgent.this.connectedMac = null;
                PenCommAgent.this.clearConnection();
                PenCommAgent.this.notifyQueue.clear();
                PenCommAgent.this.progressCount = 0;
                PenCommAgent.this.reconnectCount = 0;
                PenCommAgent.this.writeQueue.clear();
                PenCommAgent.this.connectState = -1;
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt bluetoothGatt, int status) {
                Logger.error(TAG, "BLEConnectListener onServicesDiscovered status=" + status);
                // Status 0 is GATT success. It starts the descriptor chain with the command
                // characteristic; onDescriptorWrite then moves it on to stroke and offline
                // notifications. Any other status drops the device and reports a failed
                // connection.
                if (status == 0) {
                    String deviceAddress = bluetoothGatt.getDevice().getAddress().toUpperCase();
                    PenCommAgent.this.enableCommandNotify(deviceAddress);
                    return;
                }
                String deviceAddress = bluetoothGatt.getDevice().getAddress().toUpperCase();
                PenCommAgent.this.removeDevice(deviceAddress);
                PenCommAgent.this.connectionListener.onConnectFailed();
                PenCommAgent.this.connectedMac = null;
                PenCommAgent.this.connectState = -1;
            }

            @Override
            public void onReconnect(BluetoothGatt bluetoothGatt, int errorCode) {
                PenCommAgent.this.handler.removeCallbacks(PenCommAgent.this.reconnectHelper.timeoutTask);
                if (bluetoothGatt != null) {
                    if (PenCommAgent.this.autoConnect) {
                        Logger.info(TAG, "onReConnect count=" + PenCommAgent.this.reconnectCount);
                        String deviceAddress = bluetoothGatt.getDevice().getAddress();
                        PenCommAgent.this.removeDevice(deviceAddress);
                        try {
                            Thread.sleep(500L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (PenCommAgent.this.reconnectCount <= 3) {
                            PenCommAgent.this.reconnect(deviceAddress);
                            PenCommAgent.this.reconnectCount++;
                        } else {
                            // These three codes add an error report; every other code only gets
                            // onConnectFailed.
                            if (errorCode == 8 || errorCode == 133 || errorCode == 62) {
                                PenCommAgent.this.connectionListener.onError(new PenMessage("连接失败"));
                            }
                            PenCommAgent.this.connectionListener.onConnectFailed();
                            PenCommAgent.this.connectedMac = null;
                            PenCommAgent.this.notifyQueue.clear();
                            PenCommAgent.this.writeQueue.clear();
                            PenCommAgent.this.progressCount = 0;
                            PenCommAgent.this.reconnectCount = 0;
                        }
                    } else {
                        String deviceAddress = bluetoothGatt.getDevice().getAddress().toUpperCase();
                        PenCommAgent.this.removeDevice(deviceAddress);
                        PenCommAgent.this.connectedMac = null;
                        PenCommAgent.this.clearConnection();
                        PenCommAgent.this.notifyQueue.clear();
                        PenCommAgent.this.progressCount = 0;
                        PenCommAgent.this.reconnectCount = 0;
                        PenCommAgent.this.writeQueue.clear();
                        PenCommAgent.this.connectState = -1;
                        PenCommAgent.this.connectionListener.onConnectFailed();
                    }
                }
            }
        };
        this.pendingPackets = new ArrayList<byte[]>();
        this.pendingFlags = new ArrayList<Boolean>();
        // Runs forever on queueThread. The outer loop catches any exception from a handler, so one
        // bad packet never stops the worker. When the queue is empty it sleeps 10 ms, except while
        // PenConfig.offlineSaveEnabled is set; then it polls again without pausing.
        this.workerLoop = new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        while (true) {
                            if (!PenCommAgent.this.notifyQueue.isEmpty()) {
                                NotifyPacket notifyPacket = PenCommAgent.this.notifyQueue.poll();
                                if (notifyPacket != null) {
                                    // Locks the polled packet object; the handlers below take the
                                    // agent's own lock as they need it.
                                    synchronized (notifyPacket) {
                                        UUID characteristicUuid = notifyPacket.uuid;
                                        byte[] value = notifyPacket.value;
                                        // The characteristic a value arrived on decides its
                                        // handler: stroke values are decoded as pen points,
                                        // command values go to PenCommandNotify, and offline
                                        // values go to splitOfflineData.
                                        if (characteristicUuid.equals(AppConfig.STROKE_UUID)) {
                                            PenCommAgent.this.processCommandData(value);
                                        } else if (characteristicUuid.equals(AppConfig.COMMAND_UUID)) {
                                            PenCommAgent.this.offlineManager.onPenCommand(value);
                                        } else if (characteristicUuid.equals(AppConfig.OFFLINE_UUID)) {
                                            PenCommAgent.this.splitOfflineData(value);
                                        }
                                    }
                                }
                            } else if (!PenConfig.offlineSaveEnabled) {
                                Thread.sleep(10L);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // Both background threads start here, so the agent is working as soon as getInstance
        // returns.
        if (this.queueThread == null) {
            this.queueThread = new Thread(this.workerLoop);
        }
        this.queueThread.start();
        this.decodeThread = new DataWriter();
        this.decodeThread.start();
        // PenCommand gets the USB helper and the handler, so commands can go over either transport
        // and post delayed work.
        this.commandSender = new PenCommand(this, this.usbHelper, this.handler);

        this.offlineManager = new PenCommandNotify(this, this.handler);
        // PenProcessor is a shared singleton tied to this agent; routeData and sendRaw feed it
        // every stroke packet.
        this.encoder = PenProcessor.getInstance(this);

        // 重连逻辑策略区
        this.reconnectHelper = new ReconnectHelper(this);
        this.upgradeStep = 0;
        this.ymodemCount = 0;
    }

    /**
     * Resets requesting and sends reqPenDataType.
     */
    private void clearTransfer() {
        this.requesting = false;
        this.commandSender.reqPenDataType();
    }

    private void setOfflineFlag(boolean flag) {
        this.commandSender.writePenOffLineConfirm(flag);
    }

    private void sendPageRequest(int sa, int sb) {
        this.commandSender.writeCustomerId(sa, sb);
    }

    private void sendStatusByte(byte dotType) {
        this.commandSender.writePenDotType(dotType);
    }

    private void sendPing() {
        this.commandSender.writePenPointPara();
    }

    /**
     * Decodes an 0xe1 debug unit whose second byte is 8. Bytes 3 onward, read as hex, become one
     * number; its low 10 bits are dropped, the next 16 bits are the index, and SD, SC, SB and SA
     * are the following bytes upward. Example: valA 0x010203040005 gives index 5, SD 4, SC 3, SB
     * 2, SA 1. Parse errors are logged and the unit is dropped.
     */
    private void parseDebugPacket(byte[] data) {
        String header = HexUtil.formatHeader(data);
        // A unit for which formatHeader returns nothing is logged and skipped before any parsing.
        if (header.equals("")) {
            Log.i("test", "----originText return----" + header);
            return;
        }
        try {
            if (data[0] == (byte) 0xe1 && data[1] == 8) {
                String hexStr = HexUtil.bytesToCompactHex(Arrays.copyOfRange(data, 3, data.length));
                // For a 10-byte unit this is 7 bytes, or 14 hex digits, which fits in a long; the
                // shift removes the lowest 10 bits.
                long valA = Long.parseLong(hexStr, 16) >> 10;
                long index = valA % 65536L;
                long p1 = valA / 65536L;
                long p2 = p1 / 256L;
                long p3 = p2 / 256L;
                // sa is the byte above SB.
                long sa = p3 / 256L % 256L;
                long sb = p3 % 256L;
                long sc = p2 % 256L;
                long sd = p1 % 256L;
                if (this.dataListener != null) {
                    this.dataListener.onDebugData("SA =" + sa + ", SB = " + sb + ", SC = " + sc + ", SD = " + sd + ", index = " + index, valA);
                }
            }
        } catch (Exception e) {
            Log.e("error", e.toString());
        }
    }

    /**
     * Offline units take the same path as live strokes but with the flag set to false: first the
     * decode queue, then the encoder.
     */
    private void dispatchPacket(byte[] packet) {
        queuePacket(packet, false);
        routeData(packet, false);
    }

    private void initCache() {
        this.gattCache = new GattCache();
    }

    private static boolean isSdkAtLeast18() {
        return Build.VERSION.SDK_INT >= 18;
    }

    private void initUsb(Context ctx, int vid, int pid) {
        this.usbHelper = UsbController.getInstance(ctx);
        this.usbHelper.setListener(this.usbListener);
    }

    /**
     * Synchronized with the other state-changing methods. It clears connectedMac even when mac is
     * null or empty, so it also works as a plain reset.
     */
    private synchronized void removeDevice(String mac) {
        if (mac != null && !mac.equals("")) {
            this.gattCache.remove(mac.toUpperCase());
        }
        this.connectedMac = null;
    }

    private void enableStrokeNotify(String mac) {
        Logger.debug(TAG, "setStrokeNotify ...");
        // Second link of the descriptor chain; 00002902 is the standard Client Characteristic
        // Configuration descriptor, written to turn on notifications for fff1.
        this.writeNotifyDescriptor(mac, "0000fff0-0000-1000-8000-00805f9b34fb",
                "0000fff1-0000-1000-8000-00805f9b34fb", "00002902-0000-1000-8000-00805f9b34fb");
    }

    /**
     * True when the first byte is 0xfc and byte 8 is zero; the packet must hold at least 9 bytes,
     * which every 10-byte unit does.
     */
    private boolean isEndPacket(byte[] packet) {
        return packet[0] == (byte) 0xfc && packet[8] == 0;
    }

    @Deprecated
    private void setXyDataFormat(int format) {
        Logger.debug(TAG, "------setXYDataFormat-----");
        this.xyFormat = format;
    }

    /**
     * Scans for up to 5 seconds and calls connect when a device with the same address turns up,
     * comparing case-insensitively. A failed scan is ignored here, so the retry just ends.
     */
    private void reconnect(final String mac) {
        Logger.info(TAG, "Bluetooth reConnect :" + mac);
        this.scanDevices(5000, new LeScanner.PenScanCallback() {
            @Override
            public void onDeviceFound(BluetoothDevice btDevice, int rssi, byte[] advertiseData) {
                if (mac.equalsIgnoreCase(btDevice.getAddress().toString())) {
                    PenCommAgent.this.connect(mac);
                }
            }

            @Override
            public void onScanFailed(PenMessage message) {
            }
        });
    }

    /**
     * Remembers the packet and flag as the last one sent, then decodes it with the current or the
     * legacy parser depending on encodeEnabled.
     */
    private void sendRaw(byte[] data, boolean fromDisk) {
        this.pendingPacket = data;
        this.pendingFlag = fromDisk;
        if (this.encodeEnabled) {
            this.encoder.parsePacket(data, fromDisk);
        } else {
            this.encoder.parseLegacyPacket(data, fromDisk);
        }
    }

    /**
     * Used instead of sendRaw while forceMode is on; pendingPacket is left unchanged.
     */
    private void sendDirect(byte[] data, boolean fromDisk) {
        this.encoder.initWithPayload(data, fromDisk);
    }

    /**
     * Handles data from the offline characteristic or a 0xd2 USB frame in one of three modes.
     * While offlineSaveEnabled is set, it reads firmware-upgrade replies. Otherwise it splits the
     * data into 10-byte units: a batch starting with 0xe1 is split without progress, and any other
     * batch also updates progress and calls flushListener after its last unit. Batches whose
     * length is not a multiple of 10 are dropped.
     */
    private void splitOfflineData(byte[] data) {
        byte marker = data[0];
        Logger.error(TAG,
                PenConfig.offlineSaveEnabled + "TTT 离线回调splitOfflineData =all====== " + HexUtil.bytesToSpacedHex(
                        data) + "," + (this.connectionListener != null) + ",length::" + data.length);
        if (PenConfig.offlineSaveEnabled) {
            if (this.connectionListener != null) {
                // Single-byte replies: 0x43 raises ymodemCount, 0x06 goes to
                // upgradeListener.onPacket, and 0x18 is only logged.
                if (data.length == 1) {
                    if (marker == 0x43) {
                        this.ymodemCount++;
                        this.countListener.onCountChanged(this.ymodemCount);
                        Logger.debug(TAG, this.ymodemCount + " 次数 离线回调splitOfflineData / 开始升级 YMODEM======= " + HexUtil.bytesToSpacedHex(data));
                    } else if (marker == 0x06) {
                        this.upgradeListener.onPacket((byte) 0x06);
                    } else if (marker == 0x18) {
                        Logger.debug(TAG, "进入18 升级失败 YMODEM======= " + HexUtil.bytesToSpacedHex(data));
                    }
                } else {
                    byte p1 = data[1];
                    byte p2 = data[2];
                    // Replies led by 0xf8 are matched on the next two bytes. (0,x) echoes x back
                    // as signed decimal text, so 0xff becomes "-1"; (1,1) starts
                    // reqPenYModem(true); (1,2) sends reqPenYModem(false) only while ackPending.
                    // (3,0), (1,10), (3,8) and (1,37) end the exchange and report statuses 0, 10,
                    // 8 and 55.
                    if (marker == (byte) 0xf8 && p1 == 0) {
                        this.commandSender.reqPenMcuReply("" + p2);
                    } else if (marker == (byte) 0xf8 && p1 == 1 && p2 == 1) {
                        this.upgradeStep++;
                        this.commandSender.reqPenYModem(true);
                    } else if (marker == (byte) 0xf8 && p1 == 1 && p2 == 2 && this.ackPending) {
                        this.commandSender.reqPenYModem(false);
                    } else if (marker == (byte) 0xf8 && p1 == 3 && p2 == 0) {
                        this.ackPending = false;
                        this.statusListener.onStatusChanged(0);
                    } else if (marker == (byte) 0xf8 && p1 == 1 && p2 == 10) {
                        this.ackPending = false;
                        this.statusListener.onStatusChanged(10);
                    } else if (marker == (byte) 0xf8 && p1 == 3 && p2 == 8) {
                        this.ackPending = false;
                        this.statusListener.onStatusChanged(8);
                    } else if (marker == (byte) 0xf8 && p1 == 1 && p2 == 37) {
                        this.ackPending = false;
                        this.statusListener.onStatusChanged(55);
                    }
                }
            }
        } else if (data[0] == (byte) 0xe1) {
            int length = data.length;
            if (length % 10 != 0) {
                return;
            }
            for (int i = 0; i < length / 10; i++) {
                byte[] unit = new byte[10];
                System.arraycopy(data, i * 10, unit, 0, 10);
                // Each unit is handled under the agent's lock, the same one processCommandData
                // holds, so offline and live packets never interleave in the encoder.
                synchronized (this) {
                    if (unit[0] == (byte) 0xe1) {
                        parseDebugPacket(unit);
                    } else {
                        dispatchPacket(unit);
                    }
                }
            }
        } else {
            try {
                int length = data.length;
                if (length % 10 != 0) {
                    return;
                }
                if (this.connectionListener != null) {
                    // Progress is the percentage of totalCount received. Example: with totalCount
                    // 200, a 40-byte batch adds 4 units, and 4/200 gives 2. Values that round to 0
                    // are raised to 1, and values over 100 are not reported. Nothing is reported
                    // while totalCount is 0.
                    if (this.totalCount > 0) {
                        this.progressCount += length / 10;
                        float ratio = this.progressCount / (float) this.totalCount;
                        this.progress = (int) (ratio * 100.0f);
                        if (this.progress <= 0) {
                            this.progress = 1;
                        }
                        if (this.progress <= 100) {
                            this.connectionListener.onProgress(this.progress);
                        }
                    }
                }
                for (int i = 0; i < length / 10; i++) {
                    byte[] unit = new byte[10];
                    System.arraycopy(data, i * 10, unit, 0, 10);
                    synchronized (this) {
                        if (unit[0] == (byte) 0xe1) {
                            parseDebugPacket(unit);
                        } else {
                            dispatchPacket(unit);
                        }
                    }
                }
                // Called once per batch after all its units are routed, not once per unit.
                this.flushListener.onFlush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Synchronized so that stroke data from the worker thread and from USB is decoded one batch at
     * a time. Only whole multiples of 10 bytes are used: 20 bytes give two packets, while 25 bytes
     * are dropped entirely. Each packet is queued and then routed with the flag set to true.
     */
    private synchronized void processCommandData(byte[] data) {
        int dataLen = data.length;
        try {
            if (dataLen % 10 == 0) {
                for (int i = 0; i < dataLen / 10; i++) {
                    byte[] packet = new byte[10];
                    System.arraycopy(data, i * 10, packet, 0, 10);
                    this.queuePacket(packet, true);
                    this.routeData(packet, true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses one line of space-separated hex bytes, such as "fc 00 ...", keeping the low 8 bits of
     * each value. A bad token, including an empty one from a double space, throws
     * NumberFormatException to loadFile. Lines whose byte count is not a multiple of 10 are
     * skipped. Packets are routed with the flag false, and queuePacket is not called.
     */
    private void sendHexString(String hexStr) {
        String[] parts = hexStr.split(" ");
        int len = parts.length;
        int[] ints = new int[len];
        byte[] data = new byte[len];
        for (int i = 0; i < len; i++) {
            ints[i] = Integer.parseInt(parts[i], 16);
            data[i] = (byte) ints[i];
        }
        if (len % 10 == 0) {
            for (int i = 0; i < len / 10; i++) {
                byte[] packet = new byte[10];
                System.arraycopy(data, i * 10, packet, 0, 10);
                try {
                    this.routeData(packet, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * USB start-up step 0: starts the PenCommand heartbeat.
     */
    private void handleFlush() {
        this.commandSender.startUsbHeartBeat();
    }

    /**
     * The only point where forceMode chooses between the direct payload path and sendRaw.
     */
    private void routeData(byte[] payload, boolean fromDisk) {
        if (forceMode) {
            this.sendDirect(payload, fromDisk);
        } else {
            this.sendRaw(payload, fromDisk);
        }
    }

    /**
     * The first caller's Application is kept; later calls return the same agent and ignore their
     * argument. The lock is the TAG string constant. FileUtil.context is set only after the
     * constructor has started the worker threads.
     */
    public static PenCommAgent getInstance(Application application) {
        if (instance == null) {
            synchronized (TAG) {
                if (instance == null) {
                    instance = new PenCommAgent(application);
                    FileUtil.context = application.getApplicationContext();
                }
            }
        }
        return instance;
    }

    /**
     * Runs on its own thread so the two 100 ms pauses never block the handler's thread; the
     * handler still handles messages 0, 1 and 2 in that order.
     */
    private void scheduleInitSteps() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    PenCommAgent.this.handler.sendEmptyMessage(0);
                    Thread.sleep(100L);
                    PenCommAgent.this.handler.sendEmptyMessage(1);
                    Thread.sleep(100L);
                    PenCommAgent.this.handler.sendEmptyMessage(2);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Acts only when exactly five packets are waiting, and then hands the oldest one, with its
     * flag, to sendPendingPacket.
     */
    private void tryFlushPending() {
        if (this.pendingPackets.size() == 5) {
            this.sendPendingPacket(this.pendingPackets.get(0), this.pendingFlags.get(0));
        }
    }

    /**
     * Expects packet to be the head of pendingPackets. If the head is an end packet, it checks the
     * next two: three end packets in a row are sent once each and removed, one following end
     * packet is sent twice, and none makes the head go out three times. A lone non-end head has
     * byte 8 zeroed and is sent three times. Before any send (pendingPacket null) the head is sent
     * once.
     */
    private void sendPendingPacket(byte[] packet, boolean fromDisk) {
        if (this.pendingPacket != null) {
            if (isEndPacket(packet)) {
                if (this.pendingPackets.size() >= 3) {
                    byte[] pkt1 = this.pendingPackets.get(1);
                    byte[] pkt2 = this.pendingPackets.get(2);
                    if (isEndPacket(pkt1) && isEndPacket(pkt2)) {
                        this.sendRaw(packet, fromDisk);
                        this.sendRaw(pkt1, fromDisk);
                        this.sendRaw(pkt2, fromDisk);
                        this.pendingPackets.remove(0);
                        this.pendingPackets.remove(0);
                        this.pendingPackets.remove(0);
                        this.pendingFlags.remove(0);
                        this.pendingFlags.remove(0);
                        this.pendingFlags.remove(0);
                    } else if (isEndPacket(pkt1) && !isEndPacket(pkt2)) {
                        this.sendRaw(packet, fromDisk);
                        this.sendRaw(pkt1, fromDisk);
                        this.sendRaw(pkt1, fromDisk);
                        this.pendingPackets.remove(0);
                        this.pendingPackets.remove(0);
                        this.pendingFlags.remove(0);
                        this.pendingFlags.remove(0);
                    } else if (!isEndPacket(pkt1)) {
                        this.sendRaw(packet, fromDisk);
                        this.sendRaw(packet, fromDisk);
                        this.sendRaw(packet, fromDisk);
                        this.pendingPackets.remove(0);
                        this.pendingFlags.remove(0);
                    }
                } else if (this.pendingPackets.size() == 2) {
                    this.sendRaw(packet, fromDisk);
                    this.pendingPackets.remove(0);
                } else if (this.pendingPackets.size() == 1) {
                    this.sendRaw(packet, fromDisk);
                    this.sendRaw(packet, fromDisk);
                    this.sendRaw(packet, fromDisk);
                    this.pendingPackets.remove(0);
                }
            } else {
                if (this.pendingPackets.size() == 1) {
                    packet[8] = 0;
                    this.sendRaw(packet, fromDisk);
                    this.sendRaw(packet, fromDisk);
                }
                this.sendRaw(packet, fromDisk);
                this.pendingPackets.remove(0);
                this.pendingFlags.remove(0);
            }
        } else {
            this.sendRaw(packet, fromDisk);
            this.pendingPackets.remove(0);
            this.pendingFlags.remove(0);
        }
    }

    /**
     * Sends every waiting packet, using its distance from the end. Entries four or more from the
     * end reset packetCount and are sent once. The third-last counts if it is an end packet, and
     * the second-last counts only when the count is already 1. The last packet goes out once at
     * count 3, twice at count 2, and otherwise three times with byte 8 zeroed. Example: three
     * trailing end packets raise the count to 3.
     */
    private synchronized void flushPendingPackets() {
        for (int i = 0; i < this.pendingPackets.size(); i++) {
            byte[] pkt = this.pendingPackets.get(i);
            boolean flag = this.pendingFlags.get(i);
            // With fewer than four entries the default case never runs, so packetCount carries
            // over from the previous flush.
            switch (this.pendingPackets.size() - i) {
                case 1:
                    if (isEndPacket(pkt)) {
                        this.packetCount++;
                    }
                    if (this.packetCount == 3) {
                        this.sendRaw(pkt, flag);
                    } else if (this.packetCount == 2) {
                        this.sendRaw(pkt, flag);
                        this.sendRaw(pkt, flag);
                    } else {
                        pkt[8] = 0;
                        this.sendRaw(pkt, flag);
                        this.sendRaw(pkt, flag);
                        this.sendRaw(pkt, flag);
                    }
                    break;
                case 2:
                    if (this.packetCount == 1 && isEndPacket(pkt)) {
                        this.packetCount++;
                    }
                    this.sendRaw(pkt, flag);
                    break;
                case 3:
                    if (isEndPacket(pkt)) {
                        this.packetCount++;
                    }
                    this.sendRaw(pkt, flag);
                    break;
                default:
                    this.packetCount = 0;
                    this.sendRaw(pkt, flag);
                    break;
            }
        }
        this.flushing = false;
        this.pendingPackets.clear();
        this.pendingFlags.clear();
    }

    /**
     * First link of the descriptor chain, started from onServicesDiscovered; when its write
     * completes, onDescriptorWrite moves on to the stroke characteristic.
     */
    private void enableCommandNotify(String mac) {
        Logger.debug(TAG, "setCommandNotify ...");
        this.writeNotifyDescriptor(mac, "0000f100-0000-1000-8000-00805f9b34fb",
                "0000f101-0000-1000-8000-00805f9b34fb", "00002902-0000-1000-8000-00805f9b34fb");
    }

    private void pauseUpload() {
        this.requesting = false;
        this.commandSender.reqCustomerId();
    }

    /**
     * Last link of the chain; when this write completes, onDescriptorWrite marks the BLE link
     * connected.
     */
    private void enableOfflineNotify(String mac) {
        Logger.debug(TAG, "setOfflineNotify ...");
        this.writeNotifyDescriptor(mac, "0000f200-0000-1000-8000-00805f9b34fb",
                "0000f202-0000-1000-8000-00805f9b34fb", "00002902-0000-1000-8000-00805f9b34fb");
    }

    /**
     * Also USB start-up step 2. Sends readPenMcuUniqueCode.
     */
    public void startUpload() {
        this.requesting = false;
        this.commandSender.readPenMcuUniqueCode();
    }

    /**
     * Sets the denominator for offline progress; while it is 0, splitOfflineData reports no
     * progress.
     */
    public void setTotalCount(int count) {
        this.totalCount = count;
    }

    /**
     * Sends reqPenName.
     */
    public void stopUpload() {
        this.requesting = false;
        this.commandSender.reqPenName();
    }

    public void setSensorEnabled(Boolean enabled) {
        this.commandSender.writePenAutoOnMode(enabled);
    }

    /**
     * Sends reqPenOfflineDataList.
     */
    public void checkOfflineCount() {
        Logger.debug(TAG, "Check Pen Offline data Count...");
        this.requesting = false;
        this.commandSender.reqPenOfflineDataList();
    }

    public void setSampleRate(short rate) {
        this.commandSender.writeSampleRate(rate);
    }

    /**
     * Sends reqPenBattery.
     */
    public void requestOfflineInfo() {
        this.requesting = false;
        this.commandSender.reqPenBattery();
    }

    public void setCompressEnabled(Boolean enabled) {
        this.commandSender.writePenBeep(enabled);
    }

    /**
     * Sends getPenPressure.
     */
    public void queryOfflineCount() {
        Logger.debug(TAG, "Check Pen Offline data Count...");
        this.requesting = false;
        this.commandSender.getPenPressure();
    }

    public void setDeviceCode(String code1, String code2) {
        this.commandSender.writePenBuzzer(code1, code2);
    }

    public void requestPenInfo() {
        this.requesting = false;
        this.commandSender.reqPenTime();
    }

    /**
     * Also USB start-up step 1. Sends reqPenSensitivity.
     */
    public void requestDeviceInfo() {
        this.requesting = false;
        this.commandSender.reqPenSensitivity();
    }

    public PenStatus getOfflineStore() {
        return this.offlineManager.getPenData();
    }

    public void setDebugMode(Boolean enabled) {
        this.commandSender.writePenEnableLed(enabled);
    }

    public void requestPenTime() {
        this.requesting = false;
        this.commandSender.reqPenType();
    }

    /**
     * Sends writePenFactoryReset. Only for pen model 3 does it also send writeDeleteOfflineData,
     * 200 ms later on the handler.
     */
    public void finishUpload() {
        this.commandSender.writePenFactoryReset();
        if (PenConfig.penModel == 3) {
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    PenCommAgent.this.onOfflineUploadDone();
                }
            }, 200L);
        }
    }

    /**
     * Sends reqPenVersion.
     */
    public void requestBattery() {
        this.requesting = false;
        this.commandSender.reqPenVersion();
    }

    public void setPenMode(int mode) {
        this.commandSender.reqPenMemoryIndex(mode);
    }

    public int getProgressCount() {
        return this.progressCount;
    }

    /**
     * Forwards the bytes through writePenMac.
     */
    public void sendCommand(byte[] data) {
        this.requesting = false;
        this.commandSender.writePenMac(data);
    }

    public boolean isAutoConnect() {
        return this.autoConnect;
    }

    /**
     * Forwards the string through writePenName.
     */
    public void sendFile(String fileContent) {
        this.requesting = false;
        this.commandSender.writePenName(fileContent);
    }

    public RobotEventListener getConnectionListener() {
        return this.connectionListener;
    }

    public ReconnectHelper getReconnectHelper() {
        return this.reconnectHelper;
    }

    /**
     * seconds is counted from the base date used by syncRtcTime.
     */
    public void sendRtcTime(long seconds) {
        this.requesting = false;
        this.commandSender.writePenTime(seconds);
    }

    /**
     * Returns 30001 without a Bluetooth adapter and 30002 without the BLE feature. Otherwise it
     * returns 0 even while Bluetooth is off, after asking the system to turn it on.
     */
    public int checkBleState() {
        if (this.hasBluetoothAdapter()) {
            if (!this.hasBleFeature()) {
                Logger.debug(TAG, "No Suppert BLE");
                return 30002;
            }
            if (!this.isBluetoothEnabled()) {
                this.requestEnableBluetooth(this.application.getApplicationContext());
            }
            return 0;
        } else {
            Logger.debug(TAG, "No Suppert Bluetooth");
            return 30001;
        }
    }

    public void setSensorGain(short gain) {
        this.commandSender.writePenSensitivity(gain);
    }

    public void setProgressCount(int count) {
        this.progressCount = count;
    }

    public void setAutoConnect(boolean flag) {
        this.autoConnect = flag;
    }

    /**
     * Clears every cached link, not just the current one, and forgets the current address.
     */
    public void clearConnection() {
        this.gattCache.clear();
        this.connectedMac = null;
    }

    public boolean isBluetoothEnabled() {
        return this.hasBluetoothAdapter() && BluetoothAdapter.getDefaultAdapter().isEnabled();
    }

    public void setStatusListener(StatusListener listener) {
        this.statusListener = listener;
    }

    /**
     * Checks the cache with connectedMac, which is null whenever no BLE link is active.
     */
    public boolean isConnected() {
        return this.gattCache.isConnected(this.connectedMac);
    }

    private void resetFlags() {
    }

    /**
     * Each early exit reports onConnectFailed and returns false. It then pauses 500 ms on the
     * caller's thread and drops the previous device. A cached GATT reconnects if idle; if the
     * cache says it is connected, it is dropped and rescanned after 1 s. Otherwise BleConnector
     * opens a new GATT and the new callback is cached. Either way the 15-second timeout task is
     * posted, and the GATT callbacks cancel it.
     */
    public boolean connect(String deviceAddress) {
        Logger.info(TAG, "Bluetooth start connect :" + deviceAddress);
        this.stopScan();
        if (!this.isBluetoothEnabled()) {
            this.connectionListener.onConnectFailed();
            Logger.error(TAG, "Bluetooth is not enable");
            return false;
        }
        if (TextUtils.isEmpty(deviceAddress)) {
            Logger.error(TAG, "Bluetooth connect mac is null");
            this.connectionListener.onConnectFailed();
            return false;
        }
        if (this.isDeviceConnected(deviceAddress)) {
            Logger.error(TAG, "Current mac is connected");
            this.connectionListener.onConnectFailed();
            return false;
        }
        try {
            Thread.sleep(500L);
            if (this.connectedMac != null && !this.connectedMac.equals("")) {
                this.removeDevice(this.connectedMac);
            }
            String normalizedMac = deviceAddress.toUpperCase();
            // A cached callback keeps its earlier read and change listeners; only a callback
            // created here has them set below.
            BleGattCallback gattCallback = this.gattCache.getCallback(normalizedMac);
            if (gattCallback == null) {
                gattCallback = new BleGattCallback();
            }
            gattCallback.setGattListener(this.gattListener);
            BluetoothGatt gatt = this.gattCache.getGatt(normalizedMac);
            this.gatt = gatt;
            if (gatt != null) {
                // The cache can hold a live GATT object for an address it reports as disconnected;
                // gatt.connect() reuses that object instead of opening a new one.
                boolean alreadyConnected = this.gattCache.isConnected(normalizedMac);
                Logger.debug(TAG, "Bluetooth connect bluetoothGatt == null ， ble isConnected-->" + alreadyConnected);
                if (!alreadyConnected) {
                    gatt.connect();
                } else {
                    this.removeDevice(normalizedMac);
                    Thread.sleep(1000L);
                    // Shares the reconnectCount budget with onReconnect, so attempts from both
                    // paths count toward the same limit of four.
                    if (this.reconnectCount <= 3) {
                        this.reconnect(normalizedMac);
                        this.reconnectCount++;
                    }
                }
            } else {
                Logger.debug(TAG, "Bluetooth connect bluetoothGatt == null, mac=" + normalizedMac);
                gatt = new BleConnector().connect(this.application.getApplicationContext(), normalizedMac, gattCallback);
                this.gatt = gatt;
                if (gatt == null) {
                    this.connectionListener.onDisconnected();
                    Logger.debug(TAG, "Bluetooth connect failed 1, bluetoothGatt is null");
                    return false;
                }
                gattCallback.setReadListener(this);
                gattCallback.setChangeListener(this);
                this.gattCache.put(normalizedMac, gatt, gattCallback);
            }
            // The timeout is posted even when a rescan was started instead of a connection;
            // reconnectHelper decides what a timeout means.
            this.handler.postDelayed(this.reconnectHelper.timeoutTask, 15000L);
            return true;
        } catch (Exception e) {
            Logger.error(TAG, "Bluetooth connect error1----" + e.toString());
            this.connectionListener.onDisconnected();
            this.handler.postDelayed(this.reconnectHelper.timeoutTask, 15000L);
            return false;
        }
    }

    public boolean isDeviceConnected(String mac) {
        return this.gattCache.isConnected(mac);
    }

    public void setCountListener(CountListener countListener) {
        this.countListener = countListener;
    }

    /**
     * Same as connect but without the 500 ms pause and without a rescan when the cache already
     * reports the address connected. It also notifies offlineListener on failure.
     */
    public boolean connectQuick(String deviceAddress) {
        Logger.info(TAG, "Bluetooth start connect :" + deviceAddress);
        this.stopScan();
        if (!this.isBluetoothEnabled()) {
            this.connectionListener.onConnectFailed();
            Logger.error(TAG, "Bluetooth is not enable");
            return false;
        }
        if (TextUtils.isEmpty(deviceAddress)) {
            Logger.error(TAG, "Bluetooth connect mac is null");
            this.connectionListener.onConnectFailed();
            return false;
        }
        if (this.isDeviceConnected(deviceAddress)) {
            Logger.error(TAG, "Current mac is connected");
            this.connectionListener.onConnectFailed();
            return false;
        }
        try {
            if (this.connectedMac != null && !this.connectedMac.equals("")) {
                this.removeDevice(this.connectedMac);
            }
            String normalizedMac = deviceAddress.toUpperCase();
            BleGattCallback gattCallback = this.gattCache.getCallback(normalizedMac);
            if (gattCallback == null) {
                gattCallback = new BleGattCallback();
            }
            gattCallback.setGattListener(this.gattListener);
            BluetoothGatt gatt = this.gattCache.getGatt(normalizedMac);
            this.gatt = gatt;
            if (gatt != null) {
                boolean alreadyConnected = this.gattCache.isConnected(normalizedMac);
                Logger.debug(TAG, "Bluetooth connect bluetoothGatt == null ， ble isConnected-->" + alreadyConnected);
                if (!alreadyConnected) {
                    gatt.connect();
                }
            } else {
                // 当前没有gatt 那么新建 返回
                Logger.debug(TAG, "Bluetooth connect bluetoothGatt == null, mac=" + normalizedMac);
                gatt = new BleConnector().connect(this.application.getApplicationContext(), normalizedMac, gattCallback);
                this.gatt = gatt;
                if (gatt == null) {
                    this.connectionListener.onDisconnected();
                    if (this.offlineListener != null) {
                        this.offlineListener.onDisconnected();
                    }
                    Logger.debug(TAG, "Bluetooth connect failed 1, bluetoothGatt is null");
                    return false;
                }
                gattCallback.setReadListener(this);
                gattCallback.setChangeListener(this);
                this.gattCache.put(normalizedMac, gatt, gattCallback);
            }
            this.handler.postDelayed(this.reconnectHelper.timeoutTask, 15000L);
            return true;
        } catch (Exception e) {
            Logger.error(TAG, "Bluetooth connect error1----" + e.toString());
            this.connectionListener.onDisconnected();
            if (this.offlineListener != null) {
                this.offlineListener.onDisconnected();
            }
            this.handler.postDelayed(this.reconnectHelper.timeoutTask, 15000L);
            return false;
        }
    }

    public void setLogEnabled(boolean enabled) {
        Logger.setEnabled(enabled);
    }

    /**
     * Uses the same vendor and product ids as the constructor.
     */
    public void initUsbDefault() {
        this.initUsbDevice(3141, 28825);
    }

    public boolean hasBleFeature() {
        return this.application.getPackageManager().hasSystemFeature("android.hardware.bluetooth_le");
    }

    /**
     * Hands the listener to the command handler, the encoder and the reconnect helper as well.
     * connect and the GATT callbacks call connectionListener directly, so it must be set before a
     * link is started.
     */
    public void setConnectionListener(RobotEventListener listener) {
        this.connectionListener = listener;
        this.offlineManager.setCallback(listener);
        this.encoder.setCallback(this.connectionListener);
        this.reconnectHelper.setListener(this.connectionListener);
    }

    /**
     * Looks up an attached USB device by vendor and product id and opens it through UsbController;
     * if the helper or the device is missing, it only logs.
     */
    public void initUsbDevice(int vid, int pid) {
        if (this.usbHelper != null) {
            UsbDevice usbDevice = this.usbHelper.findDevice(vid, pid);
            if (usbDevice != null) {
                Logger.log("initUsbSDK: usbDevice != null");
                this.usbHelper.handleDevice(usbDevice);
            } else {
                Logger.log("initUsbSDK: usbDevice == null");
            }
        }
    }

    public boolean hasBluetoothAdapter() {
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    /**
     * Writes the global AppConfig value, so it affects every user of PACKET_SIZE, not only this
     * agent.
     */
    public void setPacketSize(int size) {
        AppConfig.PACKET_SIZE = size;
    }

    /**
     * Disconnects the current BLE pen, if any, and always closes USB.
     */
    public synchronized void disconnectAll() {
        if (this.connectedMac != null && !this.connectedMac.equals("")) {
            this.gattCache.disconnect(this.connectedMac.toUpperCase());
        }
        this.usbHelper.close();
    }

    /**
     * Closes USB only when a non-empty address is given, together with that BLE disconnect.
     */
    public synchronized void disconnectDevice(String mac) {
        if (mac != null && !mac.equals("")) {
            this.gattCache.disconnect(mac.toUpperCase());
            this.usbHelper.close();
        }
    }

    /**
     * Runs on the BLE callback thread and only queues the value array as returned, tagged with its
     * UUID; all parsing happens on queueThread.
     */
    @Override
    public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
        UUID uuid = characteristic.getUuid();
        byte[] value = characteristic.getValue();
        NotifyPacket packet = new NotifyPacket();
        packet.uuid = uuid;
        packet.value = value;
        this.notifyQueue.add(packet);
    }

    public void requestEnableBluetooth(Context context) {
        Intent intent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
        intent.addFlags(268435456);
        context.startActivity(intent);
    }

    /**
     * queueEnabled is off only while FileUtil.readLines runs and is restored after it returns or
     * throws IOException. Blank lines are skipped, and a line with bad hex is logged while the
     * rest are still replayed through sendHexString.
     */
    public synchronized void loadFile(String filePath) {
        if (filePath == null || filePath.equals("")) {
            return;
        }
        this.scanFlag = false;
        if (queueEnabled) {
            this.queueEnabled = false;
            this.scanFlag = true;
        }
        try {
            List<String> lines = FileUtil.readLines(filePath);
            if (this.scanFlag) {
                this.queueEnabled = true;
            }
            if (lines != null && lines.size() > 0) {
                int count = lines.size();
                for (int i = 0; i < count; i++) {
                    String line = lines.get(i);
                    if (line != null && !line.trim().equals("")) {
                        try {
                            this.sendHexString(lines.get(i));
                        } catch (NumberFormatException e) {
                            Logger.error("解析文件异常", "解析文件出现异常 e = " + e.toString());
                        }
                    }
                }
            }
        } catch (IOException e) {
            if (this.scanFlag) {
                this.queueEnabled = true;
            }
            Logger.error("解析文件异常", "解析文件出现异常 e = " + e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        // Each completed descriptor write starts the next one: command (f101) leads to stroke
        // (fff1), and stroke leads to offline (f202). The write status is not checked.
        if ("0000f101-0000-1000-8000-00805f9b34fb".equals(descriptor.getCharacteristic().getUuid().toString())) {
            Logger.info(TAG, "onWriteDescriptorSuccess: COMMAND_NOTIFY ");
            this.enableStrokeNotify(this.connectedMac);
        } else if ("0000fff1-0000-1000-8000-00805f9b34fb".equals(descriptor.getCharacteristic().getUuid().toString())) {
            Logger.info(TAG, "onWriteDescriptorSuccess: STROKE_NOTIFY ");
            this.enableOfflineNotify(this.connectedMac);
        } else if ("0000f202-0000-1000-8000-00805f9b34fb".equals(descriptor.getCharacteristic().getUuid().toString())) {
            Logger.info(TAG, "onWriteDescriptorSuccess: OFFLINE_NOTIFY ");
            // The offline descriptor is the last one, so the link now counts as connected.
            // writeQueue is cleared so that the first request below goes out at once.
            this.connectionListener.onConnected();
            if (this.offlineListener != null) {
                this.offlineListener.onConnected();
            }
            this.connectState = this.connectedState;
            this.writeQueue.clear();
            this.commandSender.reqPenTime();
            this.commandSender.reqPenMac();
            this.commandSender.reqPenBattery();
            // Field 7 is Calendar.DAY_OF_WEEK, where Sunday is 1, so the clock sync is skipped on
            // Sundays.
            int dayOfWeek = Calendar.getInstance().get(7);
            if (dayOfWeek - 1 != 0) {
                this.syncRtcTime();
            }
            this.requestOfflineData();
        }
    }

    public void registerCallback(ble.StatusListener callback) {
        BtLogSaver.getInstance().addCallback(callback);
    }

    public void requestInvalidCode(boolean enable) {
        Logger.debug(TAG, "reqInvalidCode :" + enable);
        this.commandSender.reqInvalidCode(enable);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // This agent is registered as the writer's listener, so each read result releases the next
        // queued write. Entries with a null payload, like the marker, are skipped. The 100 ms
        // pause is skipped while offlineSaveEnabled or beepEnabled is set.
        if (!this.writeQueue.isEmpty()) {
            // Markers are thrown away until a real command turns up; only that one is written, and
            // the rest wait for the next read. Example: [marker, A, B] leaves [B] after A is sent.
            while (true) {
                QueuedCommand queueCommand = this.writeQueue.poll();
                if (queueCommand == null) {
                    break;
                }
                if (queueCommand.payload != null) {
                    BleGattCallback gattCallback = this.gattCache.getCallback(queueCommand.mac);
                    if (this.commandWriter == null) {
                        this.commandWriter = new CommandWriter(this);
                    }
                    this.commandWriter.setListener(this);
                    try {
                        if (!PenConfig.offlineSaveEnabled && !PenConfig.beepEnabled) {
                            Thread.sleep(100L);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    this.commandWriter.write(this.gattCache.getGatt(queueCommand.mac), gattCallback, queueCommand.serviceUuid,
                            queueCommand.charUuid, queueCommand.payload);
                    break;
                }
            }
        }
    }

    public BluetoothGatt getGatt() {
        return this.gatt;
    }

    public void sendPenId(int id) {
        this.commandSender.reqPenMcuReply("" + id);
    }

    /**
     * Releases the next write just as a successful read does, so a failed read does not stall the
     * queue; here the 100 ms pause is always taken.
     */
    @Override
    public void onCharacteristicReadFailure(PenMessage bleException) {
        if (!this.writeQueue.isEmpty()) {
            while (true) {
                QueuedCommand queueCommand = this.writeQueue.poll();
                if (queueCommand == null) {
                    break;
                }
                if (queueCommand.payload != null) {
                    BleGattCallback gattCallback = this.gattCache.getCallback(queueCommand.mac);
                    if (this.commandWriter == null) {
                        this.commandWriter = new CommandWriter(this);
                    }
                    this.commandWriter.setListener(this);
                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    this.commandWriter.write(this.gattCache.getGatt(queueCommand.mac), gattCallback, queueCommand.serviceUuid,
                            queueCommand.charUuid, queueCommand.payload);
                    break;
                }
            }
        }
    }

    public boolean isDebugEnabled() {
        return AppConfig.DEBUG_FLAG;
    }

    /**
     * Clears ackPending first, so a later 0xf8 01 02 reply sends nothing more, then sends
     * reqPenMcuUpgrade.
     */
    public void cancelUpgrade() {
        this.ackPending = false;
        this.commandSender.reqPenMcuUpgrade();
    }

    @Override
    public void onDescriptorWriteFailure(PenMessage bleException) {
        Logger.error(TAG, "onWriteDescriptorFailure 写蓝牙特征值失败 : " + bleException.getMessage());
    }

    public PenCommand getCommandSender() {
        return this.commandSender;
    }

    /**
     * ackPending must be set before the first reqPenYModem(false), so that the pen's 0xf8 01 02
     * replies keep the exchange going.
     */
    public void startUpgrade() {
        this.ackPending = true;
        this.commandSender.reqPenYModem(false);
    }

    /**
     * Any pending timeout is cancelled first. Below API 18, the adapter scan runs through
     * leScanCallback; otherwise one LeScanner is reused with the new callback and timeout, and
     * started only while Bluetooth is on. scanTimeout is posted after timeout ms even when no scan
     * started.
     */
    public void scanDevices(int timeout, LeScanner.PenScanCallback callback) {
        this.handler.removeCallbacks(this.scanTimeout);
        if (!this.bleSupported) {
            this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (this.bluetoothAdapter != null) {
                Logger.debug(TAG, "Scan for Android 4.4");
                this.scanCallback = callback;
                this.bluetoothAdapter.startLeScan(this.leScanCallback);
            }
        } else {
            if (this.scanner == null) {
                this.scanner = new LeScanner(timeout, callback);
            }
            Logger.debug(TAG, "Scan for isSupBle" + this.bleSupported);
            this.scanner.setCallback(callback);
            this.scanner.setTimeout(timeout);
            if (this.isBluetoothEnabled()) {
                this.scanner.start();
            }
        }
        this.handler.postDelayed(this.scanTimeout, timeout);
    }

    public int getConnectState() {
        return this.connectState;
    }

    public void queuePacket(byte[] packet, boolean fromDisk) {
        if (queueEnabled) {
            // Restarts the writer thread only if the field is null; in the normal case it just
            // hands over the packet.
            if (this.decodeThread == null && !this.decodeThread.isInterrupted()) {
                this.decodeThread = new DataWriter();
                this.decodeThread.start();
            }
            this.decodeThread.enqueue(packet, fromDisk);
        }
    }

    /**
     * Forgets the current GATT and its cache entry; without a current GATT it does nothing.
     */
    public void disconnectCurrent() {
        BluetoothGatt gatt = this.gatt;
        if (gatt != null) {
            this.removeDevice(gatt.getDevice().getAddress());
            this.gatt = null;
            this.connectedMac = null;
        }
    }

    /**
     * Default 10-second scan.
     */
    public void scanDefault(LeScanner.PenScanCallback callback) {
        this.scanDevices(10000, callback);
    }

    public String getConnectedMac() {
        return this.connectedMac;
    }

    /**
     * Removing the timeout first means a scan stopped here never reports a timeout failure.
     */
    public void stopScan() {
        this.handler.removeCallbacks(this.scanTimeout);
        if (this.scanner != null && this.isBluetoothEnabled()) {
            this.scanner.stop();
        }
        if (this.bluetoothAdapter != null && this.isBluetoothEnabled()) {
            this.bluetoothAdapter.stopLeScan(this.leScanCallback);
        }
    }

    public boolean isPenBusy() {
        return this.forceMode;
    }

    /**
     * Returns the result code from PenCommand.connectPen.
     */
    public int startFileTransfer(String firmwarePath, String key, ProgramListener listener) {
        return this.commandSender.connectPen(listener, firmwarePath, key);
    }

    public void pauseTransfer(boolean paused) {
        Logger.debug(TAG, "Pause/Continue transfer:" + paused);
        this.commandSender.writeOfflinePauseOrContinue(paused);
    }

    public boolean isEncodeEnabled() {
        return this.encodeEnabled;
    }

    /**
     * isMcu is passed through to configurePen; the result code comes from PenCommand.
     */
    public int startFileTransferFlagged(String firmwarePath, String key, ProgramListener listener, boolean isMcu) {
        return this.commandSender.configurePen(listener, firmwarePath, key, isMcu);
    }

    public void sendData(byte[] data) {
        this.requesting = false;
        this.commandSender.sendPenCommand(data);
    }

    public boolean isSupportNewPen() {
        return this.supportNewPen;
    }

    /**
     * Returns the result code from PenCommand.checkPenParams.
     */
    public int startFileDownload(ProgramListener listener, String firmwarePath, String keyFile) {
        return this.commandSender.checkPenParams(listener, firmwarePath, keyFile);
    }

    public void stopDownload() {
        this.requesting = false;
        this.commandSender.reqStopDownload();
    }

    public boolean isQueueEnabled() {
        return this.queueEnabled;
    }

    public FirmwareUpdater getFileInfo(ProgramListener l) {
        return this.commandSender.newParamWriter(l);
    }

    /**
     * Also run 200 ms after finishUpload for pen model 3. Sends writeDeleteOfflineData.
     */
    public void onOfflineUploadDone() {
        Logger.debug(TAG, "UpLoad Offline data Success...");
        this.commandSender.writeDeleteOfflineData();
    }

    public PenCommandNotify getOfflineManager() {
        return this.offlineManager;
    }

    public void setDebugFlag(boolean flag) {
        AppConfig.DEBUG_FLAG = flag;
    }

    /**
     * With an empty queue the write goes out at once and a null-payload marker is queued behind
     * it; otherwise the write waits. Example: A goes out and leaves [marker]; B gives [marker, B];
     * the next read callback sends B and leaves [], so C goes out directly. mac is used as given,
     * and cache keys are upper-case.
     */
    public void writeCharacteristic(String mac, String serviceUuid, String charUuid, byte[] data) {
        QueuedCommand queueCommand = new QueuedCommand();
        queueCommand.mac = mac;
        queueCommand.serviceUuid = serviceUuid;
        queueCommand.charUuid = charUuid;
        queueCommand.payload = data;
        if (!this.writeQueue.isEmpty()) {
            this.writeQueue.add(queueCommand);
        } else {
            BleGattCallback gattCallback = this.gattCache.getCallback(mac);
            Logger.info(TAG, "writeData ...");
            if (this.commandWriter == null) {
                this.commandWriter = new CommandWriter(this);
            }
            this.commandWriter.setListener(this);
            this.commandWriter.write(this.gattCache.getGatt(mac), gattCallback, serviceUuid, charUuid, data);
            this.writeQueue.add(new QueuedCommand(mac, serviceUuid, charUuid, null));
            Logger.info(TAG, "writeData: queueCommand size=" + this.writeQueue.size());
        }
    }

    /**
     * Formatting and re-parsing drops the milliseconds, then whole seconds since 2010-01-01
     * 00:00:00 are sent, both dates read in the formatter's default time zone. Example: 2010-01-02
     * 00:00:30 gives 86430.
     */
    public void syncRtcTime() {
        long timestamp = System.currentTimeMillis();
        Date nowDate = new Date(timestamp);
        String nowStr = this.dateFormat.format(nowDate);
        try {
            nowDate = this.dateFormat.parse(nowStr);
            Date baseDate = this.dateFormat.parse("2010-01-01 00:00:00");
            long diffSeconds = (nowDate.getTime() - baseDate.getTime()) / 1000L;
            Logger.info(TAG, "ReqAdjustRTC  diff time: " + diffSeconds + ",d1:" + nowDate.getTime() + ",d2:" + baseDate.getTime());
            this.sendRtcTime(diffSeconds);
        } catch (Exception e) {
            Logger.error(TAG, "error:" + e.getMessage());
        }
    }

    public int getTotalCount() {
        return this.totalCount;
    }

    /**
     * Completion arrives in onDescriptorWrite, because this agent is set as the callback's
     * descriptor listener. Without a cached callback it only logs, and the chain stops. If
     * DescriptorWriter cannot start the write, the device is dropped and the address rescanned, up
     * to four times. After that the link is torn down and listeners are told it disconnected.
     */
    public void writeNotifyDescriptor(String mac, String serviceUuid, String charUuid, String descriptorUuid) {
        BleGattCallback gattCallback = this.gattCache.getCallback(mac);
        if (gattCallback == null) {
            Logger.debug(TAG, "writeDescriptor error --> BLEGattCallback null");
        } else {
            gattCallback.setDescriptorListener(this);
            Logger.debug(TAG, "writeDescriptor BluetoothGatt --> " + this.gattCache.getGatt(mac));
            if (!new DescriptorWriter().writeDescriptor(this.gattCache.getGatt(mac), serviceUuid, charUuid, descriptorUuid)) {
                this.removeDevice(mac);
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (this.serviceRetry <= 3) {
                    Logger.log("writeDescriptor error serviceCount=" + this.serviceRetry);
                    this.reconnect(mac);
                    this.serviceRetry++;
                } else {
                    this.connectionListener.onDisconnected();
                    if (this.offlineListener != null) {
                        this.offlineListener.onDisconnected();
                    }
                    this.connectedMac = null;
                    this.notifyQueue.clear();
                    this.writeQueue.clear();
                    this.progressCount = 0;
                    this.serviceRetry = 0;
                    this.onDescriptorWriteFailure(new PenMessage("写特征失败"));
                }
            } else {
                this.serviceRetry = 0;
            }
        }
    }

    public void sendPacket(byte[] packet) {
        this.commandSender.sendRawCommand(packet);
    }

    /**
     * For models 8 to 11 it first sets PenConfig.extendedStatus; nothing here clears it again.
     */
    public void requestPenStatus() {
        this.requesting = true;
        Logger.debug(TAG, "Strat Get Pen Status...");
        int model = PenConfig.penModel;
        if (model == 8 || model == 9 || model == 10 || model == 11) {
            PenConfig.extendedStatus = true;
        }
        this.commandSender.getPenStatus();
    }

    public void setOfflineListener(ConnectionCallback callback) {
        this.offlineListener = callback;
    }

    /**
     * true starts the offline transfer and false stops it, through writePenOffLineTransfer.
     */
    public void setTransferRunning(boolean running) {
        Logger.debug(TAG, "Start/Stop transfer:" + running);
        this.commandSender.writePenOffLineTransfer(running);
    }

    public void stopBreakpoint() {
        this.requesting = false;
        this.commandSender.reqPenAutoOnMode();
    }

    public void disableBluetooth() {
        BluetoothAdapter.getDefaultAdapter().disable();
    }

    public void cancelOperation() {
        this.requesting = false;
        this.commandSender.reqPenAutoOffTime();
    }

    public void setDataListener(DataListener dataListener) {
        this.dataListener = dataListener;
    }

    public void finishTransfer() {
        this.requesting = false;
        this.commandSender.reqPenFirmware();
    }

    public void enableBluetooth() {
        BluetoothAdapter.getDefaultAdapter().enable();
    }

    public void resumeTransfer() {
        this.requesting = false;
        this.commandSender.reqPenBeep();
    }

    public void setFlushListener(FlushListener flushListener) {
        this.flushListener = flushListener;
    }

    public void checkBreakpointCount() {
        Logger.debug(TAG, "Check Pen BreakPoint Offline data Count...");
        this.requesting = false;
        this.commandSender.reqPenBreakpointOfflineList();
    }

    public void setInvalidCode(String data) {
        Logger.debug(TAG, "setInvalidCode :" + data);
        this.commandSender.setInvalidCode(data);
    }

    public void setEncodeEnabled(boolean encodeEnabled) {
        this.encodeEnabled = encodeEnabled;
    }

    public PenProcessor getCommandEncoder() {
        return this.encoder;
    }

    public void setSupportNewPen(boolean supportNewPen) {
        this.supportNewPen = supportNewPen;
    }

    public void requestOfflineData() {
        this.requesting = false;
        this.commandSender.reqPenOfflineStatus();
    }

    public void setQueueEnabled(boolean queueEnabled) {
        this.queueEnabled = queueEnabled;
    }

    public void requestStatus() {
        this.requesting = false;
        this.commandSender.reqPenEnableLed();
    }

    /**
     * The listener also goes to PenCommandNotify for OTA events, while splitOfflineData calls
     * onPacket for single 0x06 replies.
     */
    public void setUpgradeListener(UpgradeListener upgradeListener) {
        this.upgradeListener = upgradeListener;
        if (this.offlineManager != null) {
            this.offlineManager.setOtaListener(upgradeListener);
        }
    }

    public void requestVersion() {
        this.requesting = false;
        this.commandSender.reqPenFlag();
    }

    /**
     * Takes effect on the next packet that routeData handles.
     */
    public void setForceMode(boolean forceMode) {
        this.forceMode = forceMode;
        this.resetFlags();
    }

    public void requestConfig() {
        this.requesting = false;
        this.commandSender.reqPenMac();
    }

    public void requestSync() {
        this.commandSender.reqPenSync();
    }

    public void requestPowerOff() {
        this.requesting = false;
        this.commandSender.reqMcuPenFirmware();
    }

    /**
     * Receives ymodemCount after each single 0x43 reply.
     */
    public interface CountListener {
        void onCountChanged(int count);
    }

    /**
     * Receives the SA/SB/SC/SD/index text and the shifted raw value from each 0xe1 debug unit.
     */
    public interface DataListener {
        void onDebugData(String text, long value);
    }

    /**
     * Called once after each ordinary offline batch has been routed.
     */
    public interface FlushListener {
        void onFlush();
    }

    /**
     * Receives 0, 10, 8 or 55 when an upgrade exchange ends.
     */
    public interface StatusListener {
        void onStatusChanged(int status);
    }

    /**
     * The OTA default methods bridge to the core callbacks, so an implementer only has to write
     * the five abstract methods.
     */
    public interface UpgradeListener {

        void onStart();

        void onFinish();

        void onProgress(int progress);

        void onPacket(byte type);

        void onError(int errorCode);

        default void onOtaStarted(byte value) {
            onStart();
        }

        /**
         * The byte is widened with its sign, so 0x80 arrives as -128.
         */
        default void onOtaProgress(byte progress) {
            onProgress(progress);
        }

        default void onOtaFinished() {
            onFinish();
        }

        default void onOtaParaWritten() {
        }
    }

    /**
     * One notification as received: the worker uses the UUID to choose a handler and locks on this
     * object while handling it.
     */
    private class NotifyPacket {
        public UUID uuid;
        public byte[] value;
    }

    /**
     * A queued GATT write. A null payload marks the entry that stands for the write already in
     * flight.
     */
    private class QueuedCommand {
        public String mac;
        public String serviceUuid;
        public String charUuid;
        public byte[] payload;

        /**
         * Used by writeCharacteristic, which then fills the fields one by one.
         */
        public QueuedCommand() {
        }

        // placeholder entry; the fields are left unset
        public QueuedCommand(String mac, String serviceUuid, String charUuid, byte[] payload) {
        }
    }
}
