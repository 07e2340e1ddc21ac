/*
 * Produces display bitmaps for a photo in one of several colour modes: the plain image, a
 * handwriting-removed image from the server, or a locally thresholded image with optional wiping
 * of red, blue and noise marks; it also saves an edited bitmap back to a file. processFile moves
 * the work to an io thread and calls processImage, which picks the path by picMode; results and
 * errors go to the two LiveData fields as Result2 values. Wipe options are packed into an int bit
 * mask by buildWipeMode and read back by isWipeEnabled and getWipeFlags. The handwriting-removed
 * bitmap is cached in a field and reused by later calls.
 */
package com.orange.note.camera.viewmodel;

import android.graphics.Bitmap;
import android.os.Looper;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.orange.note.camera.R;
import com.orange.note.camera.constant.ColourMode;
import com.orange.note.camera.constant.WipeColour;
import com.orange.note.camera.http.model.ImageHandRemoveModel;
import com.orange.note.camera.match.repository.DeepProcessApi;
import com.orange.note.camera.match.repository.HandRemoveApi;
import com.orange.note.camera.match.repository.ImageUploadRepository;
import com.orange.note.camera.wipe.WipeTransformer;
import com.orange.note.common.AppSettings;
import com.orange.note.common.BaseApp;
import com.orange.note.common.arch.BaseViewModel;
import com.orange.note.common.arch.Result2;
import com.orange.note.common.transformer.BitmapSaver;
import com.orange.note.common.util.BitmapUtils;
import com.orange.note.common.util.CollectionUtils;
import com.orange.note.common.util.FileUtils;
import com.orange.note.common.util.OpenCvUtil;
import com.orange.note.common.util.StringUtils2;

