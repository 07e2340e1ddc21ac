/*
 * Collects the values the pen protocol code shares. These cover the command codes written as byte
 * 1 of outgoing packets, the flag values for byte 0, the hex ranges that split a byte's values
 * among tag kinds, default colour and widths, Bluetooth names and GATT UUIDs. Most fields are
 * final, but the block from iscansendboath to ackmode is mutable static state that any class in
 * the process can read and change. PenCommands reads the command codes and COMMANDPRESS_OTHER to
 * lay out its packets.
 */
package com.dalrilor.bpen.common;

import android.graphics.Color;

import java.util.UUID;

// The UUIDs, frame tags and pen names were empty in the first commit: the values here are this project's own,
// chosen to keep the order the decoders rely on (paper type < page < time < reserved < pressure); the stand-in pen uses them.
public class Constants{
	public static final int RESULT_HOME					= 1;

	public static final String BLUE_NAME				= "BBB";
	
	public static final String BLUE_NAME1				= "BBBB";
	
	public static final String BLUE_NAME3="BiBi";
	public static final String BLUE_NAME2				= "BBBB8";
	
	
	public static final String COMMAND_DATA_START		= "";
	public final static String COMMAND_DATA_MIDDLE		= "";
	public final static String COMMAND_DATA_END			= "";
	public final static String COMMAND_DATA_PAGENUME		= "";
	
	/**
	 * Command codes go in byte 1, after the flag byte. PenCommands uses 0x02 for time sync, 0x0A
	 * for a text reply, 0x17 in buildEmptyPacket and 0x19 for pen control.
	 */
	public final static int    COMMAND_LESS				=0x00;
	public final static int    COMMAND_LESS_REALTIME_COORD       =0x01;
	public final static int    COMMAND_LESS_WORLD_TIME           =0x02;
	public final static int    COMMAND_LESS_BATTERY_STATUS       =0x03;
	public final static int   COMMAND_LESS_BINDPHONE             =0x04;
	public final static int   COMMAND_LESS_DEVICE_VERSION        =0x05;
	public final static int   COMMAND_LESS_REMAINING_PROCESS  =0x06;
	public final static int   COMMAND_LESS_RETURN_STATUS     =0x07;
	public final static int   COMMAND_LESS_HEARTE_BEAT       =0x08;
	public final static int   COMMAND_LESS_ASK_PHONENUM     =0x09;
	public final static int   COMMAND_LESS_RESPONSE_PHONE     =0x0A; 
	public final static int   COMMAND_LESS_UNBIND_PHONE   =0x0B;
	
	public final static int   COMMAND_LESS_PHONE_DEVICE    =0x0C;
	
	public final static int    COMMAND_LESS_SYNCHRONIZATION_STATUS  =0x0D;
  public final static int     COMMAND_LESS_PAGENO_RESPONSE            =0x0E;
  public final static int    COMMAND_LESS_UPDATE_DEVICE                  =0x0F;
  public final static int   COMMAND_LESS_HIGHLIGHT_PEN                          =0x10;
  public final static int    COMMAND_LESS_coord_data_sync_mode    =0x11;
	public final static int    COMMAND_LESS_decoding_rate_way    =0x12;
	public final static int   COMMAND_LESS_Synchronization_complete                          =0x14;
	public final static int   COMMAND_LESS_SLEEP_TIME                          =0x15;
	public final static int    COMMAND_LESS_Synchronization_complete_request    =0x16;
	public final static int   COMMAND_LESS_CONNECT                          =0x17; // 连接
	public final static int   COMMAND_LESS_CMD_TEST                          =0x18;
	public final static int   COMMAND_LESS_PENCONTROL                          =0x19;
	public final static int   COMMAND_LESS_PENSTATE                          =0x1A; //笔状态
	public final static int   COMMAND_LESS_PenFlashPointDataClear                          =0x1B;
	public final static int   COMMAND_LESS_ACCELEROMETER_DATA                          =0x1D;
	
	 /**
	  * Shares 0x00 with COMMAND_LESS, so a single switch cannot list both as cases, since Java
	  * rejects duplicate case labels.
	  */
	 public final static int     COMMAND_LESS_PROTOCAL_VERSION	 =0x00;
	
