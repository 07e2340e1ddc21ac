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

    /**
     * The picture at filePath, scaled down by a power of two while both sides stay at least
     * reqWidth x reqHeight, in the given pixel format; null when it is not a picture.
     */
    public static Bitmap decodeSampledFile(String filePath, int reqWidth, int reqHeight, Bitmap.Config config) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        options.inPreferredConfig = config;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /** Width over height of a bitmap (800x400 gives 2), 0 for none. */
    public static float getBitmapAspectRatio(Bitmap bitmap) {
        if (bitmap == null || bitmap.getHeight() == 0) {
            return 0;
        }
        return bitmap.getWidth() * 1f / bitmap.getHeight();
    }

    /** Width over height of the picture file at path, read from its header; 0 when unreadable. */
    public static float getImageAspectRatio(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return 0;
        }
        return options.outWidth * 1f / options.outHeight;
    }
}
