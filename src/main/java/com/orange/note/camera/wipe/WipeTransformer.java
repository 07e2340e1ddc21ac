/*
 * RxJava transformer that turns red and/or blue ink pixels white in each emitted bitmap. Colour is
 * judged on the source bitmap passed to the constructor, while white is written into a copy of the
 * emitted bitmap's pixels. The emitted bitmap must therefore be at least the source's width and
 * height. wipeMode is a mask of WipeColour codes; if neither the red bit nor the blue bit is set,
 * the emitted bitmap passes through untouched.
 */
package com.orange.note.camera.wipe;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.orange.note.camera.constant.WipeColour;

import rx.Observable;
import rx.functions.Func1;

/**
 * Whitens red and/or blue marks in each emitted bitmap, judging the colours on the source bitmap.
 */
public class WipeTransformer implements Observable.Transformer<Bitmap, Bitmap> {

    /**
     * Mask of WipeColour codes; only the red and blue bits are read here.
     */
    private int wipeMode;
    /**
     * Reference image whose colours decide which pixels are wiped; its size sets the size of every
     * pixel buffer.
     */
    private Bitmap bitmap;

    public WipeTransformer(int wipeMode, Bitmap bitmap) {
        this.wipeMode = wipeMode;
        this.bitmap = bitmap;
    }

    @Override
    public Observable<Bitmap> call(Observable<Bitmap> bitmapObservable) {
        return bitmapObservable.map(new Func1<Bitmap, Bitmap>() {
            @Override
            public Bitmap call(Bitmap processedBitmap) {
                Bitmap result = processedBitmap;
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                if (hasFlag(wipeMode, WipeColour.WIPE_RED.code)
                        || hasFlag(wipeMode, WipeColour.WIPE_BLUE.code)) {
                    int[] mPix = new int[width * height];
                    int[] rst = new int[width * height];
                    int blueRst[];
                    int redRst[];
                    int bothRst[];

                    bitmap.getPixels(mPix, 0, width, 0, 0, width, height);
                    result.getPixels(rst, 0, width, 0, 0, width, height);

                    // Three output arrays are filled in one pass, so the mode check afterwards can
                    // pick red only, blue only or both without scanning the pixels again.
                    redRst = rst.clone();
                    blueRst = rst.clone();
                    bothRst = rst.clone();

                    int R, G, B;
                    for (int i = 0; i < mPix.length; i++) {
                        int pixel = mPix[i];
                        R = Color.red(pixel);
                        G = Color.green(pixel);
                        B = Color.blue(pixel);
                        // 消除红色
                        if (Math.max(Math.max(G, B), R) < 120) {
                            // A dark pixel, with its highest channel under 120 and all channels
                            // within 20 of each other, counts as black outline. continue then
                            // skips the blue test as well; for example, (60,50,55) has a spread of
                            // 10.
                            if ((Math.max(Math.max(G, B), R) - Math.min(Math.min(G, B), R)) < 20) {
                                // 是黑色的边框, 并且颜色不是红色, 不进行擦除
                                continue;
                            }
                        }
                        // Red is tested only when green is below 210. R must exceed both other
                        // channels, and must beat G by more than 15 when R is 100 or more,
                        // otherwise by more than 30. So (180,100,90) is wiped, but (90,70,50) is
                        // not, because 90 is not above 70+30.
                        if (G < 210) {
                            // 用中间红色参数
                            if ((R >= 100 && R > Math.max(G, B) && R > G + 15) ||
                                    (R < 100 && R > Math.max(G, B) && R > G + 30)) {
                                redRst[i] = Color.WHITE;
                                bothRst[i] = Color.WHITE;
                            }
                        }
                        // 消除蓝色
                        if (Math.max(Math.max(G, B), R) < 150) {
                            // The blue test has its own grey check with a higher cutoff of 150. A
                            // grey pixel that got past the red test can therefore still be spared;
                            // for example, (130,125,128) has a maximum of 130 and a spread of 5.
                            if ((Math.max(Math.max(G, B), R) - Math.min(Math.min(G, B), R)) < 20) {
                                // 是黑色的边框, 并且颜色不是蓝色，不进行擦除
                                continue;
                            }
                        }
                        // A pixel is blue if B is over 240 or above both R and G. A pixel such as
                        // (250,100,245) passes both the red and blue tests, and bothRst whitens
                        // every pixel marked by either rule.
                        if (B > 240 || (B > Math.max(R, G))) {
                            blueRst[i] = Color.WHITE;
                            bothRst[i] = Color.WHITE;
                        }
                    }

                    // With both bits set, bothRst is written; otherwise the single set bit picks
                    // its own array.
                    if (hasFlag(wipeMode, WipeColour.WIPE_RED.code) &&
                            hasFlag(wipeMode, WipeColour.WIPE_BLUE.code)) {
                        // setPixels needs a mutable bitmap, so an immutable one is copied first
                        // and the copy is returned. A mutable emitted bitmap is changed in place.
                        if (!result.isMutable()) {
                            result = result.copy(result.getConfig(), true);
                        }
                        result.setPixels(bothRst, 0, width, 0, 0, width, height);
                    } else if (hasFlag(wipeMode, WipeColour.WIPE_RED.code)) {
                        if (!result.isMutable()) {
                            result = result.copy(result.getConfig(), true);
                        }
                        result.setPixels(redRst, 0, width, 0, 0, width, height);
                    } else if (hasFlag(wipeMode, WipeColour.WIPE_BLUE.code)) {
                        if (!result.isMutable()) {
                            result = result.copy(result.getConfig(), true);
                        }
                        result.setPixels(blueRst, 0, width, 0, 0, width, height);
                    }
                }


                return result;
            }
        });
    }

    /**
     * True only when every bit of flag is set in appliedFlags. For example, mask 3 includes
     * WIPE_RED (1) and WIPE_BLUE (2), while mask 4 includes neither.
     */
    private boolean hasFlag(int appliedFlags, int flag) {
        return (appliedFlags & flag) == flag;
    }

}
