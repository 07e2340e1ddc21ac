/*
 * Decodes, rotates, saves and matches bitmaps, publishing each outcome as a Resource on LiveData.
 * loadBitmap decodes a file at a capped size and optionally denoises it, and rotateBitmap turns a
 * bitmap. Both report to the shared bitmapResult, so an observer cannot tell which call produced a
 * value. matchBitmap saves a bitmap to a new file and sends that file to ImageMatchRepository,
 * pairing the match model with the file path. calculateRatio saves a bitmap and pairs its
 * height-to-width ratio with the path. Every chain is handed to addSubscription from BaseVM.
 */
package com.orange.note.camera.vm;

import androidx.lifecycle.MutableLiveData;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Pair;

import com.orange.note.camera.exception.ImageMatchException;
import com.orange.note.camera.http.model.ImageMatchModel;
import com.orange.note.camera.match.repository.ImageMatchRepository;
import com.orange.note.common.AppConfig;
import com.orange.note.common.arch.BaseVM;
import com.orange.note.common.arch.Resource;
import com.orange.note.common.util.BitmapUtils;
import com.orange.note.common.util.FileUtils;
import com.orange.note.common.util.OpenCvUtil;
import com.orange.note.common.util.SchedulerTransformers;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

import java.io.File;

public class CropVM extends BaseVM {

    /**
     * Holds the match model together with the saved file's absolute path, or an error. On a failed
     * match the error is an ImageMatchException that also carries the path.
     */
    public MutableLiveData<Resource<Pair<ImageMatchModel, String>>> imageMatchResult = new MutableLiveData<>();

    /**
     * Shared by loadBitmap and rotateBitmap; whichever call finishes last overwrites the value.
     */
    public MutableLiveData<Resource<Bitmap>> bitmapResult = new MutableLiveData<>();

    /**
     * Height divided by width, paired with the saved file path; fed by calculateRatio.
     */
    public MutableLiveData<Resource<Pair<Float, String>>> bitmapRatioResult = new MutableLiveData<>();

