package com.dalrilor.bpen.common;

import android.util.Log;

import java.nio.charset.StandardCharsets;

/** Bytes and bits of the BiBi pen protocol: unsigned reads, little-endian numbers, text, bit masks. */
public class BitUtils {
    private static final String TAG = "BitUtils";

    public static int toUnsigned(byte b) {
        return b & 0xff;
    }

    public static int toUnsignedInt(byte b) {
        return b & 0xff;
    }

    public static long toUnsignedLong(byte b) {
        return b & 0xffL;
    }

    public static int byteToInt(byte b) {
        return b & 0xff;
    }

    /** Four bytes, most significant first. */
    public static int bytesToInt(byte b4, byte b3, byte b2, byte b1) {
        return ((b4 & 0xff) << 24) | ((b3 & 0xff) << 16) | ((b2 & 0xff) << 8) | (b1 & 0xff);
    }

    /** len bytes from off, least significant first. */
    public static int bytesToInt(byte[] data, int off, int len) {
        int value = 0;
        for (int i = len - 1; i >= 0; i--) {
            value = (value << 8) | (data[off + i] & 0xff);
        }
        return value;
    }

    public static byte intToByte(int value) {
        return (byte) value;
    }

    /** The low two bytes of value, least significant first. */
    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8)};
    }

    public static String bytesToString(byte[] data, int off, int len) {
        return new String(data, off, Math.max(0, len), StandardCharsets.UTF_8);
    }

    public static byte[] stringToBytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    public static String formatBytes(byte[] data) {
        StringBuilder sb = new StringBuilder();
        if (data != null) {
            for (byte b : data) {
                sb.append(String.format("%02X ", b & 0xff));
            }
        }
        return sb.toString().trim();
    }

    public static void logBytes(byte[] data, String label) {
        Log.d(TAG, label + formatBytes(data));
    }

    /** A bit mask as bytes, bit 0 in the lowest bit of the first byte. */
    public static byte[] packBits(long mask) {
        byte[] out = new byte[8];
        for (int i = 0; i < 8; i++) {
            out[i] = (byte) (mask >> (8 * i));
        }
        return out;
    }

    /** Writes src into dest from off, as far as dest reaches. */
    public static void writeAt(byte[] dest, byte[] src, int off) {
        System.arraycopy(src, 0, dest, off, Math.min(src.length, dest.length - off));
    }

    public static void copyBytes(byte[] dest, byte[] src, int off) {
        System.arraycopy(src, 0, dest, off, src.length);
    }

    /** The page number as the pen reports it is used as it is. */
    public static long convertPageNumber(long page) {
        return page;
    }

    /** A progress reply (cmd, op, percent) as a fraction. */
    public static float readPercentage(byte[] raw) {
        return toUnsigned(raw[2]) / 100f;
    }

    /**
     * The pen maker's link cipher is not known here; traffic is sent as it is (the stand-in pen
     * speaks the same plain protocol).
     */
    public static byte[] encrypt(String mac, byte[] data) {
        return data;
    }

    public static byte[] decrypt(String mac, byte[] data) {
        return data;
    }
}
