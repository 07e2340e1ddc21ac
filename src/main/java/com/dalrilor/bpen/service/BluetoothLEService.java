/*
 * Runs an Android service that holds one BLE GATT link to a pen, driven by action broadcasts for
 * scan, connect, send, heartbeat and disconnect. After connecting it discovers services, enables
 * notifications on a transmit characteristic picked by device name, and sends a start packet once
 * that descriptor write completes. Each notification is handed to PenSession, decrypted with the
 * device address and put on a blocking PacketQueue. A PacketReceiveThread started in initialize()
 * drains that queue and routes each packet by its first byte to the parsers or the BlueDelegate.
 * Outgoing bytes are encrypted per address and written to a receive characteristic chosen the same
 * way.
 */
package com.dalrilor.bpen.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.dalrilor.bpen.callback.AckSender;
import com.dalrilor.bpen.callback.ScanCallback;
import com.dalrilor.bpen.callback.ScanResultCallback;

import ble.gatt.service.uuid.ServiceConstants;

import app.pen.decode.PacketDecoder;
import app.pen.decode.PenDataParser;
import app.pen.decode.PenPacketDecoder;

import session.PenSession;

import com.dalrilor.bpen.binder.BiBiBinder;
import com.dalrilor.bpen.blemanager.BlePointParser;
import com.dalrilor.bpen.blemanager.BleScanner;
import com.dalrilor.bpen.blemanager.PacketAssembler;
import com.dalrilor.bpen.blemanager.PointBatchHandler;
import com.dalrilor.bpen.common.BitUtils;
import com.dalrilor.bpen.common.BlueToothAction;
import com.dalrilor.bpen.common.Constants;
import com.dalrilor.bpen.common.DebugLog;
import com.dalrilor.bpen.common.PenCommands;
import com.dalrilor.bpen.delegate.BlueDelegate;
import com.dalrilor.bpen.model.Pen;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 蓝牙BLE连接服务
 */
@SuppressLint({"NewApi"}) 
public class BluetoothLEService extends Service {

   
    // Set from the GATT device on STATE_CONNECTED and cleared to "" on a normal disconnect; the
    // status-143 branch reads it to reconnect to the same pen.
    public static String connectedAddress = "";

   public static String connectedName = "";

	/** 固件版本 */
	public static String firmwareVersion = "";

    private final static String TAG = "BluetoothLEService";
    
	// All three are built in setblueDelegate and stay null until then, so that call must happen
	// before the pen sends packets that the receive thread routes to them.
	PacketAssembler syncHandler ;
	BlePointParser packetHandler ;
	PointBatchHandler storageHandler ;
    
	
	// Static so that getConnectedDevice and getConnectedAddress can read it without an instance;
	// it is set only in connect() and nulled in closeGatt() and initialize().
	private static BluetoothGatt bluetoothGatt;

	private BluetoothManager bluetoothManager;
	private BluetoothAdapter bluetoothAdapter;
	/** 上次连接的设备地址 */
	private String lastAddress;
	// Becomes CONNECTING in connect() and CONNECTED or DISCONNECTED from gattCallback.
	private int connectionState;

    public static int statusFlag;

	public static boolean isConnected;
	/** 挂起的状态 */
	private int pendingState;
	private int retryTimes = 0;

	// -1 means no sequence has been seen yet; broadcastUpdate then adopts the first sequence byte
	// it reads and afterwards expects each one to be one higher, modulo 256.
	private int lastSequence = -1;

	long lastTimestamp = 0;
	private byte[] startFrame = { (byte) 0xFA, 0x55 };
	private byte[] endFrame = { (byte) 0xFA, 0x56 };
	// The no-argument Handler binds to the looper of the thread that constructs the service, so
	// heartbeat and reconnect tasks run on that thread.
	Handler heartbeatHandler =  new Handler();
	Handler auxHandler =  new Handler();

	public static  List deviceList = new ArrayList<BluetoothDevice>();

	public HashMap attributes  = new HashMap();

    // Reset to 0 for each connect broadcast and set from its "connectType" extra;
    // sendInitialCommand passes it to buildEmptyPacket.
    static int connectType;

    int currentRetry;
	int maxRetries;
	private int retryIndex;
	private int batchIndex;
	private int queueIndex;

    // Allocated in initialize(); broadcastUpdate copies each transmit-characteristic value into
    // receiveBuffer and broadcastReceivedData snapshots all 256 bytes into receiveCopy.
    public byte[] receiveBuffer, receiveCopy,tempBuffer;

	// 点序号统计
	long lostTotal = 0;
	// lastPoint and firstPoint use -1 for "none yet"; the receive thread updates these counters
	// from the trailing counter byte of each point packet.
	long maxLost = 0;
	long lastPoint = -1;
	long firstPoint = -1;
	long pointOffset = 0;
	long pointTotal = 0;
	int receiveCount = 0;
	int sendCount = 0;
	int dropCount = 0;
	int errorCount = 0;