	 public final static int     PENTYPE_TELINK						=0x01; 
		
		public final static int   PENTYPE_NODIC	 =0x00;;
		
	public final static int   COMMAND_LESS_REALTIME_COORD_v2      =0x20; //20
	public final static int   COMMAND_LESS_REALTIMEBIGPRESS_COORD_v2      =0x22;  //22
	
   /**
    * COMMAND_BASED and COMMANDPRESS_WRITE are both 0x01, so a raw byte does not say which one it
    * means; only the position it was read from does.
    */
   public final static    int COMMAND_BASED                          =0x01; // 离线数据
   public final static  int COMMAND_BASED_2                         =0x02; // 离线数据
   /**
    * COMMANDPRESS values fill byte 0, the write argument of PenCommands.buildPacket, and every
    * sender in PenCommands puts COMMANDPRESS_OTHER there.
    */
   public final static int COMMANDPRESS_OTHER                            =0x00;
   public final static int COMMANDPRESS_WRITE                            =0x01;
   
   public final static int COMMAND_BASED_v2                                =0x06;
   public final static int COMMAND_6BYTE_BASEDBIGPRESS_v2            =0x0A;
   
   public final static int COMMAND_FLASH_BASED_v2                                =0x07;
   public final static int COMMAND_6BYTE_FLASH_BASEDBIGPRESS_v2            =0x0B;
   
   public  final static int COMMAND_NEW_BASED_v2                                =0x08;
   
   public  final static int COMMAND_NEW_FLASH_BASED_v2                                =0x09;

    public final static int PEN_STATUS_DISFOUND        = 0x00;//未连接上 
	   
	 public final static int PEN_STATUS_FOUND		   =0x01;
	   
	 public final static int PEN_STATUS_CONNECT 		  =0x02;
   
   public final static int   BLUETOOTH_RESPON_UNBIND_SUCESS = 0x01;
   
   public final static int BLUETOOTH_RESPON_UNBIND_FAIL      = 0x02;
   
   public final static int   BLUETOOTH_RESPON_BIND_SUCESS = 0x03;
   
   public final static int BLUETOOTH_RESPON_BIND_FAIL      = 0x04;
	   	
   public final static int   alpha_default           =100;
  
   /**
    * Color.rgb always gives an opaque colour, so the alpha is kept separately in alpha_default.
    * This blue packs to 0xFF0000FF, which is negative as a Java int.
    */
   public final static int  color_default            =Color.rgb(0, 0, 255);
	   
	   public static final int	PointDataType_Coord			          =0x00;//笔迹传输的标示位
	   
	   public static final int	PointDataType_PaperAndPage			=0x01;
	   
	   public static final int	PointDataType_PageHigh32Bits			   =0x02;
	   
	   public static final int	PointDataType_TimeStamp			     =0x03;
	   
	   public static final int	PointDataType_Null			          	 =0x04;
	   
	   /**
	    * Integer.valueOf with radix 16 parses the hex text, so these two fields are 1 and 15. With
	    * the fields down to MAN_BIG_PRESSURE_VALUE they split 0x01 to 0xFF without overlap:
	    * 0x01–0x0F paper type, 0x10 FUNC_ID_PAPERTYPE, 0x11 page high bits, 0x12
	    * FUNC_BATCHDATA_PACKAGEID, 0x13 time stamp, 0x14–0x1F reserved, 0x20–0xDF pressure and
	    * 0xE0–0xFF big pressure. The value 0x00 falls in none of these ranges.
	    */
	   public static final int FUNC_PAPER_TYPE_MIN	  =Integer.valueOf("01",16);//数据最小值
	   
	   public static final int FUNC_PAPER_TYPE_MAX    =Integer.valueOf("0F",16);//数据最大值
	   
	   public static final int FUNC_PAGE_NUM_HIGH_32BITS =Integer.valueOf("11",16);//页码
	   
	   public static final int FUNC_TIME_STAMEP	  =Integer.valueOf("13",16);//时间戳数据范围最大值
	   
	   public static final int FUNC_RESERVE_START =Integer.valueOf("14",16);//保留数据最小值
	   
