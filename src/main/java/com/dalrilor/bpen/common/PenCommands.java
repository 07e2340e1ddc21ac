/*
 * Builds command packets for the pen and hands them to the Bluetooth side as broadcasts. Each
 * packet is a flag byte, a command byte from Constants and then a payload. The send methods put
 * the packet in the "data" extra of an intent whose action is getAction(_ACTION_SEND_DATA), so the
 * receiver must register for that suffixed action.
 */
package com.dalrilor.bpen.common;

import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.Date;

public abstract class PenCommands {
	public static byte[] buildEmptyPacket(int command) {
		byte[] bytes = new byte[0];
		// Returns {0x00, 0x17}, where 23 is COMMAND_LESS_CONNECT.
		return buildPacket(0,23, bytes);
	}

	public static byte[] buildPacket(int write, int command, byte[] payload) {
		// A 5-byte payload gives a 7-byte packet. Each int keeps only its low 8 bits when cast, so
		// 0x117 becomes 0x17, and a null payload throws NullPointerException here.
		byte[] packetLength = new byte[payload.length + 2];
		packetLength[0] = (byte) write;
		packetLength[1] = (byte) command;
		BitUtils.copyBytes(packetLength, payload, 2);
		return packetLength;
	}

	public static void sendTimeSync(Context context,int type){
		Intent intent = new Intent(BlueToothAction.getAction(BlueToothAction._ACTION_SEND_DATA));

		byte[] timeData=new byte[10];
		timeData[0] = Constants.COMMANDPRESS_OTHER;
		timeData[1] = Constants.COMMAND_LESS_WORLD_TIME;

		Calendar mCalendar=Calendar.getInstance();
		mCalendar.setTime(new Date());
		// Type 1 moves the clock 8 hours ahead before any field is read, so 20:00 becomes 04:00
		// and the day, weekday, month and year follow the next day.
		if(type==1){
			mCalendar.add(Calendar.HOUR_OF_DAY, 8);
		}
		int year= mCalendar.get(Calendar.YEAR);// 获取当前年份
		int month=mCalendar.get(Calendar.MONTH);// 获取当前月份
		int day=mCalendar.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
		int hour=mCalendar.get(Calendar.HOUR_OF_DAY);// 24小时制取出当前小时数
		// Calendar.MONTH counts from 0, so type 1 sends 1–12 while type 0 sends 0–11.
		if(type==1){
			month=month+1;
		}
		int minute=mCalendar.get(Calendar.MINUTE);// 获取当前分钟
		int second=mCalendar.get(Calendar.SECOND);// 获取当前秒
		int week=mCalendar.get(Calendar.DAY_OF_WEEK);// 获取当前星期
		// DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so Sunday is sent as 0.
		week=week-1;

		byte[] temp = BitUtils.intToBytes(year);

		byte monthByte = BitUtils.intToByte(month);

		byte dayByte = BitUtils.intToByte(day);

		byte hourByte = BitUtils.intToByte(hour);

		byte minuteByte = BitUtils.intToByte(minute);

		byte secondByte = BitUtils.intToByte(second);

		byte weekBype=BitUtils.intToByte(week);

		byte[] temp2={monthByte,dayByte,weekBype,hourByte,minuteByte,secondByte};
		BitUtils.copyBytes(timeData, temp, 2);
		// Bytes 4–9 hold month, day, weekday, hour, minute and second, which leaves bytes 2–3 for
		// the year.
		BitUtils.copyBytes(timeData,temp2,4);//2+2    byte数组2

		intent.putExtra("data", timeData);
		context.sendBroadcast(intent);//数据发送
	}
	public static void sendTimeSync(Context context){
		sendTimeSync(context,0);
	}
	public static void sendFlag(Context context,boolean isQianZHi){
		byte[] data=new byte[4];
		Intent intent = new Intent(BlueToothAction.getAction(BlueToothAction._ACTION_SEND_DATA));

		data[0] = Constants.COMMANDPRESS_OTHER;
		data[1] = (byte) Constants.COMMAND_LESS_PENCONTROL;
		data[2] = (byte) 0x0A;
		// The packet is {0x00, 0x19, 0x0A, flag}, with flag set to 1 when isQianZHi is true.
		if(isQianZHi) {
			data[3] = (byte) 0x01;
		}else{
			data[3] = (byte) 0x00;
		}

		intent.putExtra("data", data);
		context.sendBroadcast(intent);//数据发送
	}
	public static void sendText(Context context,String text){
		Intent intent = new Intent(BlueToothAction.getAction(BlueToothAction._ACTION_SEND_DATA));
		boolean isEmpty= FirmwareFiles.isEmpty(text);
		if(!isEmpty){
			byte[] bys = BitUtils.stringToBytes(text);
			// n text bytes give an (n+2)-byte reply that starts with 0x00 and 0x0A.
			byte[] senddata = new byte[bys.length+2];
			senddata[0] = Constants.COMMANDPRESS_OTHER;
			senddata[1] = Constants.COMMAND_LESS_RESPONSE_PHONE;
			BitUtils.copyBytes(senddata,bys,2);
			intent.putExtra("data", senddata);
		}else{
			// An empty text still sends a broadcast, carrying a zero-length array.
			intent.putExtra("data", new byte[]{});
		}
		context.sendBroadcast(intent);//数据发送
	}
}