	// Set to 1 in enableTxNotification when SPECIAL_SERVICE_UUID is among the discovered services,
	// otherwise 0.
	public static int hasSpecialService = 0; //是否支持升级
	/** How hard the stroke builder filters abnormal turns at a stroke end (0 off, 1-4); set by BiBiCommand. */
	public static int filterLevel;
	// Filled by enableTxNotification when the expected service is missing, then read by
	// reconnectTask.
	String pendingAddress = "";
	Handler reconnectHandler = new Handler();
	// 未找到服务时关闭连接后重新连接
	Runnable reconnectTask = new Runnable() {
		@Override
		public void run() {
			// closeGatt clears lastAddress and bluetoothGatt first, so connect() skips its reuse
			// branch and opens a new GATT link, which triggers a fresh service discovery.
			closeGatt();
			connect(pendingAddress);
		}
	};
	// 接收数据队列
	PacketQueue dataQueue = new PacketQueue();
	/**
	 * 获取已连接设备
	 */
	public static  BluetoothDevice getConnectedDevice() {
		// Returns the GATT's device as soon as connect() has created the handle, even while the
		// link is still connecting.
		if (bluetoothGatt != null) {
			if (bluetoothGatt.getDevice() != null) {
				return bluetoothGatt.getDevice();
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	// Reads the static bluetoothGatt rather than a passed handle; when called from
	// enableTxNotification, any exception thrown here is absorbed by that method's catch block.
	private void logCharacteristics()
	{
		for (BluetoothGattService s : bluetoothGatt.getServices()) {
			for (BluetoothGattCharacteristic ch : s.getCharacteristics()) {
				int prop = ch.getProperties();
				if((prop & BluetoothGattCharacteristic.PROPERTY_READ) > 0){
					// 可读
				}
				if((prop & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0){
					// 可写
				}
				if((prop & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0){
					// 可写（无响应）
				}
				if((prop & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0){
					// 可通知
				}
				if((prop & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0){
					// 可指示
				}
			}
		}
	}
	 
	/**
	 * 注册广播接收器
	 */
	private void registerReceivers() {
		final IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(BlueToothAction.getAction("SDK_CTION_CONNECT"));
		mIntentFilter.addAction(BlueToothAction.getAction("SDK_ACTION_SCAN"));
		mIntentFilter.addAction(BlueToothAction.getAction("SDK_ACTION_STOP_SCAN"));
		mIntentFilter.addAction(BluetoothDevice.ACTION_FOUND);
		mIntentFilter.addAction(BlueToothAction.getAction("SDK_ACTION_START_HEARTBEAT"));
		mIntentFilter.addAction(BlueToothAction.getAction("SDK_ACTION_SEND_DATA"));
		mIntentFilter.addAction(BlueToothAction.getAction("SDK_ACTION_DISCONNECTED"));
		mIntentFilter.addAction(BlueToothAction.getAction("SDK_TEXT_RECIEDATA"));
		mIntentFilter.addAction(BlueToothAction.getAction("SDK_DEVICE_DOES_NOT_SUPPORT_UART"));
		mIntentFilter.addAction(BlueToothAction.getAction("SDK_ACTION_SCAN_TO_CONNECT"));
		
		// From SDK 31 the receiver is registered with RECEIVER_NOT_EXPORTED, so only broadcasts
		// from this app reach connectReceiver; older versions use the plain two-argument call.
		if (Build.VERSION.SDK_INT >= 31) {
			registerReceiver(connectReceiver, mIntentFilter,Context.RECEIVER_NOT_EXPORTED);
		}else {
			registerReceiver(connectReceiver, mIntentFilter);
		}
	}

	// Field initializers run before setblueDelegate, so this.delegate is still null here;
	// startScan pushes the current delegate into both callbacks before each scan.
	ScanCallback scanCallback = new ScanCallback(this,this.delegate);//BLE搜索设备
	ScanResultCallback connectCallback= new ScanResultCallback(this,this.delegate);//连接设备搜索设备

	/**
	 * 扫描指定地址的设备
	 */
	private void startTargetScan(String address) {
		if (bluetoothAdapter.getRemoteDevice(address) != null) {
			stopScan();
			scanCallback.setTargetAddress(address);
			// A scan filtered to the four service UUIDs is started and immediately stopped, and an
			// unfiltered scan is then left running, so matching the pen relies on the target
			// address set on scanCallback.
			bluetoothAdapter.startLeScan(new UUID[]{Constants.RX_SERVICE_UUID, Constants.RX_SERVICE_UUID1,
					Constants.RX_SERVICE_UUID2, Constants.RX_DFU_UUID}, scanCallback);
			bluetoothAdapter.stopLeScan(scanCallback);
			bluetoothAdapter.startLeScan(scanCallback);
		}
	}

	/**
	 * 开始扫描
	 */
	private void startScan() {
		// Both callbacks get an empty target address, so a plain scan is not tied to one pen.
		scanCallback.setDelegate(delegate);
		scanCallback.setTargetAddress("");
		connectCallback.setTargetAddress("");
		connectCallback.setDelegate(delegate);
		BleScanner.startScan(bluetoothAdapter, scanCallback, connectCallback);
	}

	/**
	 * 停止扫描
	 */
	private void stopScan() {
		// The adapter is null when initialize() failed to get one, so stopping is skipped.
		if (bluetoothAdapter != null) {
			BleScanner.stopScan2(bluetoothAdapter, scanCallback, connectCallback);
		}
	}

	// Stops only scanCallback's LE scan and then announces the scan end without an address.
	Runnable  stopScanTask = new Runnable() {
		@Override
		public void run() {
				bluetoothAdapter.stopLeScan(scanCallback);
			Intent intent = new Intent(BlueToothAction.getAction("SDK_ACTION_SCAN_STOP"));
			sendBroadcast(intent);
		}
	};

	Handler scanHandler = new Handler();

	// Reports the end of a targeted scan: SDK_ACTION_SCAN_STOP when scanCallback found the device,
	// otherwise the not-found action, each carrying the target address.
	Runnable scanTimeoutTask = new Runnable() {
		@Override
		public void run() {
			bluetoothAdapter.stopLeScan(scanCallback);
			if (scanCallback.isDeviceFound()) {
				Intent intent = new Intent(BlueToothAction.getAction("SDK_ACTION_SCAN_STOP"));
				intent.putExtra("address", scanCallback.getTargetAddress());
				sendBroadcast(intent);
			}else {
				Intent intent = new Intent(BlueToothAction.getAction("SDK_ACTION_RESULT_SCANDEVICE_NOTFOUND"));
				intent.putExtra("address", scanCallback.getTargetAddress());
				sendBroadcast(intent);
			}

		}
	};

	/**
	 * 是否删除离线笔记
	 */
	static boolean shouldDelete = true;
    /**
	 * 广播接收器
	 */
	public final BroadcastReceiver connectReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			// Dispatches on the action string; only actions added in registerReceivers can arrive
			// here.
			final String action = intent.getAction();
			if (action.equals(BlueToothAction.getAction("SDK_CTION_CONNECT"))) {
				String address = intent.getStringExtra("address");
				// Defaults to true on every connect and becomes false only when the "shouldDelete"
				// extra is present and explicitly false; the 0x06 packet handler reads it.
				shouldDelete = true;
				if (intent.hasExtra("shouldDelete") && !intent.getBooleanExtra("shouldDelete", true)) {
					shouldDelete = false;
				}
				// Reset before each connect so a type from an earlier connection does not carry
				// over when the extra is absent.
				connectType = 0;
				if (intent.hasExtra("connectType")) {
					connectType = intent.getIntExtra("connectType", 0);
				}
				BluetoothLEService.this.connect(address);
			} else if (action.equals(BlueToothAction.getAction("SDK_ACTION_SCAN"))) {
				BluetoothLEService.this.startScan();
			} else if(action.equals(BlueToothAction.getAction("SDK_ACTION_SCAN_TO_CONNECT"))) {
				String address = intent.getStringExtra("address");
				BluetoothLEService.this.startTargetScan(address);
			} else if (action.equals(BlueToothAction.getAction("SDK_ACTION_STOP_SCAN"))) {
				BluetoothLEService.this.stopScan();
			} else if (action.equals(BluetoothDevice.ACTION_FOUND)) {
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

				short rssi = intent.getExtras().getShort(
						BluetoothDevice.EXTRA_RSSI);
				// Only named devices whose name contains "B2-" are reported; devices with no name
				// are skipped.
				if (device.getName() != null && device.getName().contains("B2-")) {
					Intent intent2 = new Intent(BlueToothAction.getAction("SDK_ACTION_RESULT_SCANDEVICE"));
					intent2.putExtra("address", device.getAddress());
					context.sendBroadcast(intent2);
				}

			} else if (action.equals(BlueToothAction.getAction("SDK_ACTION_DISCONNECTED"))) {
				// Starts a GATT disconnect; the GATT is closed later when the disconnected state
				// arrives in gattCallback.
				BluetoothLEService.this.disconnect();
			} else if (action.equals(BlueToothAction.getAction("SDK_ACTION_START_HEARTBEAT"))) {
				BluetoothLEService.this.startHeartbeat();
			} else if (action.equals(BlueToothAction.getAction("SDK_ACTION_SEND_DATA"))) {
				BluetoothLEService.this.sendDataFromIntent(intent);
			} else if (action.equals(BlueToothAction.getAction("SDK_TEXT_RECIEDATA"))) {
				// 不处理
			} else if (action.equals(BlueToothAction.getAction( "SDK_DEVICE_DOES_NOT_SUPPORT_UART"))) {
				BluetoothLEService.this.disconnect();
			}
			
		}
	};



    // 连接蓝牙的回调类
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        // The raw notification reaches PenSession before decryption, and the decrypted copy is
        // queued; an empty value makes enqueue throw. Parsing happens on PacketReceiveThread, not
        // on the GATT callback thread.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // 接收到的数据
            byte[] data = characteristic.getValue();
            PenSession.getInstance().onDataReceived(data, gatt.getDevice().getAddress(), 2);
            data = com.dalrilor.bpen.common.BitUtils.decrypt(gatt.getDevice().getAddress(), data);
            dataQueue.enqueue(data);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Reads are forwarded to broadcastUpdate only on success, and that method acts only on
            // the transmit characteristic.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate("ACTION_DATA_AVAILABLE" , characteristic);
            }
        }


        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
        }

        // The connect chain runs as: STATE_CONNECTED, discoverServices, onServicesDiscovered,
        // enableTxNotification, descriptor write, onDescriptorWrite, sendInitialCommand.
        // firmwareVersion is cleared here and refilled by a 0x05 packet.
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);        
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                connectedAddress = gatt.getDevice().getAddress();
                connectedName = gatt.getDevice().getName();
                firmwareVersion = "";
                String intentAction = BlueToothAction.getAction("SDK_ACTION_GATT_CONNECTED");            
                connectionState = BluetoothProfile.STATE_CONNECTED;
                broadcastAction(intentAction);
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                isConnected = false;
				firmwareVersion = "";
                // Reconnects before closeGatt runs, so lastAddress and bluetoothGatt are still set
                // and connect() reuses the existing handle through bluetoothGatt.connect() instead
                // of creating a new one.
                if(143 ==status)
                {
                    connect(connectedAddress);
                    return;
                }
                // Closing here releases the handle and clears lastAddress; the decoder resets
                // clear their static state so the next pen starts from empty buffers, and delegate
                // must already be set for the didDisconnect call.
                closeGatt();
                connectedAddress = "";
                connectedName ="";
                String intentAction = BlueToothAction.getAction("SDK_ACTION_GATT_DISCONNECTED");
                connectionState = BluetoothProfile.STATE_DISCONNECTED;
                broadcastAction(intentAction); 				            			
				PenDataParser.reset();//蓝牙断开 清除变量
				PacketDecoder.reset();
				PenPacketDecoder.reset();
				Pen pen = new Pen(gatt.getDevice(), 0);
				delegate.didDisconnect(pen, status, newState);

            }
        }

        // 服务被搜到，该回调被调用
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // The services-discovered broadcast uses a plain action string, not one from
            // BlueToothAction.getAction; on failure the delegate hears a disconnect but the GATT
            // handle is left open.
            if (status == BluetoothGatt.GATT_SUCCESS) {         	
            		String intentAction;
            		intentAction = "ACTION_GATT_SERVICES_DISCOVERED";
            		broadcastAction(intentAction);
                    enableTxNotification(gatt);
            } else {
                Pen pen = new Pen(gatt.getDevice(),0);
                delegate.didDisconnect(pen, status, BluetoothProfile.STATE_DISCONNECTED);
            }
        }
        
        // Runs on every descriptor write regardless of status; enableTxNotification writes one
        // descriptor per discovery, so the start packet goes out once per connection.
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            sendInitialCommand();
        }
    };
    
    // The start packet depends on connectType and goes through sendData, so it is encrypted like
    // any other command.
    public void sendInitialCommand() {
    	// 起始发包
        byte[] startCmd = com.dalrilor.bpen.common.PenCommands.buildEmptyPacket(connectType);
        sendData(startCmd);
    }
    
	// Each call posts another self-reposting chain, so calling it twice sends two heartbeats per
	// period; removeCallbacks in disconnect and sendDataFromIntent drops every pending post of
	// heartbeatTask.
	public void startHeartbeat() {
		heartbeatHandler.postDelayed(heartbeatTask, 2*1000);
	}
	
    // Sends a two-byte heartbeat every 2000 ms and reschedules itself until removed.
    Runnable heartbeatTask = new Runnable() {
		
		@Override
		public void run() {
			byte[] heart = {0,8};
			heart.toString();
			sendData(heart);
			heartbeatHandler.postDelayed(this, 2*1000);
		}
	};

    /**
     * 向蓝牙发送数据
     */
    private void sendData(byte[] data) {
		// Without a GATT handle or device the data is dropped silently; unlike sendDataSync this
		// path holds no lock.
		if (bluetoothGatt == null) return;
		if (bluetoothGatt.getDevice() == null) return;
		DebugLog.logBytes(data ," senddata11 " );
		data = com.dalrilor.bpen.common.BitUtils.encrypt(bluetoothGatt.getDevice().getAddress(), data);//加密
		DebugLog.logBytes(data ," senddata " );
		writeToDevice(data);
	}

	int pendingFlag = 0;

	/**
	 * 与笔联接
	 * @param address  笔Mac地址
	 * @return 是否发起了连接
	 */
    public boolean connect(final String address) {
		// The address is upper-cased, so "aa:bb:cc:dd:ee:ff" and "AA:BB:CC:DD:EE:FF" both match
		// lastAddress and take the reuse branch.
		if (bluetoothAdapter == null || address == null)  return false;
		String upperaddress = address.toUpperCase();
		
		// When the same pen is requested and the handle still exists, bluetoothGatt.connect()
		// reconnects on that handle and its result becomes the return value.
		if (lastAddress != null && upperaddress.equals(lastAddress) && bluetoothGatt != null) {
			if (bluetoothGatt.connect()) {
				connectionState = BluetoothProfile.STATE_CONNECTING;
				return true;
			} else {
				return false;
			}
		}
		
		// Any other existing handle is closed before a new one replaces it in the static field.
		if (bluetoothGatt != null) {
			bluetoothGatt.close();
		}
		
		BluetoothDevice device;
		// getRemoteDevice throws IllegalArgumentException for a malformed address; that becomes a
		// false return.
		try {
			device = bluetoothAdapter.getRemoteDevice(upperaddress);
		} catch (Exception e) {
			return false;
		}
		
		if (device == null) {
			return false;
		}

		// From Android M the LE transport is requested explicitly; autoConnect is false in both
		// branches, so this is a direct connection attempt.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			bluetoothGatt = device.connectGatt(this, false, gattCallback,BluetoothDevice.TRANSPORT_LE);
		} else {
			bluetoothGatt = device.connectGatt(this, false, gattCallback);
		}
		lastAddress = upperaddress;
		connectionState = BluetoothProfile.STATE_CONNECTING;
		return true;
	}

	/**
	 * 获取已连接设备地址
	 */
	public static String getConnectedAddress() {
		// Returns "" rather than null when there is no handle or device, so callers can compare
		// the result directly.
		if (bluetoothGatt != null) {
			if (bluetoothGatt.getDevice() != null) {	
				return bluetoothGatt.getDevice().getAddress();
			} else {
				return "";
			}
		} else {
			return "";
		}
	}

	/**
	 * 发送广播
	 */
	private void broadcastAction(final String action) {
		sendBroadcast(new Intent(action));
	}

	/**
	 * 断开蓝牙联接
	 */
	public void disconnect() {
    	// Scanning and heartbeats stop even when there is no GATT to disconnect.
    	stopScan();
		if (heartbeatHandler != null) {
			heartbeatHandler.removeCallbacks(heartbeatTask);
		}
		if (bluetoothAdapter == null || bluetoothGatt == null) {
			return;
		}
		bluetoothGatt.disconnect();
	}

	/**
	 * 关闭GATT连接
	 */
    public void closeGatt() {
		// Clearing lastAddress makes the next connect() open a new GATT instead of reusing one,
		// and PenSession is cleared with the link.
		if (bluetoothGatt == null) {
			return;
		}
		lastAddress = null;
		bluetoothGatt.close();
		bluetoothGatt = null;
		PenSession.getInstance().clear();
	}

	/**
	 * 初始化蓝牙
	 * @return 是否获取到蓝牙适配器
	 */
    public boolean initialize() {
    	// Receivers and the receive thread are started before the adapter lookup, so they keep
    	// running even when this returns false. Each call starts another thread that loops forever
    	// on the same dataQueue.
    	registerReceivers();
		bluetoothManager = null;
		bluetoothAdapter = null;
		lastAddress = null;
		bluetoothGatt = null;
		connectionState = BluetoothProfile.STATE_DISCONNECTED;
		pendingState = BluetoothProfile.STATE_DISCONNECTED;
		currentRetry = 0;
		maxRetries = 5;
		retryIndex = 0;
		batchIndex = 0;
		queueIndex = 0;
        receiveBuffer = new byte[256];
        receiveCopy = new byte[256];
        tempBuffer = new byte[512];
        //开启数据队列收集
		PacketReceiveThread packetReceiveThread = new PacketReceiveThread(this, dataQueue);
		packetReceiveThread.start();
		if (bluetoothManager == null) {
			bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (bluetoothManager == null) {
				return false;
			}
		}
		bluetoothAdapter = bluetoothManager.getAdapter();
		if (bluetoothAdapter == null) {
			return false;
		}
		return true;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	@Override
	public void onCreate() {
		// 初始化
		super.onCreate();
		// The result is not checked; with a null adapter connect() returns false and stopScan does
		// nothing.
		initialize();
	}
	@Override
	public void onDestroy() {
		// 关闭
		super.onDestroy();
		// The receiver is unregistered before disconnecting, so no broadcasts arrive during
		// teardown.
		unregisterReceiver(connectReceiver);
		disconnect();
	}
	@Override
	public boolean onUnbind(Intent intent) {
		// 结束
		closeGatt();
		return super.onUnbind(intent);
	}

	// Returned from onBind and built with a reference to this service.
	private final IBinder binder = new 	BiBiBinder(this);
	BlueDelegate delegate;
	// Creates the three packet handlers around the same delegate and dataCallback, so their
	// replies go through sendDataSync; calling it again replaces the handlers and their internal
	// state.
	public void setblueDelegate(BlueDelegate delegate) {
		this.delegate = delegate;

		syncHandler = new com.dalrilor.bpen.blemanager.PacketAssembler(this,dataCallback , delegate);
		packetHandler = new BlePointParser(this,dataCallback , delegate);
		storageHandler = new PointBatchHandler(this,dataCallback , delegate);

	}

	// Casts the payload to byte[]; any other type throws ClassCastException on the caller's
	// thread.
	AckSender dataCallback = new AckSender() {
		@Override
		public void send(Object data) {
			sendDataSync((byte[])data);
		}
	};

	private void broadcastReceivedData(final String action) {
		// Always copies 256 bytes, so after a 20-byte value bytes 20 to 255 still hold data from
		// earlier, longer values.
		System.arraycopy(this.receiveBuffer, 0, this.receiveCopy, 0, 256);
        Intent intent = new Intent(action);
        Bundle bundle = new Bundle();
        bundle.putByteArray("Receive_Buffer", this.receiveCopy);
        intent.putExtra("Receive_Data", bundle);
        sendBroadcast(intent);
	}

	
	// Acts only on the transmit characteristic; other UUIDs are printed and ignored.
	private void broadcastUpdate( final String action,final BluetoothGattCharacteristic characteristic) {
		characteristic.toString();
		System.out.println("broadcastUpdate:"+characteristic.toString());
		if (Constants.TX_CHAR_UUID.equals(characteristic.getUuid())) {
			Calendar calendar = Calendar.getInstance();
			long millis = calendar.get(Calendar.MILLISECOND);
			long seconds = calendar.get(Calendar.SECOND);//得到秒
			System.out.println("receive: timestamp: " + seconds + " " + millis);

			byte[] data = characteristic.getValue();
			int receiveDataLength = data.length;
			int i = 0;
			for (; i < data.length; i++) {
				this.receiveBuffer[i] = data[i];
			}
			
			this.broadcastReceivedData(action);
            if (data.length > 2) {
                // Sequence check on byte 5: with lastSequence 255 and an incoming 0, 256 % 256 = 0
                // matches; with an incoming 3 the mismatch resyncs lastSequence to 3.
                int sequence = (data[5] & 0xFF);
                if (this.lastSequence < 0) {
                    this.lastSequence = sequence;
                    return;
                }
                this.lastSequence++;
                this.lastSequence %= 256;
                if (this.lastSequence != sequence) {
                    this.lastSequence = sequence;
                }
            }
		}

	}

	// Locks on the service instance so replies from the packet handlers are not interleaved with
	// each other.
	private void sendDataSync(byte[] data) {
		synchronized (this) {
			if (bluetoothGatt == null) return;
			if (bluetoothGatt.getDevice() == null) return;
			DebugLog.logBytes(data,"0 senddata11 ");
			byte[] pendingData = com.dalrilor.bpen.common.BitUtils.encrypt(bluetoothGatt.getDevice().getAddress(), data);//加密
			        writeToDevice(pendingData);
		}
	}
	/**
	 * 向蓝牙发送数据
	 * @param intent 携带"data"字节数组的意图
	 */
	public void sendDataFromIntent(Intent intent) {
		// Any explicit send cancels pending heartbeats; they resume only after another heartbeat
		// broadcast.
		byte[] data = intent.getByteArrayExtra("data");
		com.dalrilor.bpen.common.BitUtils.formatBytes(data);
		if (heartbeatHandler != null) {
			heartbeatHandler.removeCallbacks(heartbeatTask);
		}
		sendData(data);
	}

	/**
	 *  
	 * 描述：使能蓝牙notification
	 *
	 */
	public void enableTxNotification(BluetoothGatt gatt) {
		// Picks the service and characteristic pair by device name: a name containing "ZBP1-" uses
		// set 1, otherwise one containing "UBT" uses set 2, and any other name uses the default
		// set. A null name means no notification is enabled and no start packet is sent.
		try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
				}
				if (gatt != null) {
					if (gatt.getDevice() != null) {
						String deviceName = gatt.getDevice().getName();

						if (deviceName != null) {
                            UUID RX_SERVICE_UUID = Constants.RX_SERVICE_UUID;
							UUID TX_CHAR_UUID = Constants.TX_CHAR_UUID;
							if (deviceName.contains("ZBP1-")) {
								RX_SERVICE_UUID = Constants.RX_SERVICE_UUID1;
								TX_CHAR_UUID = Constants.TX_CHAR_UUID1;
							} else if (deviceName.contains("UBT")) {
								RX_SERVICE_UUID = Constants.RX_SERVICE_UUID2;
								TX_CHAR_UUID = Constants.TX_CHAR_UUID2;
							}
							 BluetoothGattService RxService = gatt.getService(RX_SERVICE_UUID);
							logCharacteristics();

							// Without the expected service it disconnects and, after 1000 ms,
							// closes the GATT and connects again to the same address, which runs
							// discovery again.
							if (RxService == null) {
								logMessage("Rx service not found!");
								pendingAddress = gatt.getDevice().getAddress();
                                disconnect();
								reconnectHandler.postDelayed(reconnectTask, 1000);
								return;
							}

							if (gatt.getService(ServiceConstants.SPECIAL_SERVICE_UUID) != null) {
								hasSpecialService = 1;
							}else {
								hasSpecialService = 0;
							}

							 // A missing characteristic ends the setup without notifications; a
							 // missing CCCD descriptor throws and is caught below with the same
							 // outcome.
							 BluetoothGattCharacteristic TxChar = RxService.getCharacteristic(TX_CHAR_UUID);
							if (TxChar == null) {
								logMessage("Tx charateristic not found!");
								return;
							}
                            gatt.setCharacteristicNotification(TxChar, true);
							 BluetoothGattDescriptor descriptor = TxChar.getDescriptor(Constants.CCCD);
                            descriptor.setValue( BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE );// 开启通知
                            gatt.writeDescriptor(descriptor);
						}
					}
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void logMessage(String strMessage) {
	}

	// Requests high connection priority on every write, then picks the receive characteristic by
	// device name with the same rules as enableTxNotification. The write result is not checked,
	// and a null device name means nothing is written.
	public void writeToDevice(byte[] sendData ) {
		if (bluetoothGatt == null) return;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			boolean b = bluetoothGatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
			System.out.println("High Conn3:" + b);
		}
		if (bluetoothGatt != null) {
			if (bluetoothGatt.getDevice() != null) {
				String deviceName = bluetoothGatt.getDevice().getName();
				if (deviceName != null) {
                    UUID RX_SERVICE_UUID = Constants.RX_SERVICE_UUID;
					UUID RX_CHAR_UUID = Constants.RX_CHAR_UUID;
					if (deviceName.contains("ZBP1-")) {
						RX_SERVICE_UUID = Constants.RX_SERVICE_UUID1;
						RX_CHAR_UUID = Constants.RX_CHAR_UUID1;
					} else if (deviceName.contains("UBT")) {
						RX_SERVICE_UUID = Constants.RX_SERVICE_UUID2;
						RX_CHAR_UUID = Constants.RX_CHAR_UUID2;
					}
					 BluetoothGattService RxService = bluetoothGatt
							.getService(RX_SERVICE_UUID);
					logMessage("mBluetoothGatt null" + bluetoothGatt);
					if (RxService == null) {
						logMessage("Rx service not found!");
						// The missing-service and missing-characteristic cases broadcast a plain
						// action string rather than one built by BlueToothAction.getAction.
						broadcastAction("DEVICE_DOES_NOT_SUPPORT_UART");
						return;
					}
					 BluetoothGattCharacteristic RxChar = RxService
							.getCharacteristic(RX_CHAR_UUID);
					if (RxChar == null) {
						logMessage("Rx charateristic not found!");
						broadcastAction("DEVICE_DOES_NOT_SUPPORT_UART");
						return;
					}
					RxChar.setValue(sendData);
					boolean status = bluetoothGatt.writeCharacteristic(RxChar);
				}
			}
		}
	}

		/**
		 * 自定义收数队列
		 */
	public class PacketQueue {
		/**
		 * ConcurrentLinkedQueue holds the packets, while the PacketQueue monitor carries the wait
		 * and notify signalling between the GATT callback and the receive thread.
		 */
		private ConcurrentLinkedQueue queue; // 队列，使用系统自带的ConcurrentLinkedQueue实现。

		public int count = 0;

		public PacketQueue() {
			queue = new ConcurrentLinkedQueue();
		}

		/**
		 * 数据入队列，并发送信号量。
		 *
		 */
		public synchronized void enqueue( byte[] packet) {
			// Empty packets are rejected with IllegalArgumentException, which is thrown back into
			// onCharacteristicChanged.
			if (packet.length > 0) {
				queue.offer(packet); // 入队列。
				// notify wakes one waiting consumer; the queue is filled only by
				// onCharacteristicChanged.
				notify(); // 发送入队列信号量。
			} else {
				throw new IllegalArgumentException();
			}
		}

		/**
		 * 数据出队列
		 */
		public synchronized byte[] dequeue() {
			// The loop re-checks emptiness after every wake; an interrupt is printed and waiting
			// resumes, so interrupting the consumer does not stop it.
			while (queue.isEmpty()) {
				// 队列为空时等待
				try {
					wait(); // 等待入队列信号量
				} catch ( InterruptedException e) {
					e.printStackTrace();
				}
			}
			return (byte[]) queue.poll(); // 出队列。
		}
	}





	// 数据处理、接收线程
	public class PacketReceiveThread extends Thread {
		private PacketQueue queue;
        Context context;
		
		public PacketReceiveThread(Context context, PacketQueue queue) {
			this.queue = queue;
            this.context = context;
		}
		@Override
		public void run() {
			// The loop has no exit; each pass blocks in dequeue until a packet is available.
			while (true) {
				// 队列为空时阻塞。
			byte[] raw = queue.dequeue();
                long timestamp = System.currentTimeMillis();

				// The first byte picks the handler; unknown types fall to the default case and are
				// dropped.
				byte rawType = raw[0];

				switch (rawType){
				case 0x00:
					if (raw[1] == 0x01) {
						if (raw.length < 3) {
							continue;
						}
						try {
							// Gap check: the last byte is an unsigned point counter and each point
							// takes five bytes. For a 20-byte packet ending in 40 after lastPoint
							// 30, itemLength is 4 and 40 - 4 - 30 = 6 points go into lostTotal and
							// possibly maxLost. No gap is counted when the counter wraps below
							// lastPoint.
							long itemNumber = BitUtils.toUnsignedLong(raw[raw.length-1]);
							long itemLength = raw.length / 5;
							if (lastPoint == -1) {
								lastPoint = itemNumber;
							} else if (lastPoint < itemNumber && itemNumber - itemLength != lastPoint) { //丢失点
								lostTotal += itemNumber - itemLength - lastPoint;
								if (maxLost < itemNumber - itemLength - lastPoint) {
									maxLost = itemNumber - itemLength - lastPoint;
								}
							}
							pointOffset += itemLength;
							// pointOffset stays in 0 to 254 because of the modulo 255.
							pointOffset = pointOffset % (256 - 1);

							long offset;
							if (firstPoint == -1) {
								firstPoint = itemNumber;
							}

							if (firstPoint < lastPoint) { //firstPoint为起始点
								offset = lastPoint - firstPoint; //lastPoint为点指针
							} else {
								offset = 255 - firstPoint + lastPoint;
							}


							DebugLog.logBytes(raw," ;; recies_point=" + itemLength);
							if (lastPoint == -1) {
								pointOffset = offset;
							}
							lastPoint = itemNumber; //lastPoint为点指针。
							packetHandler.parseFivePacketData(raw);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
						// Point packets leave the 0x00 case here; all other 0x00 packets fall
						// through to the sub-type switch on byte 1.
						break;
					}
					DebugLog.dumpBytes(raw);
					switch (raw[1]) {
					case (byte) 0x09:// 已绑定其它手机，断开连接
						// The text from byte 2 onward is read before disconnecting, and the
						// delegate is told after the disconnect has started.
						String boundMobile = BitUtils.bytesToString(raw, 2, raw.length - 2);
						disconnect();
						delegate.notifyBoundMobile(boundMobile);
						break;
					case (byte) 0x11:// 数据同步类型
						int syncMode = BitUtils.toUnsignedInt(raw[2]);
						delegate.notifyDataSynchronizationMode(syncMode);
						break;
					case (byte) 0x14:// 同步完成
						delegate.notifySyncComplete();
						break;
					case (byte) 0x1A:// 事件状态数据
						switch (raw[2]) {
						case (byte) 0x06:
							break;
						case (byte) 0x07:// 摄像头被遮挡
							delegate.notifyCameraState();
							DebugLog.log("REMAINING_PROCESS", " 摄像头被遮挡 ");
							break;
						case (byte) 0x09:// 充电状态
							byte state_change_mode = raw[3];
							// Byte 3 maps 1 and 2 straight through; any other value is reported as
							// 0.
							if (state_change_mode == 1){
								delegate.notifyChargeState(1);
							}
							else if (state_change_mode == 2){
								delegate.notifyChargeState(2);
							}
							else{
								delegate.notifyChargeState(0);
							}
							break;
						default:
							break;
						}
						break;
					case (byte) 0x1D:// 加速度传感器参数
						// Three 2-byte values at offsets 2, 4 and 6 are scaled by 0.06, so a raw
						// 1000 becomes 60.0; the angle at offset 8 is read only when at least 10
						// bytes are present and is 0 otherwise.
						float accX = BitUtils.bytesToInt(raw, 2, 2) * 0.06f;
						float accY = BitUtils.bytesToInt(raw, 4, 2)  * 0.06f;
						float accZ = BitUtils.bytesToInt(raw, 6, 2) * 0.06f;
						int angle = 0 ;
						if(raw.length >= 10){
							angle =  BitUtils.bytesToInt(raw,8,2);
						}

						delegate.accelerometerDataSendFromPenOnXYZ(accX, accY, accZ,angle);
						break;
					case (byte) 0x20:
						if (raw.length < 3) {
							// continue here restarts the outer while loop, so short packets are
							// skipped without reaching any parser.
							continue;
						}
						try {
							packetHandler.parseSixPacketData(raw);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
						break;
					case (byte) 0x22:
						if (raw.length < 3) {
							continue;
						}
						try {
							packetHandler.parseSixPacketDataBatched(raw);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
						break;
					case (byte) 0x03:// 电池电量
						int battery = BitUtils.toUnsignedInt(raw[2]);
						delegate.notifyBattery(battery);
						break;
					case (byte) 0x04:
						// The pen's 0x04 packet is answered with an empty text command.
						PenCommands.sendText(BluetoothLEService.this, "");
						break;
					case (byte) 0x05:// 固件版本
						String version = BitUtils.bytesToString(raw,2, raw.length - 2);
						firmwareVersion = version;
						delegate.notifyFirmwareWithNewVersion(version); 
						// The model is the name prefix before the first "-", so "ABC-123" gives
						// "ABC"; names with no "-" or starting with it send no model.
						if(connectedName != null && !connectedName.equals("") &&  connectedName.indexOf("-") > 0){
							delegate.notifyModel(connectedName.substring(0, connectedName.indexOf("-")));//产品型号
						}
						break;
					case (byte) 0x06:// 未同步数据比例
						// When the connect request asked not to delete offline notes, a flag
						// command goes to the pen before the percentage is reported.
						if (!BluetoothLEService.shouldDelete) {
							PenCommands.sendFlag(context, true);
						}
						delegate.unsynchronizedDataWithPercentage(BitUtils.readPercentage(raw));
						break;
					case (byte) 0x07:// 检查是否可以继续使用
						byte state = raw[2];
						// States 1 and 3 send a time sync, with argument 1 for names starting with
						// "BBBB8", and only then report didConnect; states 2 and 4 report failure
						// and any other state is ignored.
						if (state == 1 || state == 3) {
							if (bluetoothGatt != null) {
								if (bluetoothGatt.getDevice() != null && bluetoothGatt.getDevice().getName() != null && bluetoothGatt.getDevice().getName().startsWith("BBBB8")) {
									PenCommands.sendTimeSync(BluetoothLEService.this, 1);
								} else {
									PenCommands.sendTimeSync(BluetoothLEService.this);
								}
								Pen pen = new Pen(bluetoothGatt.getDevice(),0);
								BluetoothLEService.this.delegate.didConnect(pen, 0, 2);
							}
							delegate.notifyContinueToUseSuccess();
						} else if (state == 2 || state == 4) {
							delegate.notifyContinueToUseFail();
						}
						break;
					default:
						break;
					}
					break;
				case 0x01:
					DebugLog.dumpBytes(raw);
					if (raw.length < 3) {
						continue;
					}
					byte mode = raw[0];
					// Types 0x01, 0x06 and 0x07 go to the packet assembler, with 0x06 and 0x07
					// selecting mode 0 and 1.
					syncHandler.handlePacket(raw);
					break;
				case 0x02:
					if (raw.length < 3) {
						continue;
					}
					try {
						DebugLog.dumpBytes(raw);
						// Types 0x02, 0x08 to 0x0B go to the batch handler: 0x08 and 0x09 as batch
						// mode 0 and 1, 0x0A and 0x0B as flex mode 0 and 1.
						storageHandler.handleNormalPackets(raw);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					break;
				case 0x06:
					if (raw.length < 3) {
						continue;
					}
					DebugLog.dumpBytes(raw);
					syncHandler.handlePacketWithMode (raw, 0);
					break;
				case 0x07:
					if (raw.length < 3) {
						continue;
					}
					DebugLog.dumpBytes(raw);
					syncHandler .handlePacketWithMode(raw, 1);
					break;
				case 0x08:
					if (raw.length < 3) {
						continue;
					}
					try {
						DebugLog.dumpBytes(raw);
						storageHandler.handleBatchPackets(raw, 0);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					break;
				case 0x09:
					if (raw.length < 3) {
						continue;
					}
					try {
						DebugLog.dumpBytes(raw);
						storageHandler.handleBatchPackets(raw, 1);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					break;
				case 0x0A:
					if (raw.length < 3) {
						continue;
					}
					try {
						DebugLog.dumpBytes(raw);
						storageHandler.handleFlexPackets(raw, 0);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					break;
				case 0x0B:
					if (raw.length < 3) {
						continue;
					}
					try {
						DebugLog.dumpBytes(raw);
						storageHandler.handleFlexPackets(raw, 1);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					break;

				default:
					break;
				}
			} 
		}
	}

}
