/*
 * Finds, opens and talks to one USB device picked by vendor and product id, then reports its
 * packets and state to a UsbListener. A broadcast receiver reacts to attach, detach and permission
 * results by calling handleDevice, which either connects or asks for permission, while connect
 * claims interface 0 and lets findEndpoints pick the interrupt endpoints and set deviceType.
 * ReceiveTask reads packets from the IN endpoint into messageQueue, and DispatchTask drains that
 * queue into listener.onData. CommandTask and HeartbeatTask write through a bulk or control
 * transfer chosen by deviceType. All loops run on one thread pool and share the connection,
 * endpoint and deviceType fields, so a successful connect must come before send or startHeartbeat
 * can transfer anything.
 */
package app.hex;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * getInstance returns one shared object, but the constructor is public too, so other instances can
 * exist and each one registers its own receiver.
 */
public class UsbController {
    private static final String TAG = "UsbController";
    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built instance.
     */
    private static volatile UsbController instance;

    /**
     * Default ids used by connectConfigured, getDevice and the receiver's checks; setIds and
     * connectTo replace them.
     */
    private int vendorId = 0xC45;
    private int productId = 0x7099;
    private ReceiveTask receiveTask;
    private DispatchTask dispatchTask;
    private UsbListener listener;
    /**
     * Holds byte[] packets added by ReceiveTask and removed by DispatchTask; the queue is
     * raw-typed, so DispatchTask casts each element back to byte[].
     */
    private ConcurrentLinkedQueue messageQueue;
    private Context context;
    private HeartbeatTask heartbeatTask;
    private ThreadPoolExecutor executor;
    private UsbDeviceConnection connection;
    private UsbEndpoint endpointIn;
    private UsbEndpoint endpointOut;
    private UsbInterface usbInterface;
    private UsbManager usbManager;
    private UsbDevice device;
    public static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";

