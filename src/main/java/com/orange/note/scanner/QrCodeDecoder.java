package com.orange.note.scanner;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Reads a QR code from a picture's pixels (a photo picked from the album) with ZXing.
 */
public final class QrCodeDecoder {

    private QrCodeDecoder() {
    }

    /** The bitmap's ARGB pixels, row by row. */
    public static int[] getPixels(int width, int height, Bitmap bitmap) {
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return pixels;
    }

    /**
     * The code found in the pixels, or null when there is none. A positive scanRect limits the search
     * to the centred square of that side (as the scanner's frame does); 0 searches the whole picture.
     */
    public static Result decode(int[] pixels, int width, int height, int scanRect) {
        LuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        if (scanRect > 0) {
            int side = Math.min(scanRect, Math.min(width, height));
            source = source.crop((width - side) / 2, (height - side) / 2, side, side);
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
        } catch (NotFoundException e) {
            return null;
        }
    }
}
