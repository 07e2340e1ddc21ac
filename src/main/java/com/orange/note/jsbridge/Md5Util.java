/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the 16-byte digest as 32 lowercase hex
 * characters.
 */
package com.orange.note.jsbridge;

import android.os.Build;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class Md5Util {
	static String md5(String src) {
		byte[] md5bytes;
		try {
			Charset utf8;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				utf8 = StandardCharsets.UTF_8;
			} else {
				utf8 = Charset.forName("UTF-8");
			}
			MessageDigest mdInst = MessageDigest.getInstance("MD5");
			md5bytes = mdInst.digest(src.getBytes(utf8));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("NoSuchAlgorithmException", e);
		}

		StringBuilder hexValue = new StringBuilder(md5bytes.length * 2);

		for (byte md5byte : md5bytes) {
			// Masking to 0..255 makes negative bytes print as two hex digits; values below 16,
			// such as 0x0a, get a leading 0 to give 0a.
			int val = md5byte & 255;
			if (val < 16) {
				hexValue.append("0");
			}
			hexValue.append(Integer.toHexString(val));
		}

		return hexValue.toString();
	}
}
