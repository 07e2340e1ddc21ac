/*
 * Stand-in for Tinker's SharePatchFileUtil (not served by any registry): plain file helpers.
 */
package com.tencent.tinker.loader.shareutil;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class SharePatchFileUtil {

    private SharePatchFileUtil() {
    }

    /** Where patches would be kept; this stand-in never creates it. */
    public static File getPatchDirectory(Context context) {
        return new File(context.getFilesDir(), "tinker");
    }

    public static long getFileOrDirectorySize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFileOrDirectorySize(child);
            }
        }
        return size;
    }

    /** The file's MD5 in lower-case hex, or null if it cannot be read. */
    public static String getMD5(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }
}
