/*
 * Holds the broadcast action names used by the SDK's Bluetooth code, and turns each one into the
 * string that is actually sent, through getAction. getAction appends one suffix that is built the
 * first time it is needed and then cached. Senders and receivers must both use getAction, because
 * a filter registered on a bare constant will not match an action that carries the suffix.
 */
package com.dalrilor.bpen.common;

import androidx.annotation.NonNull;

	public
	class
	BlueToothAction {
		
	 /**
	  * These are bare keys. PenCommands, for instance, broadcasts getAction(_ACTION_SEND_DATA)
	  * rather than _ACTION_SEND_DATA, so any match has to be on the suffixed form.
	  */
	 public static final	String _ACTION_ASK_BINDPHONE = "SDK_ACTION_ASK_BINDPHONE";
	    public static final	String _ACTION_BINDPHONE = "SDK_ACTION_BINDPHONE";									        //发出绑定信息
	    public static final	String _ACTION_CONNECT = "SDK_CTION_CONNECT";										     			//蓝牙连接字符串
	    public static final	String _ACTION_DATA_AVAILABLE = "SDK_ACTION_DATA_AVAILABLE";						//蓝牙连接成功后，可以接收数据
	    public static final	String _ACTION_DISCONNECTED = "SDK_ACTION_DISCONNECTED";
	    public static final	String _ACTION_DRAW_RECIEVE_DBUFF = "SDK_ACTION_DRAW_RECIEVE_DBUFF";
	    public static final	String _ACTION_FIRMWARE_VERSION = "SDK_ACTION_FIRMWARE_VERSION";
	    public static final	String _ACTION_GATT_CONNECTED = "SDK_ACTION_GATT_CONNECTED";
	    public static final	String _ACTION_GATT_DISCONNECTED = "SDK_ACTION_GATT_DISCONNECTED";
	    public static final	String _ACTION_RECIEVE_DBUFF = "SDK_ACTION_RECIEVE_DBUFF";
	    public static final	String _ACTION_REFRESH_LOSSDATAPROCESS = "SDK_ACTION_REFRESH_LOSSDATAPROCESS";
	    public static final	String _ACTION_RESULT_BINDPHONE = "SDK_ACTION_RESULT_BINDPHONE";
	    public static final	String _ACTION_RESULT_CONNECT = "SDK_ACTION_RESULT_CONNECT";												//通知主线程连接成功
	    public static final	String _ACTION_RESULT_DISCONNECTED = "SDK_ACTION_RESULT_DISCONNECTED";							//通知主线程连接断开
	    public static final	String _ACTION_RESULT_SCANDEVICE = "SDK_ACTION_RESULT_SCANDEVICE";									 //搜索到了设备
	    public static final	String _ACTION_RESULT_SCANDEVICE_MYMAC = "SDK_ACTION_RESULT_SCANDEVICE_MYMAC";
	    public static final	String _ACTION_RESULT_SCANDEVICE_NOTFOUND = "SDK_ACTION_RESULT_SCANDEVICE_NOTFOUND";
	    
	    public static final	String _ACTION_RESULT_UNBINDPHONE = "SDK_ACTION_RESULT_UNBINDPHONE";
	    public static final	String _ACTION_RESULT_UPDATEDEVICE = "SDK_ACTION_RESULT_UPDATEDEVICE";
	    public static final	String _ACTION_SCAN = "SDK_ACTION_SCAN";																				  //搜索符合条件的设备 
	    public static final	String _ACTION_SCAN_STOP = "SDK_ACTION_SCAN_STOP";
	    public static final	String _ACTION_SCAN_TO_CONNECT = "SDK_ACTION_SCAN_TO_CONNECT";
	    public static final	String _ACTION_SEND_DATA = "SDK_ACTION_SEND_DATA";
	    public static final	String _ACTION_SEND_DEVICEID = "SDK_ACTION_SEND_DEVICEID";
	    public static final	String _ACTION_SEND_RESPON_STATUS = "SDK_ACTION_SEND_RESPON_STATUS";
	    public static final	String _ACTION_START_HEARTBEAT = "SDK_ACTION_START_HEARTBEAT";
	    public static final	String _ACTION_STOP_SCAN = "SDK_ACTION_STOP_SCAN";
	    public static final	String _ACTION_UNBINDPHONE = "SDK_ACTION_UNBINDPHONE";
	    public static final	String _ACTION_UPDATEDEVICE = "SDK_ACTION_UPDATEDEVICE";
	    public static final	String _ACTION_UPDATEPENDATA = "SDK_ACTION_UPDATEPENDATA";
	    public static final	String _DEVICE_DOES_NOT_SUPPORT_UART = "SDK_DEVICE_DOES_NOT_SUPPORT_UART";
	    public static final	String _TEXT_RECIEDATA = "SDK_TEXT_RECIEDATA";
			/**
			 * Cached suffix shared by every getAction call. The empty string means it has not been
			 * built yet; because the field is package-private and not final, any change to it
			 * alters every action name produced afterwards.
			 */
			static String temp="";
	    // Appends a suffix, built once and then reused, to the given action name
	    @NonNull
			public static String getAction(String action){
	    	// Built with argument 4 on first use. If buildSuffix returned an empty string, this
	    	// check would stay true and buildSuffix would be called again on the next request.
	    	if(temp.equals("")){
	    		temp=FirmwareFiles.buildSuffix(4);
	    	}
				// With suffix S, _ACTION_SEND_DATA becomes "SDK_ACTION_SEND_DATA" followed by S; a
				// null action gives "null" followed by S, because string concatenation turns null
				// into "null".
				return action+temp;
	    }
	}
