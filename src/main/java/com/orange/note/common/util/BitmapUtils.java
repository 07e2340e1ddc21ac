package com.orange.note.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Reads and writes the pictures the screens work on.
 */
public class BitmapUtils {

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
}