	   public static final int FUNC_RESERVE_END    =Integer.valueOf("1F",16);//保留数据最大值
   
	   /**
	    * Pressure runs from 32 to 223 and big pressure from 224 to 255. A Java byte is signed, so
	    * values of 0x80 and above compare as negative unless masked with 0xFF first; for example,
	    * (byte)0xE0 is -32.
	    */
	   public static final int    MIN_PRESSURE_VALUE                =Integer.valueOf("20",16);//小压力值
	   
	   public static final int    MAN_PRESSURE_VALUE                =Integer.valueOf("DF",16);

     public static final int    FUNC_ID_PAPERTYPE           =Integer.valueOf("10",16);
	   
	   
public static final int    FUNC_BATCHDATA_PACKAGEID        =Integer.valueOf("12",16); 

public static final int    MIN_BIG_PRESSURE_VALUE        =Integer.valueOf("E0",16);

public static final int    MAN_BIG_PRESSURE_VALUE=Integer.valueOf("FF",16);

public static final String  STORE_PACKAGE_TEMP         = "";

public static final String STORE_PACKAGE_TEMP_FILE  = "";

public static final float     PEN_WIDTH_BASE     = 96.0f;

public static final float     PEN_WIDTH_PIANYI     = 32.0f;

public static final int  PAGE_COUNT                       =200;

public static final float PENWIDTH_MIN=0.5f;

public static final float DOT_SPACE=0.021167f;//m单位点大小

/**
 * The fields from here to ackmode are not final and are shared by the whole process. They keep
 * whatever value was last written until some code resets them.
 */
public static  boolean iscansendboath = true;

public static  long data_rest  =0;//数据发送当前累计发包量

public static  long data_rest_get  =0;//数据发送累计预定发包量
public static  int data_rest_biji  =0;//笔迹阶段性发送总包数

public static boolean isdebug  =false;//是否为工程模式打开

public static float StrokeWidth=1.0f;
public static int StrokeDot=5;
public static int ackmode=0;
					
public static final String DFU_BLUE_NAME		    = "DfuTarg";

public static final String DFU_BLUE5_NAME		    = "DfuTarg5";

/**
 * In the first group of each custom UUID, hex digits 5–6 pick the set (00, 01 or 02) and digits
 * 7–8 pick the role: 01 service, 02 RX characteristic, 03 TX characteristic.
 */
public static final UUID GUANGBO_UUCD     =  UUID.fromString("6b620000-6270-656e-0000-000000000000");

/**
 * This is the standard Client Characteristic Configuration Descriptor, 0x2902 on the Bluetooth
 * base UUID. A client writes it on a characteristic to switch notifications or indications on.
 */
public static final UUID CCCD  =  UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
										  
public static final UUID RX_SERVICE_UUID = UUID.fromString("6b620001-6270-656e-0000-000000000000");

public static final UUID RX_CHAR_UUID    = UUID.fromString("6b620002-6270-656e-0000-000000000000");

public static final UUID TX_CHAR_UUID    = UUID.fromString("6b620003-6270-656e-0000-000000000000");

/**
 * nameUUIDFromBytes derives a type 3 UUID from the MD5 hash of these two bytes.
 */
public static final UUID RX_DFU_UUID = UUID.nameUUIDFromBytes(new byte[] { (byte) 0xfe, (byte) 0x59 });
										
public static final UUID RX_SERVICE_UUID1 = UUID.fromString("6b620101-6270-656e-0000-000000000000");

public static final UUID RX_CHAR_UUID1    = UUID.fromString("6b620102-6270-656e-0000-000000000000");

public static final UUID TX_CHAR_UUID1    = UUID.fromString("6b620103-6270-656e-0000-000000000000");

public static final UUID RX_SERVICE_UUID2 = UUID.fromString("6b620201-6270-656e-0000-000000000000");

public static final UUID RX_CHAR_UUID2    = UUID.fromString("6b620202-6270-656e-0000-000000000000");

public static final UUID TX_CHAR_UUID2    = UUID.fromString("6b620203-6270-656e-0000-000000000000");

public static final int FILE_HEAD_LENGTH		=	16;

public static final int  bluetooth_heartbeat=2000;
}
