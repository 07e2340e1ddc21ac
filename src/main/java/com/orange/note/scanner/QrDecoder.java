package com.orange.note.scanner;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;

/** Reads the QR codes printed on a page picture (zxing). */
public final class QrDecoder {
    private QrDecoder() {
    }

    public static LuminanceSource createSource(int width, int height, Bitmap bitmap) {
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return new RGBLuminanceSource(width, height, pixels);
    }

    /** The index-th QR code found in the source (in reading order), or null when there is none. */
    public static Result decode(LuminanceSource source, int width, int height, int index) {
        try {
            Result[] results = new QRCodeMultiReader().decodeMultiple(new BinaryBitmap(new HybridBinarizer(source)));
            return index >= 0 && index < results.length ? results[index] : null;
        } catch (NotFoundException e) {
            return null;
        }
    }
}
