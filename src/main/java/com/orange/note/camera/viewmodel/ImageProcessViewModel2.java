/*
 * Runs the image steps for a captured question photo: deep processing of one file with local
 * copies of the returned images, rotating and cropping that pair of images, saving bitmaps to
 * files, and sending images to the match service for question matches and OCR text. Each public
 * method builds an RxJava chain, registers it with addSubscription, and reports its outcome by
 * posting a Result2 success or failure into one of the public LiveData fields, so callers observe
 * a field rather than getting a return value. The private matchImage chain is shared by
 * matchBitmap, rematchImage and matchImagePath, and correctRotation turns the angle reported by
 * the server into an upright copy of the file. The deepProcessTimer field is the only state kept
 * between calls, and it links deepProcessImage to countdownLiveData.
 */
package com.orange.note.camera.viewmodel;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.core.util.Pair;
import androidx.lifecycle.MutableLiveData;

import com.orange.note.camera.http.model.ImageMatchModel;
import com.orange.note.camera.http.model.ImageModel;
import com.orange.note.camera.http.model.SingleDeepProcessModel;
import com.orange.note.camera.match.repository.DeepProcessApi;
import com.orange.note.camera.match.repository.ImageMatchRepository;
import com.orange.note.common.BaseApp;
import com.orange.note.common.arch.BaseViewModel;
import com.orange.note.common.arch.Result2;
import com.orange.note.common.transformer.BitmapSaver;
import com.orange.note.common.transformer.ImageCompressor;
import com.orange.note.common.util.BitmapUtils;
import com.orange.note.common.util.CollectionUtils;
import com.orange.note.common.util.FileUtils;
import com.orange.note.common.util.GlideUtils;
import com.orange.note.common.util.OpenCvUtil;
import com.orange.note.common.util.SchedulerTransformers;
import com.orange.note.common.util.StringUtils2;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * desc  用于图片处理，如裁剪、匹配等
 */
public class ImageProcessViewModel2 extends BaseViewModel {
    /**
     * Holds the most recent five-second timer started by startTimer; deepProcessImage cancels it
     * when a result or error arrives, and each new deep-processing call replaces it.
     */
    private Subscription deepProcessTimer;

    /**
     * 题目匹配结果
     */
    public MutableLiveData<Result2<Pair<ImageMatchModel, ImageModel>>> matchLiveData = new MutableLiveData<>();

    /**
     * OCR返回结果
     */
    public MutableLiveData<Result2<Pair<ImageMatchModel, String>>> ocrLiveData = new MutableLiveData<>();

    /**
     * 裁剪后存储路径
     */
    public MutableLiveData<Result2<String>> cropUrlLiveData = new MutableLiveData<>();

    /**
     * Receives the bitmap loaded by loadBitmap, or the error from loading it.
     */
    public MutableLiveData<Result2<Bitmap>> cropBitmapLiveData = new MutableLiveData<>();

    /**
     * Receives the bitmap from loadRotatedBitmap, rotated when a non-zero rotation was requested.
     */
    public MutableLiveData<Result2<Bitmap>> cleanBitmapLiveData = new MutableLiveData<>();

    /**
     * 深度处理后的图片路径
     */
    public MutableLiveData<Result2<SingleDeepProcessModel>> deepProcessLiveData = new MutableLiveData<>();

    /**
     * 深度处理后的Model（所有图片）
     */
    public MutableLiveData<Result2<ImageModel>> imageModelLiveData = new MutableLiveData<>();

    /**
     * Gets a value only when the five-second timer elapses before deep processing delivers its
     * result; the value is the timer's single tick.
     */
    public MutableLiveData<Result2<Long>> countdownLiveData = new MutableLiveData<>();

