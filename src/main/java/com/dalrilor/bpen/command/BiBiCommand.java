/*
 * Provides static pen-control calls that do not drive Bluetooth themselves: most build an Intent
 * whose action comes from BlueToothAction and broadcast it, carrying an address, flags or a byte
 * command in its extras for a receiver to act on. Many first check that the default adapter exists
 * and is enabled, and return false or do nothing when it is not. Connection state is read from
 * static members of BluetoothLEService. The static timedisconnect stamp written by disconnect
 * blocks every connect overload for two seconds. The firmware check turns that state into a JSON
 * request for FirmwareChecker and answers through CheckVersionCallback, and raw-data recording and
 * replay go to the RawDataRecorder singleton.
 */
package com.dalrilor.bpen.command;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.dalrilor.bpen.callback.CheckVersionCallback;
import com.dalrilor.bpen.callback.StoreDataCallback;
import com.dalrilor.bpen.common.BlueToothAction;
import com.dalrilor.bpen.common.Constants;
import com.dalrilor.bpen.common.DeviceNames;
import com.dalrilor.bpen.common.FirmwareFiles;
import com.dalrilor.bpen.model.Biji;
import com.dalrilor.bpen.model.Pen;
import com.dalrilor.bpen.service.BluetoothLEService;

import recorder.RawDataRecorder;

import firmware.FirmwareCallback;
import firmware.FirmwareChecker;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;


public class BiBiCommand {

   /**
    * Time in milliseconds of the last disconnect request; it is static, so it is shared by all
    * callers, and it stays 0 until disconnect runs.
    */
   static long timedisconnect;
	public BiBiCommand() {
	}
	

	public float getPageWidth(int pageNo){
		// Element 0 of the array from Biji.getPage is returned as the width; getPageHeight reads
		// element 1 of the same array.
		float[] pagesize=Biji.getPage(pageNo);
		return pagesize[0];
	}
	
	public float getPageHeight(int pageNo){
		float[] pagesize=Biji.getPage(pageNo);
		return pagesize[1];
	}
	public static boolean startScanWithQueue(Context cx){
		BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
		if(btAdapter == null||!btAdapter.isEnabled()){
			return false;
		}else{
			Intent seintent = new Intent(BlueToothAction.getAction("SDK_ACTION_SCAN"));
			cx.sendBroadcast(seintent);
			return true;
		}

	}

	public static boolean stopscan(Context cx){
		BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
		if(btAdapter == null||!btAdapter.isEnabled()){
			return false;
		}else{
			Intent seintent = new Intent(BlueToothAction.getAction("SDK_ACTION_STOP_SCAN"));
			cx.sendBroadcast(seintent);
			return true;
		}

	}

	
	public static boolean connect(Context cx,String deviceAddress){
		BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
		// Refuses for 2000 ms after disconnect: a disconnect at time t makes a call at t+1500
		// return false, while one at t+2500 goes ahead. A true result only means the broadcast was
		// sent, not that a link was made.
		if(btAdapter == null||!btAdapter.isEnabled()||((System.currentTimeMillis()-timedisconnect)<2000)){
			return false;
		}else{
			Intent seintent = new Intent(BlueToothAction.getAction("SDK_CTION_CONNECT"));
			seintent.putExtra("address", deviceAddress);
			cx.sendBroadcast(seintent);
			return true;
		}

	}

	
	public static boolean connect(Context cx, String deviceAddress,
			boolean shouldDelete) {
		BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
		if (btAdapter == null || !btAdapter.isEnabled()|| ((System.currentTimeMillis() - timedisconnect) < 2000)) {
			return false;
		} else {
			Intent seintent = new Intent(BlueToothAction.getAction("SDK_CTION_CONNECT"));
			seintent.putExtra("address", deviceAddress);
			// Same checks and action as the address-only overload; this one just adds the
			// shouldDelete flag to the broadcast.
			seintent.putExtra("shouldDelete", shouldDelete);
			cx.sendBroadcast(seintent);
			return true;
		}

	}

	
	public static boolean connect(Context cx, String deviceAddress, int connectType) {
		BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
		if (btAdapter == null || !btAdapter.isEnabled()|| ((System.currentTimeMillis() - timedisconnect) < 2000)) {
			return false;
		} else {
			Intent seintent = new Intent(BlueToothAction.getAction("SDK_CTION_CONNECT"));
			seintent.putExtra("address", deviceAddress);
			// Differs from the other overloads only in the int connectType extra.
			seintent.putExtra("connectType", connectType);
			cx.sendBroadcast(seintent);
			return true;
		}

	}