import java.io.File;
import java.io.IOException;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class WipeViewModel extends BaseViewModel {
    public MutableLiveData<Result2<Bitmap>> bitmapLiveData = new MutableLiveData<>();

    public MutableLiveData<Result2<String>> stringLiveData = new MutableLiveData<>();

    /**
     * Handwriting-removed bitmap from the last successful download; it is not tied to a file path,
     * so once set, every later hand-write request returns it whatever path is passed.
     */
    private Bitmap cachedBitmap = null;

    /**
     * Denoises with the first value of the threshold array: the bundled camera_binary_image
     * resource by default, replaced by the array parsed from the image.thresholding setting when
     * that setting is non-empty and parses to a non-empty array.
     */
    private Bitmap thresholdBitmap(Bitmap bitmap) {
        String threshold = AppSettings.getString("image.thresholding");
        int[] parameters = BaseApp.getInstance().getResources().getIntArray(R.array.camera_binary_image);
        if(!TextUtils.isEmpty(threshold)) {
            int[] paramsFromServer = StringUtils2.parseIntArray(threshold);
            if(!CollectionUtils.isIntArrayEmpty(paramsFromServer)) {
                parameters = paramsFromServer;
            }
        }
        return OpenCvUtil.denoise(bitmap, parameters[0]);
    }

    /**
     * Returns the cached bitmap when present; otherwise uploads the file, asks the hand-removal
     * service for a cleaned image, downloads it to a new local file, then decodes and caches it.
     * The cache is read when this method is called, because Observable.just captures the field's
     * value then, not at subscription.
     */
    private Observable<Bitmap> removeHandWriting(final String filePath) {
        return Observable.just(cachedBitmap).flatMap(new Func1<Bitmap, Observable<Bitmap>>() {
            @Override
            public Observable<Bitmap> call(Bitmap cache) {
                if(cache != null) {
                    return Observable.just(cache);
                } else {
                    //获取图片服务器图片名
                    return new ImageUploadRepository().recognizeImage(new File(filePath),
                            "com.orange.note.image.upload")
                            .flatMap(new Func1<String, Observable<ImageHandRemoveModel>>() {
                                @Override
                                public Observable<ImageHandRemoveModel> call(String filename) {
                                    return new HandRemoveApi().removeHandwriting(filename, "com.orange.note.image.hand.remove");
                                }
                            }).observeOn(Schedulers.io())
                            .flatMap(new Func1<ImageHandRemoveModel, Observable<Bitmap>>() {
                                @Override
                                public Observable<Bitmap> call(ImageHandRemoveModel imageHandRemoveModel) {
                                    File handRemovedFile = FileUtils.newImageFile();
                                    try {
                                        new DeepProcessApi().downloadToFile(handRemovedFile, imageHandRemoveModel.handRemoveImgUrl);
                                        // If the download produced no file, cachedBitmap keeps its
                                        // previous value, and that value is emitted.
                                        if(handRemovedFile.exists() && handRemovedFile.isFile()) {
                                            cachedBitmap = BitmapUtils.decodeFile(handRemovedFile);
                                        }
                                        return Observable.just(cachedBitmap);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        return Observable.error(new Exception("图片下载失败，请稍后重试"));
                                    }
                                }
                            });
                }
            }
        });
    }

    /**
     * Returns an error Observable on the main thread, so decoding and OpenCV work stay off the UI
     * thread. COLOUR returns the decoded file unchanged, WIPE_HAND_WRITE goes through
     * removeHandWriting, and any other mode denoises the image and applies the wipe mask.
     */
    private Observable<Bitmap> processImage(final String filePath, final int picMode, final int wipeMode, int threshold) {
        if(Looper.myLooper() == Looper.getMainLooper()) {
            return Observable.error(new Exception("cannot be called on main thread"));
        }
        if(picMode == ColourMode.COLOUR.code) {
            return Observable.just(BitmapUtils.decodeFilePath(filePath));
        }
        if(picMode == ColourMode.WIPE_HAND_WRITE.code) {
            return removeHandWriting(filePath);
        }

        Bitmap bitmap = BitmapUtils.decodeFilePath(filePath);
        // 勾选噪点磨除时使用传入的阈值，否则使用配置的阈值；涂抹时仍基于原图
        Bitmap processedBitmap;
        if(!isWipeEnabled(wipeMode, WipeColour.WIPE_NOISE.code)) {
            processedBitmap = thresholdBitmap(bitmap);
        } else {
            processedBitmap = OpenCvUtil.denoise(bitmap, threshold);
        }
        // The processed bitmap is the stream item, while the original decode and the mode mask go
        // to WipeTransformer as arguments.
        return Observable.just(processedBitmap).compose(new WipeTransformer(wipeMode, bitmap));
    }

    /**
     * ORs one code per flag into a single mask, using WIPE_NONE's code for each flag not chosen;
     * for example red and noise chosen gives WIPE_RED.code | WIPE_NONE.code | WIPE_NOISE.code.
     */
    private int buildWipeMode(boolean wipeRed, boolean wipeBlue, boolean wipeNoise) {
        int wipeMode = 0;
        wipeMode |= (wipeRed ? WipeColour.WIPE_RED : WipeColour.WIPE_NONE).code;
        wipeMode |= (wipeBlue ? WipeColour.WIPE_BLUE : WipeColour.WIPE_NONE).code;
        wipeMode |= (wipeNoise ? WipeColour.WIPE_NOISE : WipeColour.WIPE_NONE).code;
        return wipeMode;
    }

    public int buildWipeModeWithNoise(boolean wipeRed, boolean wipeBlue) {
        return buildWipeMode(wipeRed, wipeBlue, true);
    }

    /**
     * Unpacks a mask into [red, blue, noise], the same order in which buildWipeMode takes its
     * flags.
     */
    public boolean[] getWipeFlags(int wipeMode) {
        boolean[] flags = new boolean[3];
        flags[0] = isWipeEnabled(wipeMode, WipeColour.WIPE_RED.code);
        flags[1] = isWipeEnabled(wipeMode, WipeColour.WIPE_BLUE.code);
        flags[2] = isWipeEnabled(wipeMode, WipeColour.WIPE_NOISE.code);
        return flags;
    }

    public void processFile(final String filePath, final int picMode, final int wipeMode, final int threshold) {
        // observeOn(io) comes before flatMap, so processImage runs on an io thread and passes its
        // main-thread check.
        addSubscription(Observable.just(filePath).observeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<Bitmap>>() {
                    @Override
                    public Observable<Bitmap> call(String filePath) {
                        return processImage(filePath, picMode, wipeMode, threshold);
                    }
                })
                .subscribe(new Subscriber<Bitmap>() {
                    @Override
                    public void onNext(Bitmap bitmap) {
                        bitmapLiveData.postValue(Result2.success(bitmap));
                    }

                    @Override
                    public void onError(Throwable e) {
                        bitmapLiveData.postValue(Result2.failure(e));
                    }

                    @Override
                    public void onCompleted() {

                    }
                }));
    }

    /**
     * Saves the edited bitmap via BitmapSaver and posts the file's absolute path to
     * stringLiveData.
     */
    public void convertToPath(final Bitmap bitmap) {
        addSubscription(Observable.just(bitmap)
                .compose(new BitmapSaver())
                .map(new Func1<File, String>() {
                    @Override
                    public String call(File file) {
                        return file.getAbsolutePath();
                    }
                })
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onNext(String filePath) {
                        stringLiveData.postValue(Result2.success(filePath));
                    }

                    @Override
                    public void onError(Throwable e) {
                        stringLiveData.postValue(Result2.failure(e));
                    }

                    @Override
                    public void onCompleted() {

                    }
                }));
    }

    /**
     * True only when every bit of color is also set in wipeMode.
     */
    private boolean isWipeEnabled(int wipeMode, int color) {
        return (wipeMode & color) == color;
    }
}