    /**
     * Uploads sourceFile for matching, gives up after 15 seconds, and maps the reply to the model
     * plus the path of an upright copy of the image. Because onErrorResumeNext is the last step, a
     * failure in the request, the timeout, the field filling or the rotation becomes an empty
     * ImageMatchModel paired with the unchanged source path, so subscribers get a value instead of
     * an error.
     */
    private Observable<Pair<ImageMatchModel, String>> matchImage(final File sourceFile) {
        ImageMatchRepository repository = new ImageMatchRepository();
        //图片识别
        return repository.matchImage(sourceFile)
                .timeout(15, TimeUnit.SECONDS)
                .observeOn(Schedulers.io())
                .doOnNext(new Action1<ImageMatchModel>() {
                    // Copies the model's image URL onto the OCR entry and onto each item; the map
                    // step below then replaces these URLs with the local upright path.
                    @Override
                    public void call(ImageMatchModel model) {
                        // The OCR entry, like each item, gets the gray placeholder answer only
                        // when its answer is empty.
                        if (model.problemMatchOcrVO != null) {
                            model.problemMatchOcrVO.imgUrl = model.imgUrl;
                            if (TextUtils.isEmpty(model.problemMatchOcrVO.answer)) {
                                model.problemMatchOcrVO.answer = "<font color='gray'>无文本答案，可点击编辑</font>";
                            }
                        }
                        if (!CollectionUtils.isCollectionEmpty(model.problemMatchItemList)) {
                            for (ImageMatchModel.ProblemMatchModel data : model.problemMatchItemList) {
                                data.imgUrl = model.imgUrl;
                                if(TextUtils.isEmpty(data.answer)) {
                                    data.answer = "<font color='gray'>无文本答案，可点击编辑</font>";
                                }
                            }
                        }
                    }
                })
                .map(new Func1<ImageMatchModel, Pair<ImageMatchModel, String>>() {
                    @Override
                    public Pair<ImageMatchModel, String> call(ImageMatchModel model) {
                        String url;
                        // Rotates the source according to the reported angle; the returned file is
                        // a new rotated copy, or sourceFile itself when no rotation is needed, and
                        // its path replaces the URLs set in the previous step.
                        File file = correctRotation(sourceFile, model.angle);
                        url = file.getAbsolutePath();
                        if (model.problemMatchOcrVO != null) {
                            model.problemMatchOcrVO.imgUrl = url;
                        }
                        if (!CollectionUtils.isCollectionEmpty(model.problemMatchItemList)) {
                            // Items are numbered by list position, so the first item gets the
                            // title "1" and the third gets "3".
                            for (int i = 0; i < model.problemMatchItemList.size(); i++) {
                                ImageMatchModel.ProblemMatchModel data = model.problemMatchItemList.get(i);
                                data.imgUrl = url;
                                //默认设置试题编号
                                data.title = String.valueOf(i + 1);
                            }
                        }
                        return new Pair<>(model, file.getAbsolutePath());
                    }
                }).onErrorResumeNext(new Func1<Throwable, Observable<? extends Pair<ImageMatchModel, String>>>() {
                    @Override
                    public Observable<? extends Pair<ImageMatchModel, String>> call(Throwable throwable) {
                        // Fallback result with no OCR entry and no items, only the image URL,
                        // paired with the original unrotated file path.
                        ImageMatchModel model = new ImageMatchModel();
                        model.imgUrl = sourceFile.getAbsolutePath();
                        return Observable.just(Pair.create(model, sourceFile.getAbsolutePath()));
                    }
                });
    }

