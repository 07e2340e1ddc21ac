/*
 * A view model that decodes a photo and optionally cleans it up for display, then saves a cropped
 * result to disk and reports its path. loadBitmap decodes the file within a size cap, sends the
 * bitmap through processBitmap, and posts the outcome to bitmapLiveData. processBitmap either
 * passes the image through, denoises it, or builds a per-pixel colour map, denoises, and whitens
 * red or blue ink as the pattern bits ask. saveBitmap writes a bitmap to a timestamped file and
 * posts its height/width ratio and path to pairLiveData. The pattern is a bit set built and read
 * with buildWipeFlags, parseWipeFlags and hasWipe.
 */
package com.orange.note.camera.vm;

import androidx.lifecycle.MutableLiveData;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import com.orange.note.camera.R;
import com.orange.note.camera.constant.WipeMode;
import com.orange.note.common.AppConfig;
import com.orange.note.common.BaseApp;
import com.orange.note.common.arch.BaseVM;
import com.orange.note.common.arch.Resource;
import com.orange.note.common.util.BitmapUtils;
import com.orange.note.common.util.FileUtils;
import com.orange.note.common.util.OpenCvUtil;
import com.orange.note.common.util.SchedulerTransformers;
import com.orange.note.common.util.StringUtils2;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class HandleBitmapVM extends BaseVM {

    /**
     * Gets one Resource per loadBitmap call: success with the processed bitmap, or error with the
     * failure from decoding or processing.
     */
    public MutableLiveData<Resource<Bitmap>> bitmapLiveData = new MutableLiveData<>();
    /**
     * Gets one Resource per saveBitmap call, holding the height/width ratio first and the saved
     * file path second.
     */
    public MutableLiveData<Resource<Pair<Float, String>>> pairLiveData = new MutableLiveData<>();

    public void loadBitmap(String imagePath, int width, int height, int pattern) {
        addSubscription(Observable.create(new Observable.OnSubscribe<Bitmap>() {
                    @Override
                    public void call(Subscriber<? super Bitmap> subscriber) {
                        // 1700 is only the fallback passed to AppConfig when no size is
                        // configured. If either side exceeds the cap, both requested sides become
                        // the cap; for example, 2000x1000 with the default is decoded against
                        // 1700x1700, while 1200x900 is decoded against 1200x900.
                        int maxLen = AppConfig.getInt(AppConfig.MAX_IMAGE_SIZE, 1700);
                        subscriber.onNext(width <= maxLen && height <= maxLen ? BitmapUtils.decodeSampledFile(imagePath, width, height, Bitmap.Config.ARGB_8888) : BitmapUtils.decodeSampledFile(imagePath, maxLen, maxLen, Bitmap.Config.ARGB_8888));
                        subscriber.onCompleted();
                    }
                })
                .flatMap(new Func1<Bitmap, Observable<Bitmap>>() {
                    @Override
                    public Observable<Bitmap> call(Bitmap bitmap) {
                        // processBitmap rejects the main looper, so this step has to run on a
                        // worker thread or the error reaches onError.
                        return processBitmap(bitmap, pattern);
                    }
                })
                .compose(SchedulerTransformers.applySchedulers())
                .subscribe(new Subscriber<Bitmap>() {
                    @Override
                    public void onError(Throwable e) {
                        // setValue is allowed only on the main thread, so the composed schedulers
                        // must deliver results there.
                        bitmapLiveData.setValue(Resource.error(e));
                    }

                    @Override
                    public void onNext(Bitmap bitmap) {
                        postBitmap(bitmap);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    public void postBitmap(Bitmap bitmap) {
                        bitmapLiveData.setValue(Resource.success(bitmap));
                    }
                }));
    }


    /**
     * pattern是对bitmap不同风格的渲染
     */
    private Observable<Bitmap> processBitmap(Bitmap bitmap, int pattern) {
        // Pixel-by-pixel work on a full image would block the UI, so a main-thread call returns an
        // error instead of doing it.
        if (Looper.myLooper() == Looper.getMainLooper()) { //判断当前线程
            return Observable.error(new Exception("cannot be called on main thread"));
        }

        // Colour mode returns the decoded bitmap untouched and ignores every wipe bit.
        if (pattern == WipeMode.COLOUR.value) {
            return Observable.just(bitmap);
        }

        if (pattern == WipeMode.BLACK_WHITE.value) {
            /**
             * <ul>
             *     <li>blur table</li>
             *     <li>color mode threshold 1</li>
             *     <li>gray mode threshold  2</li>
             * </ul>
             */
            final String binary_image_value = AppConfig.getString(AppConfig.BINARY_IMAGE_VALUE);
            final int[] arrays = BaseApp.get().getResources().getIntArray(R.array.camera_binary_image);
            int[] parse;
            // A configured string is used only when it parses to exactly three ints; a blank
            // value, a parse failure or any other length falls back to the resource array.
            if (!TextUtils.isEmpty(binary_image_value)) {
                parse = StringUtils2.parseIntArray(binary_image_value);
                if (parse == null || parse.length != 3) {
                    parse = arrays;
                }
            } else parse = arrays;
            // Black-and-white mode denoises with index 1 only; wipe bits in the pattern are not
            // consulted.
            return Observable.just(OpenCvUtil.denoise(bitmap, parse[1]));
        }


        int w = bitmap.getWidth();//取整张图的宽
        int h = bitmap.getHeight();//取整张图的高
        // One byte per pixel, row-major at i * w + j: 1 marks red ink, 2 marks blue ink, and 0 is
        // both the default and the black result, so only 1 and 2 are acted on later. With no red
        // or blue bit set, it stays all zero and nothing is whitened.
        byte[] matrix = new byte[w * h];
        if (hasWipe(pattern, WipeMode.WIPE_RED.value)
                || hasWipe(pattern, WipeMode.WIPE_BLUE.value)) { //红色或蓝色笔迹清除
            for (int i = 0; i < h; i++) {
                for (int j = 0; j < w; j++) {
                    int color = bitmap.getPixel(j, i); //getPixel() 获得bitmp图片在某一点像素的颜色值。
                    int R = Color.red(color);
                    int G = Color.green(color);
                    int B = Color.blue(color);
                    // Red is tested first, then black, then blue. Example: R=180, G=90, B=80 gives
                    // G<210, R>=100, R>90 and R>105, so it is marked 1; R=G=B=60 has a max below
                    // 150 and a spread of 0, so it stays 0.
                    if (G < 210 //g值太大时,必为是白色背景
                            && (
                            R >= 100 && R > Math.max(G, B) && R > (G + 15)//r值不能**G和**B太接近
                                    || R < 100 && R > Math.max(G, B) && R > (G + 30)//r值不能小于**G和**B
                    )
                            ) {
                        // 同时满足上面2个条件,即为**红色点
                        matrix[i * w + j] = 1;//由RGB判断图片是否有红色题目（拍照题目）
                    } else if (Math.max(Math.max(G, B), R) < 150
                            && (Math.max(Math.max(G, B), R) - Math.min(Math.min(G, B), R)) < 20) {
                        // 同时满足上面2个条件,即为黑色点
                        matrix[i * w + j] = 0;
                    } else if (B > 240 || B > Math.max(R, G)) {
                        //这个状态达到B-图片偏蓝色显示，必定是蓝色线条(手写题目)
                        matrix[i * w + j] = 2; //这里是手写题目的笔迹
                    }
                }
            }
        }

        // Reads the same three-value threshold set as black-and-white mode, with the same rules
        // for falling back.
        final String binary_image_value = AppConfig.getString(AppConfig.BINARY_IMAGE_VALUE);
        final int[] arrays = BaseApp.get().getResources().getIntArray(R.array.camera_binary_image);
        int[] parse;
        if (!TextUtils.isEmpty(binary_image_value)) {
            parse = StringUtils2.parseIntArray(binary_image_value);
            if (parse == null || parse.length != 3) {
                parse = arrays;
            }
        } else parse = arrays;

        // The noise bit picks threshold index 2, and otherwise index 1 is used. The colour map was
        // taken before this call, and the loop below indexes it with the old w and h.
        if (hasWipe(pattern, WipeMode.WIPE_NOISE.value)) {
            bitmap = OpenCvUtil.denoise(bitmap, parse[2]);
        } else {
            bitmap = OpenCvUtil.denoise(bitmap, parse[1]);
        }

        // Whitening runs on the denoised bitmap at positions classified from the original colours,
        // one red check and one blue check per pixel.
        for (int i = 0; i < h; i++) {
            for (int j = 0; j < w; j++) {
                if (hasWipe(pattern, WipeMode.WIPE_RED.value) &&
                        matrix[i * w + j] == 1) { //这是拍照题目
                    bitmap.setPixel(j, i, Color.WHITE);
                }

                if (hasWipe(pattern, WipeMode.WIPE_BLUE.value) &&
                        matrix[i * w + j] == 2) { //这是手写拍照题目
                    //下面这行是蓝色点变白
                    bitmap.setPixel(j, i, Color.WHITE);
                }
            }
        }

        return Observable.just(bitmap);
    }


    /**
     * 保存裁剪过的图片到本地,返回图片的全路径和宽高比
     */
    public void saveBitmap(Bitmap bitmap) {
        // The file name comes from the current time in milliseconds, so two saves in the same
        // millisecond would get the same path.
        addSubscription(Observable.just(bitmap).map(new Func1<Bitmap, Pair<Float, String>>() {
            @Override
            public Pair<Float, String> call(Bitmap bitmap) {
                String imagePath = FileUtils.getImgPath(String.valueOf(System.currentTimeMillis()));
                BitmapUtils.saveBitmap(bitmap, imagePath);
                // Height divided by width as a float; for example, 1000 high by 500 wide gives
                // 2.0.
                float hwRatio = bitmap.getHeight() * 1.0f / bitmap.getWidth();
                return new Pair<>(hwRatio, imagePath);
            }
        }).compose(SchedulerTransformers.mainThread())
                .subscribe(new Subscriber<Pair<Float, String>>() {
                    @Override
                    public void onError(Throwable e) {
                        pairLiveData.setValue(Resource.error(e));
                    }

                    @Override
                    public void onNext(Pair<Float, String> floatStringPair) {
                        postPair(floatStringPair);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    public void postPair(Pair<Float, String> floatStringPair) {
                        pairLiveData.setValue(Resource.success(floatStringPair));
                    }
                })
        );
    }


    /**
     * True only when every bit of flag is set in compose; for example, with compose = RED | NOISE,
     * RED and NOISE are true and BLUE is false.
     */
    private boolean hasWipe(int compose, int flag) {
        return (compose & flag) == flag;
    }

    /**
     * 工具方法示例
     * 合并多个flag,可以向以下方法一样使用或操作|
     */
    public int buildWipeFlags(boolean needWipeRed, boolean needWipeBlue, boolean needWipeBlurContent) {
        // Each argument contributes its wipe bit or WIPE_NONE, and the three are ORed into a
        // single pattern value for processBitmap.
        return (needWipeRed ? WipeMode.WIPE_RED.value : WipeMode.WIPE_NONE.value) |
                (needWipeBlue ? WipeMode.WIPE_BLUE.value : WipeMode.WIPE_NONE.value) |
                (needWipeBlurContent ? WipeMode.WIPE_NOISE.value : WipeMode.WIPE_NONE.value);
    }

    /**
     * 工具方法示例
     * 将合成flag解析
     */
    public boolean[] parseWipeFlags(int compose) {
        // Element order is red, blue, noise, matching the argument order of buildWipeFlags.
        return new boolean[]{
                hasWipe(compose, WipeMode.WIPE_RED.value),
                hasWipe(compose, WipeMode.WIPE_BLUE.value),
                hasWipe(compose, WipeMode.WIPE_NOISE.value)
        };
    }
}
