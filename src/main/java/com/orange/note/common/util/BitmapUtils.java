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

    /** Writes the bitmap as a JPEG of the given quality (0-100); false when it could not be written. */
    public static boolean saveAsJpegWithQuality(Bitmap bitmap, String filePath, int quality) {
        if (bitmap == null || filePath == null) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(filePath)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            return false;
        }
    }

    /** The picture's width and height, read from its header. */
    public static android.util.Pair<Integer, Integer> getImageSize(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        return new android.util.Pair<>(options.outWidth, options.outHeight);
    }

    public static Bitmap decodeFileWithConfig(File file, Bitmap.Config config) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = config;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /** The picture's mime type as its header names it ("image/png", "image/jpeg"), null when unknown. */
    public static String getImageMimeType(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        return options.outMimeType;
    }

    /** The bitmap scaled down (aspect kept) so its longer side is at most maxSize; the same bitmap when it already fits. */
    public static Bitmap limitBitmapSize(Bitmap bitmap, int maxSize) {
        int max = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (maxSize <= 0 || max <= maxSize) {
            return bitmap;
        }
        float scale = (float) maxSize / max;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /** A copy of the bitmap turned clockwise by degrees. */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** The picture behind a content or file Uri. */
    public static Bitmap decodeUri(android.net.Uri uri) throws java.io.IOException {
        try (java.io.InputStream in = com.orange.note.common.BaseApp.getInstance().getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /** The picture behind a Uri, scaled down by a power of two while both sides stay at least reqWidth x reqHeight. */
    public static Bitmap decodeSampledUri(android.net.Uri uri, BitmapFactory.Options options, int reqWidth, int reqHeight) throws java.io.IOException {
        android.content.ContentResolver resolver = com.orange.note.common.BaseApp.getInstance().getContentResolver();
        options.inJustDecodeBounds = true;
        try (java.io.InputStream in = resolver.openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        int sample = 1;
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        try (java.io.InputStream in = resolver.openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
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

    /** Width / height of the picture in a file (its bounds only are read); 0 when it can't be read. */
    public static float getImageAspectRatio(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        return options.outHeight <= 0 ? 0f : options.outWidth * 1f / options.outHeight;
    }

    /** Width / height of a bitmap; 0 for none. */
    public static float getBitmapAspectRatio(Bitmap bitmap) {
        return bitmap == null || bitmap.getHeight() == 0 ? 0f : bitmap.getWidth() * 1f / bitmap.getHeight();
    }

    /** Crops the region (left, top)-(right, bottom) of the picture at filePath into a new jpg file. */
    public static File cropImageToFile(String filePath, float left, float top, float right, float bottom) throws IOException {
        Bitmap source = BitmapFactory.decodeFile(filePath);
        int x = Math.max(0, (int) left);
        int y = Math.max(0, (int) top);
        int w = Math.max(1, Math.min(source.getWidth(), (int) right) - x);
        int h = Math.max(1, Math.min(source.getHeight(), (int) bottom) - y);
        Bitmap cropped = Bitmap.createBitmap(source, x, y, w, h);
        File file = FileUtils.newImageFileWithPostfix(".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