    public void matchBitmap(Bitmap bitmap) {
        // Unlike the other chains, this one has no SchedulerTransformers.applySchedulers step, so
        // its threading depends on the calling thread and on what ImageMatchRepository.matchImage
        // does.
        addSubscription(Observable.just(bitmap)
                .map(new Func1<Bitmap, File>() {
                    @Override
                    public File call(Bitmap bitmap) {
                        String filePath = FileUtils.getImgPath(String.valueOf(System
                                .currentTimeMillis()));
                        // The bitmap is written to a path named from the current millisecond time.
                        // The returned File is built from that path alone, since saveBitmap's
                        // result is not checked.
                        BitmapUtils.saveBitmap(bitmap, filePath);
                        return new File(filePath);
                    }
                })
                .flatMap(new Func1<File, Observable<Pair<ImageMatchModel, String>>>() {
                    @Override
                    public Observable<Pair<ImageMatchModel, String>> call(final File file) {
                        // A new repository is created per call, and each successful model is
                        // paired with the file's absolute path.
                        return new ImageMatchRepository().matchImage(file)
                                .map(new Func1<ImageMatchModel, Pair<ImageMatchModel, String>>() {
                                    @Override
                                    public Pair<ImageMatchModel, String> call(ImageMatchModel model) {
                                        return new Pair<>(model, file.getAbsolutePath());
                                    }
                                })
                                // a failed match still carries the saved file's path
                                .onErrorResumeNext(new Func1<Throwable, Observable<? extends Pair<ImageMatchModel, String>>>() {
                                    @Override
                                    public Observable<? extends Pair<ImageMatchModel, String>> call(Throwable throwable) {
                                        // Only the original error's message is copied into the new
                                        // exception; the original Throwable itself is not passed
                                        // on.
                                        return Observable.error(new ImageMatchException(throwable.getMessage(), file.getAbsolutePath()));
                                    }
                                });
                    }
                }).subscribe(new Subscriber<Pair<ImageMatchModel, String>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        imageMatchResult.setValue(Resource.error(e));
                    }

                    @Override
                    public void onNext(Pair<ImageMatchModel, String> imageMatchModel) {
                        setResult(imageMatchModel);
                    }

                    public void setResult(Pair<ImageMatchModel, String> imageMatchModel) {
                        imageMatchResult.setValue(Resource.success(imageMatchModel));
                    }
                }));
    }

    public void loadBitmap(final String path, final int width, final int height, final boolean blur) {
        addSubscription(Observable.create(new Observable.OnSubscribe<Bitmap>() {
            @Override
            public void call(Subscriber<? super Bitmap> subscriber) {
                // decoding is capped at the configured maximum size
                int maxLen = AppConfig.getInt(AppConfig.KEY_MAX_IMAGE_SIZE, 1700);
                // If either requested side exceeds maxLen, both bounds become maxLen. With the
                // 1700 default, a 3000x800 request decodes against 1700x1700, while a 1200x900
                // request passes through unchanged.
                Bitmap b = width > maxLen || height > maxLen
                        ? BitmapUtils.decodeSampledFile(path, maxLen, maxLen, Bitmap.Config.ARGB_8888)
                        : BitmapUtils.decodeSampledFile(path, width, height, Bitmap.Config.ARGB_8888);
                subscriber.onNext(b);
                subscriber.onCompleted();
            }
        })
                .map(new Func1<Bitmap, Bitmap>() {
                    @Override
                    public Bitmap call(Bitmap bitmap) {
                        // Denoising happens only when the caller asks for it and KEY_BLUR_ENABLE
                        // is true. The radius comes from KEY_BLUR_RADIUS, defaulting to 25.
                        boolean blurEnable = AppConfig.getBoolean(AppConfig.KEY_BLUR_ENABLE);
                        return blur && blurEnable ? OpenCvUtil.denoise(bitmap,
                                AppConfig.getInt(AppConfig.KEY_BLUR_RADIUS, 25)) : bitmap;
                    }
                })
                .compose(SchedulerTransformers.applySchedulers())
                .subscribe(new Subscriber<Bitmap>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        bitmapResult.setValue(Resource.error(e));
                    }

                    @Override
                    public void onNext(Bitmap bitmap) {
                        setResult(bitmap);
                    }

                    public void setResult(Bitmap bitmap) {
                        bitmapResult.setValue(Resource.success(bitmap));
                    }
                }));
    }

    public void rotateBitmap(final Bitmap bitmap, final int rotation) {
        addSubscription(Observable.create(new Observable.OnSubscribe<Bitmap>() {
            @Override
            public void call(Subscriber<? super Bitmap> subscriber) {
                // A null bitmap fails with an error, and a rotation of 0 emits the same instance
                // without copying.
                if (bitmap == null) {
                    subscriber.onError(new Exception("图片不能为空"));
                } else if (rotation == 0) {
                    subscriber.onNext(bitmap);
                    subscriber.onCompleted();
                } else {
                    Matrix matrix = new Matrix();
                    // Rotates about the centre. createBitmap sizes the result to the rotated
                    // bounds, so rotating a 400x300 bitmap by 90 gives 300x400.
                    matrix.setRotate(rotation, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
                    try {
                        // Exceptions from createBitmap are reported through bitmapResult rather
                        // than thrown.
                        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                        subscriber.onNext(rotatedBitmap);
                        subscriber.onCompleted();
                    } catch (Exception e) {
                        e.printStackTrace();
                        subscriber.onError(e);
                    }
                }
            }
        })
                .compose(SchedulerTransformers.applySchedulers())
                .subscribe(new Subscriber<Bitmap>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        bitmapResult.setValue(Resource.error(e));
                    }

                    @Override
                    public void onNext(Bitmap bitmap) {
                        setResult(bitmap);
                    }

                    public void setResult(Bitmap bitmap) {
                        bitmapResult.setValue(Resource.success(bitmap));
                    }
                }));
    }

    public void calculateRatio(Bitmap origin) {
        addSubscription(Observable.just(origin)
                .map(new Func1<Bitmap, Pair<Float, String>>() {
                    @Override
                    public Pair<Float, String> call(Bitmap bitmap) {
                        String filePath = FileUtils.getImgPath(String.valueOf(System
                                .currentTimeMillis()));
                        // The bitmap is saved first so its path can be paired with the ratio.
                        BitmapUtils.saveBitmap(bitmap, filePath);
                        // Multiplying by 1.0f makes this float division: a bitmap 1000 wide and
                        // 1500 high gives 1.5 instead of the integer result 1.
                        float ratio = bitmap.getHeight() * 1.0f / bitmap.getWidth();
                        return new Pair<Float, String>(ratio, filePath);
                    }
                })
                .compose(SchedulerTransformers.applySchedulers())
                .subscribe(new Subscriber<Pair<Float, String>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        bitmapRatioResult.setValue(Resource.error(e));
                    }

                    @Override
                    public void onNext(Pair<Float, String> result) {
                        setResult(result);
                    }

                    public void setResult(Pair<Float, String> result) {
                        bitmapRatioResult.setValue(Resource.success(result));
                    }
                }));
    }
}