    /**
     * Snaps the angle to a quarter turn when it lies within 10 degrees of 90, 180, -90 or -180,
     * checking them in that order; otherwise rotation stays 0 and sourceFile itself is returned.
     * For example 85 gives |85-90|=5<10, so 90; 175 gives 180; -95 gives -90; 45 or 0 give no
     * rotation.
     */
    private File correctRotation(File sourceFile, float angle){
        //检测图片是否需要调整角度
        File correctFile = sourceFile;
        int rotation = 0;
        if (Math.abs(angle - 90) < 10) {
            rotation = 90;
        } else if (Math.abs(angle - 180) < 10) {
            rotation = 180;
        } else if (Math.abs(angle + 90) < 10) {
            rotation = -90;
        } else if (Math.abs(angle + 180) < 10) {
            rotation = -180;
        }
        // Only a non-zero rotation creates a new .jpg file; the rotated image is written there by
        // OpenCvUtil and the source file is left untouched.
        if (Math.abs(rotation) > 0) {
            //需要调整角度
            correctFile = FileUtils.newImageFileWithPostfix(".jpg");
            String targetPath = correctFile.getAbsolutePath();
            OpenCvUtil.rotateImageFile(sourceFile.getAbsolutePath(), targetPath, rotation);
        }
        return correctFile;
    }

    /**
     * Starts a one-shot 5000 ms timer and keeps its subscription in deepProcessTimer so the
     * deep-processing handlers can cancel it; if it fires first, countdownLiveData is notified.
     * The subscription is not passed to addSubscription, so only deepProcessImage's handlers
     * cancel it.
     */
    private void startTimer() {
        deepProcessTimer = Observable.timer(5000, TimeUnit.MILLISECONDS)
                .subscribe(new Subscriber<Long>() {
                    @Override
                    public void onNext(Long aLong) {
                        // Unsubscribing here ends the timer subscription right after its single
                        // tick is handled.
                        unsubscribe();
                        countdownLiveData.postValue(Result2.success(aLong));
                    }

                    @Override
                    public void onError(Throwable e) {
                        unsubscribe();
                    }

                    @Override
                    public void onCompleted() {

                    }
                });
    }

