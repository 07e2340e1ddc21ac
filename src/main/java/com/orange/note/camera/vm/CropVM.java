package com.orange.note.camera.vm;

import androidx.lifecycle.MutableLiveData;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Pair;

import com.orange.note.camera.exception.ImageMatchException;
import com.orange.note.camera.http.api.ImageMatchApi;
import com.orange.note.camera.http.model.ImageMatchModel;
import com.orange.note.common.AppConfig;
import com.orange.note.common.arch.BaseVM;
import com.orange.note.common.arch.Resource;
import com.orange.note.common.util.BitmapBlurUtils;
import com.orange.note.common.util.BitmapUtils;
import com.orange.note.common.util.FileUtils;
import com.orange.note.common.util.SchedulerTransformers;

import d.g_2;
import d.n;

import java.io.File;

/**
 * Work for the crop screen: matching against the server, loading, rotating and measuring bitmaps.
 * Each result goes out as a Resource.
 */
public class CropVM extends BaseVM {

    public MutableLiveData<Resource<Pair<ImageMatchModel, String>>> imageMatchResult = new MutableLiveData<>();

    public MutableLiveData<Resource<Bitmap>> bitmapResult = new MutableLiveData<>();

    public MutableLiveData<Resource<Pair<Float, String>>> bitmapRatioResult = new MutableLiveData<>();

    public void matchBitmap(Bitmap bitmap) {
        // Saves the bitmap to a time-named file, sends that file to ImageMatchApi.matchImage, and
        // pairs the reply with the file's absolute path.
        addSubscription(g_2.b(bitmap)
                .t(new d.d.p<Bitmap, File>() {
                    @Override
                    public File a(Bitmap bitmap) {
                        String filePath = FileUtils.buildFilePath(String.valueOf(System
                                .currentTimeMillis()));
                        BitmapUtils.saveBitmap(bitmap, filePath);
                        return new File(filePath);
                    }
                })
                .n(new d.d.p<File, g_2<Pair<ImageMatchModel, String>>>() {
                    @Override
                    public g_2<Pair<ImageMatchModel, String>> a(final File file) {
                        return new ImageMatchApi().matchImage(file)
                                .t(new d.d.p<ImageMatchModel, Pair<ImageMatchModel, String>>() {
                                    @Override
                                    public Pair<ImageMatchModel, String> a(ImageMatchModel model) {
                                        // The path travels with the model so the caller can reuse
                                        // the saved file without writing it again.
                                        return new Pair<>(model, file.getAbsolutePath());
                                    }
                                })
                                // a failed match still carries the saved file's path
                                .u(new d.d.p<Throwable, g_2<? extends Pair<ImageMatchModel, String>>>() {
                                    @Override
                                    public g_2<? extends Pair<ImageMatchModel, String>> a(Throwable throwable) {
                                        return g_2.b(new ImageMatchException(throwable.getMessage(), file.getAbsolutePath()));
                                    }
                                });
                    }
                }).b(new n<Pair<ImageMatchModel, String>>() {
                    @Override
                    public void v_() {

                    }

                    @Override
                    public void a(Throwable e) {
                        imageMatchResult.setValue(Resource.error(e));
                    }

                    @Override
                    public void d_(Pair<ImageMatchModel, String> imageMatchModel) {
                        setResult(imageMatchModel);
                    }

                    public void setResult(Pair<ImageMatchModel, String> imageMatchModel) {
                        imageMatchResult.setValue(Resource.success(imageMatchModel));
                    }
                }));
    }