	public static void disconnect(Context cx){
		BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
		if(btAdapter == null||!btAdapter.isEnabled()){
			return;
		}
		// The stamp is set only after the adapter check passes, so a call made while Bluetooth is
		// off does not start the two-second block on connect.
		timedisconnect=System.currentTimeMillis();
		Intent seintent = new Intent(BlueToothAction.getAction("SDK_ACTION_DISCONNECTED"));
		cx.sendBroadcast(seintent);
	}



	public static void setRealtimeMaxOutPoint(Context cx,int RealtimeMaxOutPoint)
	{	
		byte[] data = new byte[4];
		data[0] = (byte)0x00;
		data[1] = (byte)0x19;
		data[2] = (byte)0x0f;
		// The int is cut to its low byte, so 300 goes out as 44. Unlike most senders here, this
		// method does not check the adapter first.
		data[3] = (byte)RealtimeMaxOutPoint;
		Intent intent = new Intent(BlueToothAction.getAction("SDK_ACTION_SEND_DATA"));
		intent.putExtra("data", data);
		cx.sendBroadcast(intent);
	}
	public static void shouldFilterPointsNearStrokeEnd(Boolean shouldFilter)
	{
		// shouldFilter is unboxed here, so a null argument throws. The level goes into a static
		// field of BluetoothLEService and affects every later use of that field.
		if(shouldFilter)
		{
			BluetoothLEService.filterLevel=4;
		}else{
			BluetoothLEService.filterLevel=0;
		}
	}
	
	public static void switchSynchronizationMode(Context cx,int Mode)
	{	
		BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
		if(btAdapter == null||!btAdapter.isEnabled()){
			return;
		}
		byte[] data = new byte[3];
		data[0] = (byte)0x00;
		data[1] = (byte)0x0D;
		data[2] = (byte)Mode;
		Intent intent = new Intent(BlueToothAction.getAction("SDK_ACTION_SEND_DATA"));
		intent.putExtra("data", data);
		cx.sendBroadcast(intent);
	}

    public static int  BeginSaveRawDataToFile(Context context, String path, String userNick){
    	// The byte 1 command is sent before recording starts. It is skipped without error when the
    	// adapter is off, but recording still begins and the recorder's result is returned.
    	senddecodeingrate(context,(byte)1);
    	RawDataRecorder rd=RawDataRecorder.getInstance();
    	int num=rd.beginSave(context, path, userNick);
    	return num;
    }
    /**
     * Returns whatever closeSave of the shared recorder gives back, so it depends on an earlier
     * BeginSaveRawDataToFile on the same singleton.
     */
    public static String CloseSaveRawDataToFile(){
    	RawDataRecorder rd=RawDataRecorder.getInstance();
    	return rd.closeSave();
    }
	public static void DeleteData(Context context){
		Intent intent = new Intent(BlueToothAction.getAction("SDK_ACTION_SEND_DATA"));
		byte[] da = new byte[4];
		da[0] = 0x00;
		da[1] = 0x19;
		// The fourth byte is never set, so it keeps Java's default of 0.
		da[2] = 0x08;
		intent.putExtra("data", da);
		 context.sendBroadcast(intent);
	}
	public static void cameraControl(Context context,int flag){
		Intent intent = new Intent(BlueToothAction.getAction("SDK_ACTION_SEND_DATA"));
		byte[] da = new byte[4];
		da[0] = 0x00;
		da[1] = 0x19;
		da[2] = 0x07;
		// Only the low byte of flag is sent; 256 would go out as 0.
		da[3] = (byte)flag;
		intent.putExtra("data", da);
		context.sendBroadcast(intent);

	}
	public static boolean isConnect(Context context ) {
		List<BluetoothDevice> devicesList = new ArrayList<BluetoothDevice>();

		// On API levels below 18 the check is skipped and false is returned.
		if (Build.VERSION.SDK_INT >= 18) {
			BluetoothManager bl = (BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE);
			if(bl!=null){
			    // Only devices connected on the GATT_SERVER profile are checked. True is returned
			    // for the first one with a non-null name that DeviceNames.isPenName accepts.
			    devicesList = bl.getDevicesMatchingConnectionStates(BluetoothProfile.GATT_SERVER, new int[] { BluetoothProfile.STATE_CONNECTED });
				if(devicesList!=null){
					for (int i = 0; i < devicesList.size(); i++) {
						BluetoothDevice bd = devicesList.get(i);
						if (bd.getName() != null) {
							if(DeviceNames.isPenName(bd.getName())){
								return true;
							}
						}
					}
				}
			}
		}
		return false;
	}