    /**
     * Compresses the file, sends it for deep processing, makes local copies of the two returned
     * images, and posts the model to deepProcessLiveData. The timer starts inside flatMap, right
     * before the request, so its five seconds cover the request and downloads but not the
     * compression.
     */
    public void deepProcessImage(final String filePath) {
        addSubscription(
                Observable.just(new File(filePath))
                        .compose(new ImageCompressor())
                        .flatMap(new Func1<File, Observable<SingleDeepProcessModel>>() {
                            @Override
                            public Observable<SingleDeepProcessModel> call(File file) {
                                //深度处理
                                startTimer();
                                return new DeepProcessApi().processSingleFile(file, 0)
                                        .onErrorResumeNext(new Func1<Throwable, Observable<? extends SingleDeepProcessModel>>() {
                                            @Override
                                            public Observable<? extends SingleDeepProcessModel> call(Throwable throwable) {
                                                // On any request failure both image fields point at
                                                // the original filePath, not the compressed file, so
                                                // the caller can still continue with the
                                                // uncompressed photo.
                                                SingleDeepProcessModel model = new SingleDeepProcessModel();
                                                model.dewarpImgUrl = model.handClearImgUrl = filePath;
                                                return Observable.just(model);
                                            }
                                        });
                            }
                        })
                        .observeOn(Schedulers.io())
                        .doOnNext(new Action1<SingleDeepProcessModel>() {
                            @Override
                            public void call(final SingleDeepProcessModel it) {
                                // Downloads happen only when both URLs are HTTP; with one local
                                // and one remote URL nothing is fetched and the model passes
                                // through as is.
                                if (it != null && StringUtils2.isHttpUrl(it.handClearImgUrl)
                                        && StringUtils2.isHttpUrl(it.dewarpImgUrl)) {
                                    //下载图片
                                    final CountDownLatch latch = new CountDownLatch(2);
                                    // The two downloads run in parallel on the AsyncTask pool;
                                    // each replaces its URL with the local file path only on
                                    // success, and a failed download leaves the HTTP URL in place
                                    // while finally still counts the latch down.
                                    AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                                        try {
                                            File file = FileUtils.newImageFile();
                                            new DeepProcessApi().downloadToFile(file, it.dewarpImgUrl);
                                            it.dewarpImgUrl = file.getAbsolutePath();
                                        } catch (Exception e){
                                            e.printStackTrace();
                                        } finally {
                                            latch.countDown();
                                        }
                                    });
                                    AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                                        try {
                                            File file = FileUtils.newImageFile();
                                            new DeepProcessApi().downloadToFile(file, it.handClearImgUrl);
                                            it.handClearImgUrl = file.getAbsolutePath();
                                        } catch (Exception e){
                                            e.printStackTrace();
                                        } finally {
                                            latch.countDown();
                                        }
                                    });
                                    try {
                                        // Blocks this io thread until both tasks have counted
                                        // down, so the model is not emitted while its fields are
                                        // still being rewritten.
                                        latch.await();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        })
                        .subscribe(new Subscriber<SingleDeepProcessModel>() {
                            @Override
                            public void onNext(SingleDeepProcessModel deepProcessModel) {
                                // Cancelling the timer here keeps countdownLiveData from firing
                                // after the result is already delivered.
                                if (deepProcessTimer != null && !deepProcessTimer.isUnsubscribed()) {
                                    deepProcessTimer.unsubscribe();
                                }
                                deepProcessLiveData.postValue(Result2.success(deepProcessModel));
                            }

                            @Override
                            public void onError(Throwable e) {
                                if (deepProcessTimer != null && !deepProcessTimer.isUnsubscribed()) {
                                    deepProcessTimer.unsubscribe();
                                }
                                deepProcessLiveData.postValue(Result2.failure(e));
                            }

                            @Override
                            public void onCompleted() {

                            }
                        }));
    }

    /**
     * Loads a bitmap from an HTTP URL through Glide or from a local path and posts it to
     * cropBitmapLiveData. Only the HTTP branch checks for a null bitmap and reports it as a
     * download error.
     */
    public void loadBitmap(final String filePath) {
        addSubscription(
                Observable.create((Observable.OnSubscribe<Bitmap>) emitter -> {
                    Bitmap bitmap;
                    if (StringUtils2.isHttpUrl(filePath)) {
                        bitmap = GlideUtils.getBitmap(BaseApp.getInstance(), filePath);
                        if (bitmap == null) {
                            emitter.onError(new RuntimeException("网络错误，图片下载失败"));
                            emitter.onCompleted();
                            return;
                        }
                    } else {
                        bitmap = BitmapUtils.decodeFilePath(filePath);
                    }
                    emitter.onNext(bitmap);
                    emitter.onCompleted();
                })
                        .compose(SchedulerTransformers.ioToMainTransformer())
                        .subscribe(new Subscriber<Bitmap>() {
                            @Override
                            public void onNext(Bitmap bitmap) {
                                cropBitmapLiveData.postValue(Result2.success(bitmap));
                            }

                            @Override
                            public void onError(Throwable e) {
                                cropBitmapLiveData.postValue(Result2.failure(e));
                            }

                            @Override
                            public void onCompleted() {

                            }
                        })
        );
    }

    /**
     * Applies the same rotation and the same crop rectangle to both deep-processing outputs, the
     * handwriting-cleared image first and then the dewarped one, saves each crop to a new local
     * file, and posts an ImageModel holding both paths. If either HTTP fetch returns null the
     * chain errors and stops, and a crop already saved before that stays on disk.
     */
    public void cropImages(final SingleDeepProcessModel processModel, final Rect cropRect, final int rotation) {
        addSubscription(
                Observable.create(new Observable.OnSubscribe<ImageModel>() {
                    @Override
                    public void call(Subscriber<? super ImageModel> subscriber) {
                        ImageModel model = new ImageModel();
                        //裁剪去除手写后的图
                        Bitmap bitmap;
                        if (StringUtils2.isHttpUrl(processModel.handClearImgUrl)) {
                            bitmap = GlideUtils.getBitmap(BaseApp.getInstance(), processModel.handClearImgUrl);
                            if (bitmap == null) {
                                subscriber.onError(new RuntimeException("网络错误，图片下载失败"));
                                subscriber.onCompleted();
                                return;
                            }
                        } else {
                            bitmap = BitmapUtils.decodeFilePath(processModel.handClearImgUrl);
                        }
                        //先旋转bitmap
                        if (rotation != 0) {
                            // Rotation comes before cropping, so cropRect is read in the
                            // coordinates of the rotated image.
                            bitmap = BitmapUtils.rotateBitmap(bitmap, rotation);
                        }
                        // Each crop goes to a newly created image file, so the source images are
                        // never overwritten.
                        File handCleanImage = FileUtils.newImageFile();
                        //适应旋转后宽高变化
                        int width = cropRect.left + cropRect.width() > bitmap.getWidth() ?
                                bitmap.getWidth() - cropRect.left : cropRect.width();
                        // Width (above) and height are clipped so the crop stops at the bitmap
                        // edge: for a 1000-pixel-wide bitmap and a rect with left 200 and width
                        // 900, 200+900=1100>1000, so the width becomes 1000-200=800.
                        int height = cropRect.top + cropRect.height() > bitmap.getHeight() ?
                                bitmap.getHeight() - cropRect.top : cropRect.height();
                        Bitmap handCleanedBitmap = Bitmap.createBitmap(bitmap, cropRect.left, cropRect.top, width, height);
                        BitmapUtils.saveBitmap(handCleanedBitmap, handCleanImage.getAbsolutePath());
                        model.handRemovingUrl = handCleanImage.getAbsolutePath();

                        //裁剪矫正后的图
                        if (StringUtils2.isHttpUrl(processModel.dewarpImgUrl)) {
                            bitmap = GlideUtils.getBitmap(BaseApp.getInstance(), processModel.dewarpImgUrl);
                            if (bitmap == null) {
                                subscriber.onError(new RuntimeException("网络错误，图片下载失败"));
                                subscriber.onCompleted();
                                return;
                            }
                        } else {
                            bitmap = BitmapUtils.decodeFilePath(processModel.dewarpImgUrl);
                        }
                        //先旋转bitmap
                        if (rotation != 0) {
                            bitmap = BitmapUtils.rotateBitmap(bitmap, rotation);
                        }
                        File originImage = FileUtils.newImageFile();
                        //适应旋转后宽高变化
                        width = cropRect.left + cropRect.width() > bitmap.getWidth() ?
                                bitmap.getWidth() - cropRect.left : cropRect.width();
                        height = cropRect.top + cropRect.height() > bitmap.getHeight() ?
                                bitmap.getHeight() - cropRect.top : cropRect.height();
                        // The clipping is recomputed because the dewarped bitmap may differ in
                        // size from the cleared one.
                        Bitmap originBitmap = Bitmap.createBitmap(bitmap, cropRect.left, cropRect.top, width, height);
                        BitmapUtils.saveBitmap(originBitmap, originImage.getAbsolutePath());
                        model.originUrl = originImage.getAbsolutePath();

                        subscriber.onNext(model);
                        subscriber.onCompleted();
                    }
                })
                        .compose(SchedulerTransformers.ioToMainTransformer())
                        .subscribe(new Subscriber<ImageModel>() {
                            @Override
                            public void onNext(ImageModel model) {
                                imageModelLiveData.postValue(Result2.success(model));
                            }

                            @Override
                            public void onError(Throwable e) {
                                imageModelLiveData.postValue(Result2.failure(e));
                            }

                            @Override
                            public void onCompleted() {

                            }
                        })
        );
    }

    /**
     * 保存裁剪后
     */
    public void saveCropBitmap(final Bitmap cropBitmap) {
        // BitmapSaver turns the bitmap into a file, and only that file's absolute path is posted
        // to cropUrlLiveData.
        addSubscription(
                Observable.just(cropBitmap).compose(
                        new BitmapSaver())
                        .map(new Func1<File, String>() {
                            @Override
                            public String call(File file) {
                                return file.getAbsolutePath();
                            }
                        }).subscribe(new Subscriber<String>() {
                    @Override
                    public void onNext(String s) {
                        cropUrlLiveData.postValue(Result2.success(s));
                    }

                    @Override
                    public void onError(Throwable t) {
                        cropUrlLiveData.postValue(Result2.failure(t));
                    }

                    @Override
                    public void onCompleted() {

                    }
                })
        );
    }

    /**
     * Loads a bitmap from an HTTP URL or a local path, rotates it when rotation is non-zero, and
     * posts it to cleanBitmapLiveData.
     */
    public void loadRotatedBitmap(final String filePath, final int rotation) {
        addSubscription(Observable.create(new Observable.OnSubscribe<Bitmap>() {
            @Override
            public void call(Subscriber<? super Bitmap> subscriber) {
                Bitmap bitmap;
                if (StringUtils2.isHttpUrl(filePath)) {
                    bitmap = GlideUtils.getBitmap(BaseApp.getInstance(), filePath);
                } else {
                    bitmap = BitmapUtils.decodeFilePath(filePath);
                }
                if (rotation != 0) {
                    bitmap = BitmapUtils.rotateBitmap(bitmap, rotation);
                }
                subscriber.onNext(bitmap);
                subscriber.onCompleted();
            }
        }).compose(SchedulerTransformers.ioToMainTransformer())
                .subscribe(new Subscriber<Bitmap>() {
                    @Override
                    public void onNext(Bitmap bitmap) {
                        cleanBitmapLiveData.postValue(Result2.success(bitmap));
                    }

                    @Override
                    public void onError(Throwable e) {
                        cleanBitmapLiveData.postValue(Result2.failure(e));
                    }

                    @Override
                    public void onCompleted() {

                    }
                }));
    }

    /**
     * 手动剪切后重新匹配
     */
    public void matchBitmap(final Bitmap bitmap, boolean useMatch) {
        // Saves the bitmap to a file and compresses it before matching. The ImageModel's originUrl
        // is the path from the match step: the rotated copy when the server reported a tilt,
        // otherwise the compressed file.
        addSubscription(
                Observable.just(bitmap).compose(new BitmapSaver())
                        .compose(new ImageCompressor())
                        .flatMap(new Func1<File, Observable<Pair<ImageMatchModel, ImageModel>>>() {
                            @Override
                            public Observable<Pair<ImageMatchModel, ImageModel>> call(final File file) {
                                //题目匹配和OCR
                                Observable<Pair<ImageMatchModel, String>> matchSource;
                                if (useMatch) {
                                    matchSource = matchImage(file);
                                } else {
                                    // Without matching, no network call is made; an empty model
                                    // carries the compressed file's path, so observers of
                                    // matchLiveData get the same shape of result.
                                    ImageMatchModel model = new ImageMatchModel();
                                    model.imgUrl = file.getAbsolutePath();
                                    matchSource = Observable.just(Pair.create(model, file.getAbsolutePath()));
                                }
                                return matchSource.map(new Func1<Pair<ImageMatchModel, String>, Pair<ImageMatchModel, ImageModel>>() {
                                    @Override
                                    public Pair<ImageMatchModel, ImageModel> call(Pair<ImageMatchModel, String> pair) {
                                        ImageModel model = new ImageModel();
                                        // pair.second is the rotated copy's path or the unrotated
                                        // file's path, as matchImage decided.
                                        model.originUrl = pair.second;
                                        return Pair.create(pair.first, model);
                                    }
                                });
                            }
                        })
                        .subscribe(new Subscriber<Pair<ImageMatchModel, ImageModel>>() {
                            @Override
                            public void onNext(Pair<ImageMatchModel, ImageModel> pair) {
                                matchLiveData.postValue(Result2.success(pair));
                            }

                            @Override
                            public void onError(Throwable t) {
                                matchLiveData.postValue(Result2.failure(t));
                            }

                            @Override
                            public void onCompleted() {

                            }
                        })
        );
    }

    /**
     * 基于原图纠偏后重新匹配
     */
    public void rematchImage(final ImageModel imageModel, boolean useMatch) {
        // Re-matches using the handwriting-removed image, then rotates the original image by the
        // same reported angle, so both paths in the ImageModel end up upright together. The passed
        // ImageModel is updated in place and emitted again.
        addSubscription(
                Observable.just(imageModel)
                        .subscribeOn(Schedulers.io())
                        .flatMap(new Func1<ImageModel, Observable<Pair<ImageMatchModel, ImageModel>>>() {
                            @Override
                            public Observable<Pair<ImageMatchModel, ImageModel>> call(final ImageModel imageModel) {
                                //题目匹配和OCR
                                Observable<Pair<ImageMatchModel, String>> matchSource;
                                if (useMatch) {
                                    matchSource = matchImage(new File(imageModel.handRemovingUrl));
                                } else {
                                    ImageMatchModel model = new ImageMatchModel();
                                    // Without matching, the handwriting-removed path passes
                                    // through unchanged.
                                    model.imgUrl = imageModel.handRemovingUrl;
                                    matchSource = Observable.just(Pair.create(model, model.imgUrl));
                                }
                                return matchSource.map(new Func1<Pair<ImageMatchModel, String>, Pair<ImageMatchModel, ImageModel>>() {
                                    @Override
                                    public Pair<ImageMatchModel, ImageModel> call(Pair<ImageMatchModel, String> pair) {
                                        // Becomes the rotated copy's path, or stays the same path
                                        // when no rotation was needed.
                                        imageModel.handRemovingUrl = pair.second;
                                        //基于原图纠偏
                                        ImageMatchModel model = pair.first;
                                        if (model != null) {
                                            // The original is rotated with the angle measured on
                                            // the handwriting-removed image; it is not measured
                                            // separately.
                                            File originFile = new File(imageModel.originUrl);
                                            originFile = correctRotation(originFile, model.angle);
                                            imageModel.originUrl = originFile.getAbsolutePath();
                                        }
                                        return Pair.create(pair.first, imageModel);
                                    }
                                });
                            }
                        })
                        .subscribe(new Subscriber<Pair<ImageMatchModel, ImageModel>>() {
                            @Override
                            public void onNext(Pair<ImageMatchModel, ImageModel> pair) {
                                matchLiveData.postValue(Result2.success(pair));
                            }

                            @Override
                            public void onError(Throwable t) {
                                matchLiveData.postValue(Result2.failure(t));
                            }

                            @Override
                            public void onCompleted() {

                            }
                        })
        );
    }

    /**
     * 磨题匹配
     */
    public void matchImagePath(final String filePath) {
        // Runs the shared match chain on a local file and posts the model with the upright image
        // path to ocrLiveData. Since matchImage falls back to an empty model when matching fails,
        // a failed match usually arrives here as a success with no items.
        addSubscription(
                Observable.just(new File(filePath))
                        .flatMap(new Func1<File, Observable<Pair<ImageMatchModel, String>>>() {
                            @Override
                            public Observable<Pair<ImageMatchModel, String>> call(final File file) {
                                //题目匹配和OCR
                                return matchImage(file);
                            }
                        })
                        .subscribe(new Subscriber<Pair<ImageMatchModel, String>>() {
                            @Override
                            public void onNext(Pair<ImageMatchModel, String> it) {
                                //匹配成功
                                ocrLiveData.postValue(Result2.success(it));
                            }

                            @Override
                            public void onError(Throwable e) {
                                //题目匹配失败
                                ocrLiveData.postValue(Result2.failure(e));
                            }

                            @Override
                            public void onCompleted() {

                            }
                        }));
    }
}
