/*
 * Integer codes with no behaviour: a group of DEVICE_ID_ values held as instance fields, and a
 * larger static group of CODE_ and CMD_ values. Each CMD_0xNN equals the hexadecimal number in its
 * name. Every CMD_ value lies in 0..255, so each fits one unsigned byte.
 */
package app.datalog;

public class TurtleConstants {
    /**
     * These are instance fields, not static, so reading them needs a TurtleConstants object; 20001
     * through 20010 hold the numbers in their names.
     */
    public final int DEVICE_ID_20001 = 20001;
    public final int DEVICE_ID_20002 = 20002;
    public final int DEVICE_ID_20003 = 20003;
    public final int DEVICE_ID_20004 = 20004;
    public final int DEVICE_ID_20005 = 20005;
    public final int DEVICE_ID_20006 = 20006;
    public final int DEVICE_ID_20007 = 20007;
    public final int DEVICE_ID_20008 = 20008;
    public final int DEVICE_ID_20009 = 20009;
    public final int DEVICE_ID_20010 = 20010;
    /**
     * At 10001, this is below every other DEVICE_ID value in this class.
     */
    public final int DEVICE_ID_MIN = 10001;
    public final int DEVICE_ID_21000 = 21000;
    public final int DEVICE_ID_200020 = 200020;

    /**
     * From here on the fields are static and can be read as TurtleConstants.CODE_30001 without an
     * instance. The three CODE_ values are mixed in among the CMD_ values only by declaration
     * order, which does not affect any value.
     */
    public static final int CODE_30001 = 30001;
    /**
     * Worked check of the naming rule: 0x6D is 6 * 16 + 13 = 109.
     */
    public static final int CMD_0x6D = 109;
    public static final int CODE_30002 = 30002;
    public static final int CMD_0x6E = 110;
    public static final int CODE_30003 = 30003;
    public static final int CMD_0x6F = 111;
    public static final int CMD_0x00 = 0;
    public static final int CMD_0x70 = 112;
    public static final int CMD_0x01 = 1;
    public static final int CMD_0x71 = 113;
    public static final int CMD_0x03 = 3;
    public static final int CMD_0x72 = 114;
    public static final int CMD_0x04 = 4;
    public static final int CMD_0x73 = 115;
    public static final int CMD_0x06 = 6;
    public static final int CMD_0x74 = 116;
    public static final int CMD_0x07 = 7;
    public static final int CMD_0x75 = 117;
    public static final int CMD_0x08 = 8;
    public static final int CMD_0x76 = 118;
    public static final int CMD_0x09 = 9;
    public static final int CMD_0x77 = 119;
    /**
     * The names are hexadecimal, so the series jumps from 0x09 to 0x10, that is from 9 to 16, and
     * no codes 10..15 are declared.
     */
    public static final int CMD_0x10 = 16;
    public static final int CMD_0x78 = 120;
    public static final int CMD_0x11 = 17;
    public static final int CMD_0x79 = 121;
    public static final int CMD_0x12 = 18;
    public static final int CMD_0x7A = 122;
    public static final int CMD_0x13 = 19;
    public static final int CMD_0x7B = 123;
    public static final int CMD_0x14 = 20;
    public static final int CMD_0x7C = 124;
    public static final int CMD_0x15 = 21;
    public static final int CMD_0x7D = 125;
    public static final int CMD_0x16 = 22;
    public static final int CMD_0x7E = 126;
    public static final int CMD_0x17 = 23;
    public static final int CMD_0x7F = 127;
    public static final int CMD_0x18 = 24;
    /**
     * From 0x80 = 128 up, a cast to Java's signed byte turns the value negative: (byte) CMD_0x80
     * is -128 and (byte) CMD_0xFF is -1, so mask received bytes with 0xFF before comparing.
     */
    public static final int CMD_0x80 = 128;
    /**
     * Unlike the rest, this field is private, so other classes cannot refer to it by name.
     */
    private static final int CMD_0x19 = 25;
    public static final int CMD_0x81 = 129;
    public static final int CMD_0x1A = 26;
    public static final int CMD_0x82 = 130;
    /**
     * Jumps from 0x1A to 0x30, so codes 27..47 are not declared.
     */
    public static final int CMD_0x30 = 48;
    public static final int CMD_0x83 = 131;
    public static final int CMD_0x31 = 49;
    public static final int CMD_0x84 = 132;
    public static final int CMD_0x32 = 50;
    public static final int CMD_0x85 = 133;
    public static final int CMD_0x33 = 51;
    public static final int CMD_0x86 = 134;

    public static final int CMD_0x34 = 52;
    public static final int CMD_0x87 = 135;
    public static final int CMD_0x35 = 53;
    public static final int CMD_0xFF = 255;
    public static final int CMD_0x36 = 54;
    public static final int CMD_0x37 = 55;
    public static final int CMD_0x38 = 56;
    public static final int CMD_0x39 = 57;
    public static final int CMD_0x40 = 64;
    public static final int CMD_0x50 = 80;
    public static final int CMD_0x51 = 81;
    public static final int CMD_0x52 = 82;
    public static final int CMD_0x53 = 83;
    public static final int CMD_0x54 = 84;
    public static final int CMD_0x55 = 85;
    public static final int CMD_0x60 = 96;
    public static final int CMD_0x61 = 97;
    public static final int CMD_0x62 = 98;
    public static final int CMD_0x63 = 99;
    public static final int CMD_0x64 = 100;
    public static final int CMD_0x65 = 101;
    public static final int CMD_0x66 = 102;
    public static final int CMD_0x67 = 103;
    public static final int CMD_0x68 = 104;
    public static final int CMD_0x69 = 105;
    public static final int CMD_0x6A = 106;
    public static final int CMD_0x6B = 107;
    public static final int CMD_0x6C = 108;
}