    /**
     * width and height are requested decode bounds. If either exceeds maxLen, both become maxLen.
     * With the default 1700, a 4000x3000 request decodes with bounds 1700x1700, while 1200x800
     * passes through unchanged.
     */
    public void loadBitmap(final String path, final int width, final int height, final boolean blur) {
        addSubscription(g_2.b(new g_2.a_2<Bitmap>() {
            @Override
            public void a(n<? super Bitmap> subscriber) {
                // decoding is capped at the configured maximum size
                int maxLen = AppConfig.getInt(AppConfig.KEY_MAX_IMAGE_SIZE, 1700);
                Bitmap b = width > maxLen || height > maxLen
                        ? BitmapUtils.decodeBitmap(path, maxLen, maxLen)
                        : BitmapUtils.decodeBitmap(path, width, height);
                subscriber.d_(b);
                subscriber.v_();
            }
        })
                .t(new d.d.p<Bitmap, Bitmap>() {
                    @Override
                    public Bitmap a(Bitmap bitmap) {
                        // Blur needs both the caller's flag and the config switch. The radius
                        // comes from config and defaults to 25.
                        boolean blurEnable = AppConfig.getBoolean(AppConfig.KEY_BLUR_ENABLE);
                        return blur && blurEnable ? BitmapBlurUtils.blur(bitmap,
                                AppConfig.getInt(AppConfig.KEY_BLUR_RADIUS, 25)) : bitmap;
                    }
                })
                .a(SchedulerTransformers.applySchedulers())
                .b(new n<Bitmap>() {
                    @Override
                    public void v_() {
                    }

                    @Override
                    public void a(Throwable e) {
                        bitmapResult.setValue(Resource.error(e));
                    }

                    @Override
                    public void d_(Bitmap bitmap) {
                        setResult(bitmap);
                    }

                    public void setResult(Bitmap bitmap) {
                        bitmapResult.setValue(Resource.success(bitmap));
                    }
                }));
    }

    /**
     * Rotates by rotation degrees about the bitmap's center. A null bitmap is an error. A rotation
     * of 0 delivers the same instance with no copy.
     */
    public void rotateBitmap(final Bitmap bitmap, final int rotation) {
        addSubscription(g_2.b(new g_2.a_2<Bitmap>() {
            @Override
            public void a(n<? super Bitmap> subscriber) {
                if (bitmap == null) {
                    subscriber.a(new Exception("图片不能为空"));
                } else if (rotation == 0) {
                    subscriber.d_(bitmap);
                    subscriber.v_();
                } else {
                    Matrix matrix = new Matrix();
                    // The integer halves drop a fraction: for a width of 101 the pivot x is 50.
                    matrix.setRotate(rotation, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
                    try {
                        // With a rotating matrix, createBitmap sizes the result to the rotated
                        // bounds, so 400x300 at 90 degrees becomes 300x400. Exceptions it throws
                        // are delivered as errors.
                        Bitmap b2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                        subscriber.d_(b2);
                        subscriber.v_();
                    } catch (Exception e) {
                        e.printStackTrace();
                        subscriber.a(e);
                    }
                }
            }
        })
                .a(SchedulerTransformers.applySchedulers())
                .b(new n<Bitmap>() {
                    @Override
                    public void v_() {
                    }

                    @Override
                    public void a(Throwable e) {
                        // loadBitmap and rotateBitmap both publish to bitmapResult, so an observer
                        // cannot tell which call produced a value.
                        bitmapResult.setValue(Resource.error(e));
                    }

                    @Override
                    public void d_(Bitmap bitmap) {
                        setResult(bitmap);
                    }

                    public void setResult(Bitmap bitmap) {
                        bitmapResult.setValue(Resource.success(bitmap));
                    }
                }));
    }

    /**
     * Saves the bitmap to a time-named file and delivers its height-to-width ratio together with
     * the file path.
     */
    public void calculateRatio(Bitmap origin) {
        addSubscription(g_2.b(origin)
                .t(new d.d.p<Bitmap, Pair<Float, String>>() {
                    @Override
                    public Pair<Float, String> a(Bitmap bitmap) {
                        String filePath = FileUtils.buildFilePath(String.valueOf(System
                                .currentTimeMillis()));
                        BitmapUtils.saveBitmap(bitmap, filePath);
                        // Multiplying by 1.0f forces float division: 1500 by 1000 gives 1.5
                        // instead of the integer 1.
                        float ratio = bitmap.getHeight() * 1.0f / bitmap.getWidth();
                        return new Pair<Float, String>(ratio, filePath);
                    }
                })
                .a(SchedulerTransformers.applySchedulers())
                .b(new n<Pair<Float, String>>() {
                    @Override
                    public void v_() {
                    }

                    @Override
                    public void a(Throwable e) {
                        bitmapRatioResult.setValue(Resource.error(e));
                    }

                    @Override
                    public void d_(Pair<Float, String> bitmap) {
                        setResult(bitmap);
                    }

                    public void setResult(Pair<Float, String> result) {
                        bitmapRatioResult.setValue(Resource.success(result));
                    }
                }));
    }
}
