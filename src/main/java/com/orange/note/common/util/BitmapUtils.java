package com.orange.note.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Reads and writes the pictures the screens work on.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * Decodes a base64 image, with or without a "data:image/...;base64," prefix. Null when it is not
     * an image.
     */
    public static Bitmap decodeBase64Bitmap(String base64) {
        if (TextUtils.isEmpty(base64)) {
            return null;
        }
        int comma = base64.indexOf(',');
        String data = base64.startsWith("data:") && comma >= 0 ? base64.substring(comma + 1) : base64;
        try {
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Writes the bitmap as a JPEG (quality 100); false when it could not be written. */
    public static boolean saveBitmap(Bitmap bitmap, String filePath) {
        if (bitmap == null || filePath == null) {
            return false;
        }
        File file = new File(filePath);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }

    /** Writes the bitmap as a JPEG (quality 100). */
    public static boolean saveAsJpeg(Bitmap bitmap, String filePath) {
        return saveBitmap(bitmap, filePath);
    }

    public static Bitmap decodeFilePath(String filePath) {
        return BitmapFactory.decodeFile(filePath);
    }

    public static Bitmap decodeFile(java.io.File file) {
        return decodeFilePath(file.getAbsolutePath());
    }
}