    /**
     * Set only by findEndpoints and null before the first one runs; CommandTask and HeartbeatTask
     * send nothing unless it equals one of the two device-type strings.
     */
    private String deviceType;
    /**
     * Keeps registration and unregistration paired, since unregistering a receiver that is not
     * registered throws IllegalArgumentException.
     */
    private boolean receiverRegistered = false;
    /**
     * Compares each broadcast device with the vendorId and productId current at that moment, so
     * after setIds only the new ids match.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Accessory broadcasts put their accessory under a different extra, so for them device
            // is null and the id checks below skip them.
            UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)
                    || UsbManager.ACTION_USB_ACCESSORY_ATTACHED.equals(action)) {
                if (device != null
                        && device.getVendorId() == vendorId
                        && device.getProductId() == productId) {
                    handleDevice(device);
                }
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)
                    || UsbManager.ACTION_USB_ACCESSORY_DETACHED.equals(action)) {
                if (device != null
                        && device.getVendorId() == vendorId
                        && device.getProductId() == productId) {
                    if (listener != null) {
                        listener.onDisconnected();
                    }
                    // Only stops the loops and clears the queue; the connection and claimed
                    // interface stay open until connect or close replaces them.
                    stopTasks();
                }
            } else if (action.equals(ACTION_USB_PERMISSION)) {
                // A missing extra counts as denied.
                boolean hasPermission = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
                if (hasPermission) {
                    if (device != null
                            && device.getVendorId() == vendorId
                            && device.getProductId() == productId) {
                        handleDevice(device);
                    }
                } else {
                    if (listener!=null) {
                        listener.onError("usb device no permission");
                    }
                }
            }
        }
    };

    /**
     * With more than one endpoint it scans all of them and keeps the last interrupt IN and
     * interrupt OUT it finds; with one it checks only endpoint 0 and keeps it only if it is an
     * interrupt IN. For example, two endpoints with an interrupt IN at 0 and an interrupt OUT at 1
     * give "130-T41A" with both set. The endpoint fields are only ever assigned here, never
     * cleared.
     */
    private void findEndpoints(UsbInterface usbInterface) {
        Logger.log("TAG", "getEndpoints: " + usbInterface.getEndpointCount());
        int endpointCount = usbInterface.getEndpointCount();
        if (endpointCount > 1) {
            deviceType = "130-T41A";
            for (int i = 0; i < endpointCount; ++i) {
                UsbEndpoint ep = usbInterface.getEndpoint(i);
                if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_INT) {
                    if (ep.getDirection() == UsbConstants.USB_DIR_IN) {
                        Logger.log("TAG", "ep.getDirection() == UsbConstants.USB_DIR_IN");
                        endpointIn = ep;
                    } else if (ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                        Logger.log("TAG", "ep.getDirection() == UsbConstants.USB_DIR_OUT");
                        endpointOut = ep;
                    }
                }
            }
        } else {
            deviceType = "TQL-Q01";
            UsbEndpoint ep = usbInterface.getEndpoint(0);
            if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_INT) {
                if (ep.getDirection() == UsbConstants.USB_DIR_IN) {
                    Logger.log("TAG", "ep.getDirection() == UsbConstants.USB_DIR_IN");
                    endpointIn = ep;
                }
            }
        }
    }

    /**
     * Only the context passed on the first call is kept; contexts passed on later calls are
     * ignored.
     */
    public static UsbController getInstance(Context context) {
        if (instance == null) {
            synchronized (UsbController.class) {
                if (instance == null) {
                    instance = new UsbController(context);
                }
            }
        }
        return instance;
    }

    /**
     * The receiver is registered at once, so attach and permission broadcasts are handled from
     * construction on, even before connectTo.
     */
    public UsbController(Context context) {
        this.context = context;
        if (!receiverRegistered) {
            this.context.registerReceiver(receiver, createIntentFilter());
            this.receiverRegistered = true;
        }
        if (this.usbManager == null) {
            Logger.log("TAG", "mUsbManager == null");
            this.usbManager = (UsbManager) this.context.getSystemService(Context.USB_SERVICE);
        }
        if (this.messageQueue == null) {
            Logger.log("TAG", "queueOnLine == null");
            this.messageQueue = new ConcurrentLinkedQueue<byte[]>();
        }
        if (this.executor == null) {
            // Core size 0 with a SynchronousQueue means each execute either reuses an idle thread
            // or starts a new one, and idle threads end after 3 seconds. Every long-running loop
            // therefore holds its own thread.
            executor = new ThreadPoolExecutor(
                    0, Integer.MAX_VALUE,
                    3, TimeUnit.SECONDS,
                    new SynchronousQueue<Runnable>());
        }
    }

    private IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_ACCESSORY_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_ACCESSORY_DETACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(ACTION_USB_PERMISSION);
        return filter;
    }

    /**
     * Stops the previous loops before starting new ones so two readers don't share the endpoint.
     * stop only clears a flag, so an old loop ends after its current pass.
     */
    private void startTasks(UsbDeviceConnection connection) {
        if (this.receiveTask != null) {
            this.receiveTask.stop();
        }
        if (this.dispatchTask != null) {
            this.dispatchTask.stop();
        }
        this.receiveTask = new ReceiveTask(connection);
        this.dispatchTask = new DispatchTask();
        this.executor.execute(this.receiveTask);
        this.executor.execute(this.dispatchTask);
    }

    public void close() {
        this.stopTasks();
        if (this.connection != null) {
            if (this.usbInterface != null) {
                this.connection.releaseInterface(this.usbInterface);
                // The connection is closed only when an interface was claimed, and the connection
                // field itself keeps its reference.
                this.connection.close();
                this.usbInterface = null;
            }
        }
        if (this.receiverRegistered) {
            // connectTo, or handleDevice when it asks for permission, registers the receiver again,
            // so this instance sees attach, detach and permission broadcasts once more.
            this.context.unregisterReceiver(this.receiver);
            this.receiverRegistered = false;
        }
    }

    /**
     * Returns true only when the interface is claimed, an IN endpoint is found and the loops are
     * started. onConnected fires before the endpoint lookup, so a listener can get onConnected
     * followed by onError.
     */
    public boolean connect(UsbDevice device) {
        Logger.log("TAG", "connectUsbDevices(UsbDevice device)");
        boolean isSuccess = true;
        if (this.usbManager == null || device == null) {
            Logger.log("TAG", "mUsbManager == null || device == null");
            isSuccess = false;
            if (this.listener != null) {
                this.listener.onError("usbManager == null || usbDevice == null");
            }
            return false;
        }

        // Releases and closes any earlier connection first, so a reconnect never keeps two claims
        // open.
        if (this.connection != null) {
            if (this.usbInterface != null) {
                this.connection.releaseInterface(this.usbInterface);
            }
            this.connection.close();
            this.connection = null;
        }
        // Only interface 0 is used.
        this.usbInterface = device.getInterface(0);
        if (this.usbInterface == null) {
            Logger.log("TAG", "mUsbInterface == null");
            isSuccess = false;
            if (this.listener != null) {
                this.listener.onError("usbInterface == null");
            }
        }
        try {
            // openDevice returns null when the device cannot be opened; the exception that follows
            // is caught below and reported through onError.
            this.connection = this.usbManager.openDevice(device);
            // With force set to true, a kernel driver bound to the interface is detached so the
            // claim can succeed.
            boolean isOpen = this.connection.claimInterface(this.usbInterface, true);
            Logger.log("TAG", "打开传输端点" + isOpen);
            if (isOpen) {
                if (this.listener != null) {
                    this.listener.onConnected();
                }

                this.findEndpoints(this.usbInterface);
                if (this.endpointIn == null) {
                    isSuccess = false;
                    Logger.log("TAG", "mUsbEndpointIn == null");
                    if (this.listener != null) {
                        this.listener.onError("usbEndpointIn == null");
                    }
                } else {
                    this.startTasks(this.connection);
                }
            } else {
                isSuccess = false;
                if (this.listener != null) {
                    this.listener.onError("claimInterface() is failed");
                }
            }
        } catch (Exception e) {
            isSuccess = false;
            if (this.listener != null) {
                this.listener.onError(e.getMessage());
            }
            e.printStackTrace();
        }

        return isSuccess;
    }

    /**
     * Connects to the ids already stored, which are the defaults unless setIds or connectTo
     * changed them.
     */
    public void connectConfigured() {
        this.connectTo(this.vendorId, this.productId);
    }

    /**
     * Registers the receiver again if close removed it, then either connects at once or asks for
     * permission. The permission answer arrives later as ACTION_USB_PERMISSION and goes through
     * handleDevice. If no device matches, nothing happens and the listener hears nothing.
     */
    public void connectTo(int vendorId, int productId) {
        this.setIds(vendorId, productId);
        if (!this.receiverRegistered) {
            this.context.registerReceiver(this.receiver, createIntentFilter());
            this.receiverRegistered = true;
        }

        UsbDevice device = findDevice(vendorId, productId);
        this.device = device;
        if (device != null) {
            if (this.usbManager.hasPermission(device)) {
                this.connect(this.device);
            } else {
                // The system adds EXTRA_DEVICE and EXTRA_PERMISSION_GRANTED to this broadcast, and
                // the receiver reads both.
                PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), 0);
                usbManager.requestPermission(this.device, pi);
            }
        }
    }

    /**
     * Shared path for attach and permission broadcasts: it connects when permission is held, and
     * otherwise makes sure the receiver is registered so it can catch the permission answer.
     */
    public void handleDevice(UsbDevice device) {
        if (device != null) {
            if (usbManager.hasPermission(device)) {
                Logger.log("TAG", "有权限");
                connect(device);
            } else {
                Logger.log("TAG", "没权限");
                if (!this.receiverRegistered) {
                    this.context.registerReceiver(this.receiver, createIntentFilter());
                    this.receiverRegistered = true;
                }
                PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), 0);
                usbManager.requestPermission(device, pi);
            }
        }
    }

    public UsbDevice getDevice() {
        return findDevice(vendorId, productId);
    }

    /**
     * If several devices share the ids, the last one met in the map's iteration order wins; it
     * returns null when none match or when there is no manager.
     */
    public UsbDevice findDevice(int vendorId, int productId) {
        if (usbManager == null) return null;
        UsbDevice result = null;
        HashMap<String, UsbDevice> deviceList =  usbManager.getDeviceList();
        for (UsbDevice device : deviceList.values()) {
            if (device != null) {
                if (device.getVendorId() == vendorId
                        && device.getProductId() == productId) {
                    result = device;
                }
            }
        }
        return result;
    }

    /**
     * Being synchronized, calls from different threads queue up, and each submission comes at
     * least 150 ms after the previous one. The transfer itself runs on a pool thread, so send
     * returns without waiting for it, and an interrupted sleep is printed and the send goes ahead.
     */
    public synchronized void send(byte[] data) {
        try {
            Thread.sleep(150);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        this.executor.execute(new CommandTask(data));
    }

    /**
     * Only stores the ids and returns this for chaining; it neither reconnects nor touches an open
     * connection.
     */
    public UsbController setIds(int vendorId, int productId) {
        this.vendorId = vendorId;
        this.productId = productId;
        return this;
    }

    public void setListener(UsbListener listener) {
        this.listener = listener;
    }

    /**
     * A running heartbeat is stopped and replaced, so only one payload is sent on a schedule at a
     * time.
     */
    public void startHeartbeat(byte[] data) {
        if (this.heartbeatTask != null) {
            this.heartbeatTask.stop();
        }
        this.heartbeatTask = new HeartbeatTask(data);
        this.executor.execute(this.heartbeatTask);
    }

    /**
     * Stops every loop and drops queued packets, so none from an old session reach the listener
     * after a reconnect.
     */
    public void stopTasks() {
        Log.i(TAG, "close USB Connection");
        if (this.receiveTask!=null) {
            this.receiveTask.stop();
        }

        if (this.heartbeatTask != null) {
            this.heartbeatTask.stop();
        }

        if (this.dispatchTask!=null) {
            this.dispatchTask.stop();
        }

        if (this.messageQueue != null) {
            if (!this.messageQueue.isEmpty()) {
                this.messageQueue.clear();
            }
        }
    }

    /**
     * Runs once per send and does nothing when deviceType, the connection or the needed endpoint
     * is missing.
     */
    private class CommandTask implements Runnable {
        private byte[] data;
        public CommandTask(byte[] data) {
            this.data = data;
        }

        @Override
        public void run() {
            if ("130-T41A".equals(deviceType)) {
                if (connection != null
                        && endpointOut != null
                        && data != null) {
                    // A timeout of 0 waits without limit, and the result is the number of bytes
                    // sent or negative on failure.
                    int isSuccess = connection.bulkTransfer(endpointOut, data, data.length, 0);
                    Logger.log("TAG", (isSuccess <= 0) ? "发送指令失败" : "发送指令成功");
                }
            } else if ("TQL-Q01".equals(deviceType)) {
                if (connection != null
                        && endpointIn != null
                        && data != null) {
                    // HID class request SET_REPORT (output report) over the control endpoint
                    int isSuccess = connection.controlTransfer(0x21, 0x9, 0x200,
                            0, data, data.length, 0);
                    Logger.log("TAG", (isSuccess <= 0) ? "发送指令失败" : "发送指令成功");
                }
            }
        }
    }

    /**
     * Sleeps 2 s before each send and gives each transfer up to 2 s, so the gap between beats runs
     * from about 2 s to about 4 s.
     */
    private class HeartbeatTask implements Runnable {
        private volatile Boolean running = true;
        private byte[] data;

        public HeartbeatTask(byte[] data) {
            this.data = data;
        }

        public void stop() {
            this.running = false;
        }

        @Override
        public void run() {
            try {
                // The flag is checked once per pass, so stop takes effect only after the current
                // sleep and transfer.
                while (running) {
                    Thread.sleep(2000L);
                    if (deviceType.equals("TQL-Q01")) {
                        if (connection != null
                                && endpointIn != null
                                && data != null) {
                            int isSuccess = connection.controlTransfer(0x21, 0x9, 0x200,
                                    0, data, data.length, 2000);
                            Logger.log("TAG", (isSuccess <= 0) ? "发送心跳失败" : "发送心跳成功");
                        }
                    } else if (deviceType.equals("130-T41A")) {
                        if (connection != null
                                && endpointOut != null
                                && data != null) {
                            int isSuccess = connection.bulkTransfer(endpointOut, data, data.length, 2000);
                            Logger.log("TAG", (isSuccess <= 0) ? "发送心跳失败" : "发送心跳成功");
                        }
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps the connection it was started with, so it goes on reading from that connection even if
     * connect replaces the field.
     */
    private class ReceiveTask implements Runnable {
        private volatile Boolean running = true;
        private UsbDeviceConnection connection;

        public ReceiveTask(UsbDeviceConnection connection) {
            this.connection = connection;
        }

        public void stop() {
            this.running = false;
        }

        @Override
        public void run() {
            try {
                while (running) {
                    // The short sleep gives the loop a point where an interrupt can end it.
                    Thread.sleep(1);
                    // A fresh buffer is needed each pass because the array itself is queued and
                    // handed to the listener. Its size follows the endpoint, for example 64 bytes
                    // for a 64-byte max packet.
                    byte[] message = new byte[endpointIn.getMaxPacketSize()];
                    // The byte count is ignored; after a timeout the new buffer is still all
                    // zeros, so its first byte is 0 and the filter below drops it.
                    this.connection.bulkTransfer(endpointIn, message, message.length, 2000);
                    // only packets whose first byte is 0xD0, 0xD1 or 0xD2 are queued
                    int res = message[0] & 0xFF;
                    if (res == 0xD0 || res == 0xD1 || res == 0xD2) {
                        messageQueue.add(message);
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks the queue every 5 ms and drains everything in it, calling onData on this pool thread,
     * not on the thread that called connect.
     */
    private class DispatchTask implements Runnable {
        private volatile Boolean running = true;

        public void stop() {
            this.running = false;
        }

        @Override
        public void run() {
            try {
                while (running) {
                    Thread.sleep(5);
                    while (!messageQueue.isEmpty()) {
                        // poll returns null instead of throwing when the queue is empty.
                        Object obj = messageQueue.poll();
                        if (obj != null) {
                            byte[] data = (byte[]) obj;
                            // Holds the packet array's own lock during onData, so other code that
                            // locks the same array waits until the callback returns.
                            synchronized (data) {
                                if (listener != null) {
                                    listener.onData(data);
                                }
                            }
                        }
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * onData comes from DispatchTask's pool thread, while the other callbacks come from the
     * receiver's thread or from the thread that called connect or connectTo.
     */
    public interface UsbListener {
        void onData(byte[] data);
        void onError(String error);
        void onConnected();
        void onDisconnected();
    }
}