	@SuppressWarnings("static-access")
	private static int checkConnect(){

		// Returns 0 when no pen is connected, 1 when one is, and 2 when its name contains either
		// DFU name constant; checkFirmwareVersion picks its request MAC from this value.
		Pen pen = BiBiCommand.getConnectedPen();
		int result = 0;
		if (pen != null) {
			result = 1;
			if (pen.getName().contains(Constants.DFU_BLUE_NAME) || pen.getName().contains(Constants.DFU_BLUE5_NAME)) {
				result = 2;
			}
		}
		return result;
	}
	public static void checkFirmwareVersion(final CheckVersionCallback cv){
		int connectType = checkConnect();
		String curFirmwareVersion = BluetoothLEService.firmwareVersion;
		String mac = BluetoothLEService.connectedAddress;
		String DeviceName = BluetoothLEService.connectedName;
		if (connectType == 0) {
			// Returns at once, so no request is made when nothing is connected.
			cv.onError(0, "没有连接设备");
			return;
		}else if (connectType == 1) {
			
		} else if (connectType == 2) {
			// Query with the MAC address whose last byte is one lower
			String[] macStr = BluetoothLEService.connectedAddress.split(":");
			// Element 5 of the decoded address, less one, is masked to 0 to 255. This wraps a last
			// byte of 0x00 to 0xFF and keeps a signed byte such as 0x80 (-128) from going
			// negative: it gives 0x7F.
			int decMac = (FirmwareFiles.hexToBytes(BluetoothLEService.connectedAddress.replaceAll(":", ""))[5] - 1) & 0xFF;
			String finQuary = Integer.toHexString(decMac);
			// Integer.toHexString drops leading zeros, so 0x0F gives "f". It is padded to "0f" and
			// then upper-cased into the sixth group, as in "...:0F".
			if (finQuary.length() == 1) {
				finQuary = "0" + finQuary;
			}
			mac = macStr[0] + ":" + macStr[1] + ":" + macStr[2] + ":" + macStr[3] + ":" + macStr[4] + ":" + finQuary.toUpperCase();
		}
		JsonObject json = new JsonObject();
		json.addProperty("curFirmwareVersion",curFirmwareVersion);
		json.addProperty("mac", mac);
		json.addProperty("", DeviceName);
		try {
			// The callback runs whenever FirmwareChecker calls it. If checkFirmware throws, the
			// exception is only printed, and cv gets neither a callback nor an error.
			FirmwareChecker.checkFirmware(json, new FirmwareCallback() {
                @Override
                public void onSuccess(JsonObject response) {
                    String responsestr = FirmwareFiles.toText(response.get("code"));
                    // Only a code of "200" counts as success. Its "response" field is text that is
                    // parsed a second time as a JSON object to read the version and file URL.
                    if (responsestr.equals("200")) {
                        String backInfo = FirmwareFiles.toText(response.get("response"));
                        JsonParser jsonReader = new JsonParser();
                        JsonObject backDataJson = jsonReader.parse(backInfo).getAsJsonObject();
                        String newestVersion = FirmwareFiles.toText(backDataJson.get("newstFirmware"));
                        String firmwareUrl = FirmwareFiles
                                .toText(backDataJson.get("fileurl"));
                        // The result is passed as status 1 with the newest version and the
                        // download URL.
                        cv.callback(1, newestVersion, firmwareUrl);
                    } else {
                        cv.onError(0, "");
                    }
                }

                @Override
                public void onFailure(JsonObject response) {
                    // A failure reports the same error code 0 as a non-200 reply, so the caller
                    // cannot tell the two apart.
                    cv.onError(0, "");
                }
            });
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	public static void senddecodeingrate(Context cx,byte senddecodeingrate) {
		BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
		if(btAdapter == null||!btAdapter.isEnabled()){
			return;
		}
		byte[] da = new byte[3];
		da[0] = (byte)0x00;
		da[1] = (byte)0x12;
		// The rate byte is sent unchanged after the 0x00, 0x12 prefix.
		da[2] = (byte)senddecodeingrate;
		Intent inten =
				new Intent(BlueToothAction.getAction("SDK_ACTION_SEND_DATA"));
		inten.putExtra("data", da);
		cx.sendBroadcast(inten);
	}
	public static void askPenToUpdateReminingDataBytes(Context cx) {
		BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
		if(btAdapter == null||!btAdapter.isEnabled()){
			return;
		}
		byte[] da = new byte[0];
		Intent inten =
				new Intent(BlueToothAction.getAction("SDK_ACTION_SEND_DATA"));
		inten.putExtra("data", da);
		cx.sendBroadcast(inten);
	}


	public static void startSynchronizationBatchDatas(Context cx) {

		byte[] da = new byte[0];
		Intent inten =
				new Intent(BlueToothAction.getAction("SDK_ACTION_SEND_DATA"));
		inten.putExtra("data", da);
		cx.sendBroadcast(inten);
	}

	public static void deleteSynchronizedDataInPen(Context cx) {

		byte[] da = new byte[0];
		Intent inten =
				new Intent(BlueToothAction.getAction("SDK_ACTION_SEND_DATA"));
		inten.putExtra("data", da);
		cx.sendBroadcast(inten);
	}
	public static void BatchDataClose(Context cx) {
		byte[] da = new byte[0];
		Intent inten =
				new Intent(BlueToothAction.getAction("SDK_ACTION_SEND_DATA"));
		inten.putExtra("data", da);
		cx.sendBroadcast(inten);
	}
	public static void BatchDataOpen(Context cx) {
		byte[] da = new byte[0];
		Intent inten =
				new Intent(BlueToothAction.getAction("SDK_ACTION_SEND_DATA"));
		inten.putExtra("data", da);
		cx.sendBroadcast(inten);
	}
	public static void CleanBatchData(Context cx) {
		// Unlike the empty-payload senders above, this one sends a two-byte command built from
		// Constants.
		byte[] da = {(byte) Constants.COMMAND_LESS, (byte) Constants.COMMAND_LESS_PenFlashPointDataClear};
		Intent inten =
				new Intent(BlueToothAction.getAction("SDK_ACTION_SEND_DATA"));
		inten.putExtra("data", da);
		cx.sendBroadcast(inten);
	}


	public static void upgradePenFirmwareWithProgress(Context cx) {
		BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
		if(btAdapter == null||!btAdapter.isEnabled()){
			return;
		}
		// Sends a two-byte command from Constants and returns without notice when the adapter is
		// missing or off.
		byte[] da = {(byte) Constants.COMMAND_LESS, (byte) Constants.COMMAND_LESS_UPDATE_DEVICE};
		Intent inten =
				new Intent(BlueToothAction.getAction("SDK_ACTION_SEND_DATA"));
		inten.putExtra("data", da);
		cx.sendBroadcast(inten);
	}


	public static void notifyFlashLight(Context cx) {
		BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
		if(btAdapter == null||!btAdapter.isEnabled()){
			return;
		}
		byte[] da = new byte[0];
		Intent inten =
				new Intent(BlueToothAction.getAction("SDK_ACTION_SEND_DATA"));
		inten.putExtra("data", da);
		cx.sendBroadcast(inten);
	}
	public static String getConnectedDevice(){
		// Passes on BluetoothLEService's connected address unchanged.
		String address =BluetoothLEService.getConnectedAddress();
		return address;
	}
	public static Pen getConnectedPen(){
		BluetoothDevice penDevice = BluetoothLEService.getConnectedDevice();
		if (penDevice == null) {
			return null;
		}
		// A new Pen wrapper is built on each call, so two calls give different objects for the
		// same device.
		Pen connectedPen = new Pen(penDevice,0);
		return connectedPen;
	}


	public static void setsleeptime(Context context, int sleepSec) {
		BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
		if(btAdapter == null||!btAdapter.isEnabled()){
			return;
		}
		byte[] data = new byte[3];
		data[0] = 0x00;
		data[1] = 0x15;
		// Seconds above 127 keep their low eight bits: 200 is sent as 0xC8, and 256 wraps to 0.
		data[2] = (byte) sleepSec;
		Intent intent = new Intent(BlueToothAction.getAction("SDK_ACTION_SEND_DATA"));
		intent.putExtra("data", data);
		context.sendBroadcast(intent);
	}
	public static void setExposureTime(Context context, int Time) {
		byte[] da = new byte[0];
		Intent intent = new Intent(BlueToothAction.getAction("SDK_ACTION_SEND_DATA"));
		intent.putExtra("data", da);
		context.sendBroadcast(intent);
	}



	public static int ReadRawDataFromFile(Context cx, String filePath,
			StoreDataCallback sd) {
		RawDataRecorder rd=RawDataRecorder.getInstance();
		// Returns the recorder's count from readFromFile; stored data goes to sd through
		// RawDataRecorder.
		int num=rd.readFromFile(cx, filePath, sd);
		return num;
	}





}
