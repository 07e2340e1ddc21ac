/*
 * Turns camera bitmaps, gallery URIs and image paths into saved image files and CropProblemModel
 * records, and decodes QR codes. Work runs on the RxJava io scheduler, and each outcome is posted
 * as a Result2 success or failure to one of the public LiveData fields. cropBitmap and cropUris
 * feed the shared pipelines buildSingleCrop and buildMultiCrop. These cap the image size, save the
 * original, find four paper corners through ImageClassifier and RectDetector when none are given,
 * then perspective-crop with OpenCvUtil and save the crop. The other methods only decode, rotate,
 * cap size and save. Each subscription is registered through the base class's addSubscription.
 */
package com.orange.note.camera.viewmodel;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Pair;

import androidx.lifecycle.MutableLiveData;

import com.google.zxing.Result;
import com.orange.note.camera.http.model.CropProblemModel;
import com.orange.note.common.AppSettings;
import com.orange.note.common.action.ImageClassifier;
import com.orange.note.common.arch.BaseViewModel;
import com.orange.note.common.arch.Result2;
import com.orange.note.common.util.BitmapUtils;
import com.orange.note.common.util.FileUtils;
import com.orange.note.common.util.GalleryUtils;
import com.orange.note.common.util.OpenCvUtil;
import com.orange.note.common.util.RectDetector;
import com.orange.note.scanner.QrDecoder;

import com.elvishew.xlog.XLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.opencv.core.Point;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class CropViewModel extends BaseViewModel {

    /**
     * Receives one list per cropUris call, holding one (model, bitmap) pair for each non-null URI
     * in input order.
     */
    public MutableLiveData<Result2<List<Pair<CropProblemModel, Bitmap>>>> multiCropResult = new MutableLiveData<>();
    /**
     * Receives the single (model, bitmap) pair produced by cropBitmap; the bitmap is the cropped
     * image, or a small preview when no corners were found.
     */
    public MutableLiveData<Result2<Pair<CropProblemModel, Bitmap>>> singleCropResult = new MutableLiveData<>();
    /**
     * Only postEnableChange writes here, and it relays the flag unchanged.
     */
    public MutableLiveData<Result2<Boolean>> enableChangeResult = new MutableLiveData<>();
    /**
     * Shared by createModelsFromUris and createModelFromBitmap, so an observer cannot tell from
     * the value which call produced it.
     */
    public MutableLiveData<Result2<List<CropProblemModel>>> modelsResult = new MutableLiveData<>();
    /**
     * Shared by saveUriToFile and saveBitmapToFile; each posts the absolute path of the file it
     * wrote.
     */
    public MutableLiveData<Result2<String>> urlResult = new MutableLiveData<>();
    /**
     * Receives the decoded QR text from scanQrCode, or a success holding null when the decoder
     * found nothing.
     */
    public MutableLiveData<Result2<String>> qrTextResult = new MutableLiveData<>();

    /**
     * Relative corner coordinates spanning the whole image (0 to 1 on each axis), stored as the
     * model's points when no paper outline is detected.
     */
    private static final String defaultPointsJson = "[{\"x\":0,\"y\":0},{\"x\":1,\"y\":0},{\"x\":0,\"y\":1},{\"x\":1,\"y\":1}]";

    /**
     * Maps one bitmap to a (model, bitmap) pair. The input bitmap is recycled on every path, so
     * callers must not touch it after subscribing. When lastFourPoints is given it must hold
     * exactly four relative points; they are rotated in place and used instead of detection.
     */
    private Observable<Pair<CropProblemModel, Bitmap>> buildSingleCrop(Observable<Bitmap> src, final Point[] lastFourPoints) {
        return src.map(new Func1<Bitmap, Pair<CropProblemModel, Bitmap>>() {
            @Override
            public Pair<CropProblemModel, Bitmap> call(Bitmap srcBitmap) {

                // point是相对坐标,之前是原点在左上角,图片在画布中顺时针旋转90度后,原点在左下角
                if (lastFourPoints != null) {
                    // Maps each relative point (x, y) to (1 - y, x) and moves it one slot forward,
                    // wrapping the last to slot 0. For example (0.2, 0.1) at index 0 becomes (0.9,
                    // 0.2) at index 1.
                    Point[] tempLastPoints = new Point[4];
                    for (int j = 0; j < lastFourPoints.length; j++) {
                        Point p = lastFourPoints[j];
                        Point t = new Point();
                        t.x = 1 - p.y;
                        t.y = p.x;
                        if (j == 0) {
                            tempLastPoints[1] = t;
                        } else if (j == 1) {
                            tempLastPoints[2] = t;
                        } else if (j == 2) {
                            tempLastPoints[3] = t;
                        } else if (j == 3) {
                            tempLastPoints[0] = t;
                        }
                    }

                    // Writes the rotated points back into the caller's array, so the caller keeps
                    // the rotated corners after this call.
                    for (int j = 0; j < lastFourPoints.length; j++) {
                        lastFourPoints[j] = tempLastPoints[j];
                    }
                }

                // Only this pipeline reads the size cap from AppSettings, falling back to 3000;
                // buildMultiCrop and the save methods use a fixed 3000.
                int maxSize = AppSettings.getIntOrDefault("image.paper.upload.maxSize", 3000);

                // After this block srcBitmap is the size-capped copy and the oversized original
                // has been recycled.
                if (srcBitmap.getWidth() > maxSize || srcBitmap.getHeight() > maxSize) {
                    Bitmap bitmap = BitmapUtils.limitBitmapSize(srcBitmap, maxSize);
                    srcBitmap.recycle();
                    srcBitmap = bitmap;
                }
                // The original is saved before corner detection so that origUrl points at a real
                // file on both the crop and the fallback path.
                File origImgFile = FileUtils.newImageFile();
                BitmapUtils.saveBitmap(srcBitmap, origImgFile.getAbsolutePath());

                Point[] fourPoints;
                if (lastFourPoints == null) {
                    Bitmap bitmap = BitmapUtils.limitBitmapSize(srcBitmap, Math.max(srcBitmap.getWidth() / 8, srcBitmap.getHeight() / 8));
                    // The latch blocks this io thread until the classifier's callback runs; the
                    // one-slot array lets the anonymous callback hand its bitmap back. If the wait
                    // is interrupted, the code continues with whatever the slot holds, and null is
                    // treated as no paper found.
                    final CountDownLatch signal = new CountDownLatch(1);
                    final Bitmap[] findPaperResult = new Bitmap[1];
                    ImageClassifier.getInstance().recognize(srcBitmap, new ImageClassifier.ProcessResultCallback() {
                        @Override
                        public void onResult(Bitmap bitmap) {
                            findPaperResult[0] = bitmap;
                            signal.countDown();
                        }
                    });

                    try {
                        signal.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // The detected corners are later multiplied by the bitmap's width and height,
                    // so they are used as relative coordinates. A null return from the detector
                    // also takes the fallback path below.
                    if (findPaperResult[0] != null) {
                        fourPoints = RectDetector.detectRectCorners(findPaperResult[0], null);
                        findPaperResult[0].recycle();
                    } else {
                        fourPoints = null;
                    }

                    bitmap.recycle();
                } else {
                    fourPoints = lastFourPoints;
                }

                CropProblemModel model = new CropProblemModel();
                // Fallback: the image is shrunk to a limit of max(w/8, h/8), for example 375 for a
                // 3000x2250 image, and returned as a preview. Both URLs point at the saved
                // original and the points cover the whole image.
                if (fourPoints == null) {
                    Bitmap bitmap = BitmapUtils.limitBitmapSize(srcBitmap, Math.max(srcBitmap.getWidth() / 8, srcBitmap.getHeight() / 8));
                    srcBitmap.recycle();
                    model.origUrl = origImgFile.getAbsolutePath();
                    model.points = defaultPointsJson;
                    model.colorUrl = origImgFile.getAbsolutePath();

                    return Pair.create(model, bitmap);
                }

                // Converts relative corners to pixel positions; on a 3000x2000 image, (0.5, 0.25)
                // becomes (1500, 500).
                Point[] realPoints = new Point[4];
                for (int i = 0; i < fourPoints.length; i++) {
                    Point point = fourPoints[i];
                    Point realPoint = new Point();
                    realPoint.x = point.x * srcBitmap.getWidth();
                    realPoint.y = point.y * srcBitmap.getHeight();
                    realPoints[i] = realPoint;
                }
                // srcBitmap is recycled only after the crop has been built from it; the cropped
                // bitmap goes to the subscriber.
                Bitmap bitmap = OpenCvUtil.cropPerspective(srcBitmap, realPoints);
                srcBitmap.recycle();
                File colorImgFile = FileUtils.newImageFile();
                BitmapUtils.saveBitmap(bitmap, colorImgFile.getAbsolutePath());
                model.origUrl = origImgFile.getAbsolutePath();

                // Serialises the corners in index order 0, 1, 3, 2, so the JSON swaps the last two
                // entries relative to the array. JSONObject.put rejects NaN or infinite values
                // with JSONException, which leaves a shorter array.
                JSONArray array = new JSONArray();
                try {
                    array.put(new JSONObject().put("x", fourPoints[0].x).put("y", fourPoints[0].y));
                    array.put(new JSONObject().put("x", fourPoints[1].x).put("y", fourPoints[1].y));
                    array.put(new JSONObject().put("x", fourPoints[3].x).put("y", fourPoints[3].y));
                    array.put(new JSONObject().put("x", fourPoints[2].x).put("y", fourPoints[2].y));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                model.points = array.toString();
                model.colorUrl = colorImgFile.getAbsolutePath();
                return Pair.create(model, bitmap);
            }
        });
    }

    /**
     * Applies the buildSingleCrop steps to each bitmap in order, with a fixed 3000 cap, no corner
     * rotation, and the recognizeBitmap classifier call. A non-null lastFourPoints is reused for
     * every image. Any exception aborts the whole list, and the subscriber receives onError
     * instead.
     */
    private Observable<List<Pair<CropProblemModel, Bitmap>>> buildMultiCrop(
            Observable<List<Bitmap>> src, final Point[] lastFourPoints
    ) {
        return src.map(new Func1<List<Bitmap>, List<Pair<CropProblemModel, Bitmap>>>() {
            @Override
            public List<Pair<CropProblemModel, Bitmap>> call(List<Bitmap> srcBitmapList) {
                List<Pair<CropProblemModel, Bitmap>> pairs = new ArrayList<>();
                for (int i = 0; i < srcBitmapList.size(); i++) {
                    Bitmap srcBitmap = srcBitmapList.get(i);
                    // A 4000x3000 image is reduced under the 3000 limit and its original is
                    // recycled; images within the limit are used as they are.
                    if (srcBitmap.getWidth() > 3000 || srcBitmap.getHeight() > 3000) {
                        Bitmap bitmap = BitmapUtils.limitBitmapSize(srcBitmap, 3000);
                        srcBitmap.recycle();
                        srcBitmap = bitmap;
                    }

                    File origImgFile = FileUtils.newImageFile();
                    BitmapUtils.saveBitmap(srcBitmap, origImgFile.getAbsolutePath());

                    Point[] fourPoints;
                    if (lastFourPoints == null) {
                        Bitmap bitmap = BitmapUtils.limitBitmapSize(srcBitmap, Math.max(srcBitmap.getWidth() / 8, srcBitmap.getHeight() / 8));
                        final CountDownLatch signal = new CountDownLatch(1);
                        final Bitmap[] findPaperResult = new Bitmap[1];

                        // The latch wait below makes the images go through the classifier one
                        // after another, each holding the io thread until its callback fires.
                        ImageClassifier.getInstance().recognizeBitmap(srcBitmap, true, new ImageClassifier.ProcessResultCallback() {
                            @Override
                            public void onResult(Bitmap bitmap) {
                                findPaperResult[0] = bitmap;
                                signal.countDown();
                            }
                        });

                        try {
                            signal.await();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        if (findPaperResult[0] != null) {
                            fourPoints = RectDetector.detectRectCorners(findPaperResult[0], null);
                            findPaperResult[0].recycle();
                        } else {
                            fourPoints = null;
                        }

                        bitmap.recycle();
                    } else {
                        fourPoints = lastFourPoints;
                    }

                    CropProblemModel model = new CropProblemModel();
                    // Same fallback as in buildSingleCrop: a reduced preview, with the saved
                    // original as both URLs and default full-image points.
                    if (fourPoints == null) {
                        Bitmap bitmap = BitmapUtils.limitBitmapSize(srcBitmap, Math.max(srcBitmap.getWidth() / 8, srcBitmap.getHeight() / 8));
                        srcBitmap.recycle();
                        model.origUrl = origImgFile.getAbsolutePath();
                        model.points = defaultPointsJson;
                        model.colorUrl = origImgFile.getAbsolutePath();
                        pairs.add(Pair.create(model, bitmap));
                    } else {
                        Point[] realPoints = new Point[4];
                        for (int j = 0; j < fourPoints.length; j++) {
                            Point point = fourPoints[j];
                            Point realPoint = new Point();
                            realPoint.x = point.x * srcBitmap.getWidth();
                            realPoint.y = point.y * srcBitmap.getHeight();
                            realPoints[j] = realPoint;
                        }
                        Bitmap bitmap = OpenCvUtil.cropPerspective(srcBitmap, realPoints);
                        srcBitmap.recycle();
                        File colorImgFile = FileUtils.newImageFile();
                        BitmapUtils.saveBitmap(bitmap, colorImgFile.getAbsolutePath());
                        model.origUrl = origImgFile.getAbsolutePath();

                        // Uses the same 0, 1, 3, 2 corner order as buildSingleCrop.
                        JSONArray array = new JSONArray();
                        try {
                            array.put(new JSONObject().put("x", fourPoints[0].x).put("y", fourPoints[0].y));
                            array.put(new JSONObject().put("x", fourPoints[1].x).put("y", fourPoints[1].y));
                            array.put(new JSONObject().put("x", fourPoints[3].x).put("y", fourPoints[3].y));
                            array.put(new JSONObject().put("x", fourPoints[2].x).put("y", fourPoints[2].y));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        model.points = array.toString();
                        model.colorUrl = colorImgFile.getAbsolutePath();
                        pairs.add(Pair.create(model, bitmap));
                    }
                }

                return pairs;
            }
        });
    }

    /**
     * just emits on the subscribing thread, and observeOn moves the crop work onto the io
     * scheduler. postValue is used because the result arrives off the main thread.
     */
    public void cropBitmap(final Bitmap origBitmap, final Point[] lastFourPoints) {
        Observable<Bitmap> source = Observable.just(origBitmap).observeOn(Schedulers.io());
        final Observable<Pair<CropProblemModel, Bitmap>> cropDataSource = buildSingleCrop(source, lastFourPoints);
        addSubscription(cropDataSource.subscribe(new Subscriber<Pair<CropProblemModel, Bitmap>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                singleCropResult.postValue(Result2.failure(e));
            }

            @Override
            public void onNext(Pair<CropProblemModel, Bitmap> s) {
                singleCropResult.postValue(Result2.success(s));
            }
        }));
    }

    /**
     * Emits synchronously on the calling thread. It posts the given flag so that observers of
     * enableChangeResult are notified.
     */
    public void postEnableChange(boolean changed) {
        addSubscription(Observable.just(changed)
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean aBoolean) {
                        enableChangeResult.postValue(Result2.success(aBoolean));
                    }

                    @Override
                    public void onError(Throwable e) {
                        enableChangeResult.postValue(Result2.failure(e));
                    }

                    @Override
                    public void onCompleted() {

                    }
                }));
    }

    /**
     * Decodes every URI, then crops each one with automatic corner detection. Null URIs are
     * skipped with a warning, so the result list can be shorter than uriList and its indexes
     * shift. A URI that cannot be decoded throws, which fails the whole batch.
     */
    public void cropUris(List<Uri> uriList) {
        final Observable<List<Bitmap>> buildSrcDs = Observable.just(uriList)
                .observeOn(Schedulers.io())
                .map(new Func1<List<Uri>, List<Bitmap>>() {
                    @Override
                    public List<Bitmap> call(List<Uri> uriList) {
                        List<Bitmap> bitmapList = new ArrayList<>();
                        for (int i = 0; i < uriList.size(); i++) {
                            Uri uri = uriList.get(i);
                            if (uri == null) {
                                XLog.tag("CameraVM").build().w("WARNING!! uri is null");
                                continue;
                            }
                            int imageRotation = GalleryUtils.getImageRotation(uri);
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                            Bitmap bitmap = null;
                            try {
                                // Decoding is sampled toward 3000x3000. Exceptions are swallowed
                                // here so that a null bitmap becomes the single RuntimeException
                                // below.
                                bitmap = BitmapUtils.decodeSampledUri(uri, options, 3000, 3000);
                            } catch (Exception e) {
                            }
                            if (bitmap == null) {
                                throw new RuntimeException("图片不存在");
                            }
                            if (imageRotation != 0) {
                                // Applies the rotation reported by GalleryUtils so the bitmap is
                                // upright before corner detection.
                                bitmap = BitmapUtils.rotateBitmap(bitmap, imageRotation);
                            }
                            bitmapList.add(bitmap);
                        }

                        return bitmapList;
                    }
                });

        // Passing null makes buildMultiCrop detect corners for each image rather than reuse fixed
        // points.
        Observable<List<Pair<CropProblemModel, Bitmap>>> cropDataSource = buildMultiCrop(buildSrcDs, null);

        addSubscription(cropDataSource.subscribe(new Subscriber<List<Pair<CropProblemModel, Bitmap>>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                multiCropResult.postValue(Result2.failure(e));
            }

            @Override
            public void onNext(List<Pair<CropProblemModel, Bitmap>> s) {
                multiCropResult.postValue(Result2.success(s));
            }
        }));
    }

    /**
     * Decodes the file at a sampled size near 500x500 in RGB_565 and runs QrDecoder on it, passing
     * dataIndex through. If the file cannot be decoded, the resulting exception reaches onError.
     */
    public void scanQrCode(String path, final int dataIndex) {
        addSubscription(Observable.just(path)
                .observeOn(Schedulers.io())
                .map(new Func1<String, Result>() {
                    @Override
                    public Result call(String path) {
                        Bitmap bitmap = BitmapUtils.decodeSampledFile(path,
                                500, 500, Bitmap.Config.RGB_565);
                        final int width = bitmap.getWidth();
                        final int height = bitmap.getHeight();
                        return QrDecoder.decode(QrDecoder.createSource(width, height, bitmap), width, height, dataIndex);
                    }
                })
                .map(new Func1<Result, String>() {
                    @Override
                    public String call(Result result) {
                        // A null decoder result maps to null text; RxJava 1 lets map emit null, so
                        // observers receive a success holding null.
                        if (result == null) {
                            return null;
                        }
                        return result.getText();
                    }
                })
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        qrTextResult.postValue(Result2.failure(e));
                    }

                    @Override
                    public void onNext(String data) {
                        qrTextResult.postValue(Result2.success(data));
                    }
                }));
    }

    /**
     * Returns true only when, for all four index pairs, both x and y differ by at most 0.1. For
     * example, (0.30, 0.40) against (0.35, 0.48) passes, while a gap of 0.12 on any axis fails.
     * Both arrays need at least four entries.
     */
    public boolean isSamePoints(Point[] fourPoints, Point[] lastFourPoints) {
        boolean samePoints = false;
        Point p = fourPoints[0];
        Point lastP = lastFourPoints[0];
        // The negated greater-than test means a difference of exactly 0.1 still counts as the
        // same.
        if (!(Math.abs(p.x - lastP.x) > 0.1f) && !(Math.abs(p.y - lastP.y) > 0.1f)) {
            p = fourPoints[1];
            lastP = lastFourPoints[1];
            if (!(Math.abs(p.x - lastP.x) > 0.1f) && !(Math.abs(p.y - lastP.y) > 0.1f)) {
                p = fourPoints[2];
                lastP = lastFourPoints[2];
                if (!(Math.abs(p.x - lastP.x) > 0.1f) && !(Math.abs(p.y - lastP.y) > 0.1f)) {
                    p = fourPoints[3];
                    lastP = lastFourPoints[3];
                    if (!(Math.abs(p.x - lastP.x) > 0.1f) && !(Math.abs(p.y - lastP.y) > 0.1f)) {
                        samePoints = true;
                    }
                }
            }
        }

        return samePoints;
    }

    /**
     * Fully decodes the URI, rotates it upright, caps it at 3000 pixels, saves it to a new image
     * file and posts that path to urlResult. If decoding fails, a RuntimeException is posted as a
     * failure.
     */
    public void saveUriToFile(Uri uri) {
        addSubscription(Observable.just(uri)
                .observeOn(Schedulers.io())
                .map(new Func1<Uri, Bitmap>() {
                    @Override
                    public Bitmap call(Uri uri) {
                        Bitmap bitmap = null;
                        try {
                            // Exceptions from decoding are swallowed so that the null check below
                            // turns every decode failure into one error.
                            bitmap = BitmapUtils.decodeUri(uri);
                        } catch (Exception e) {
                        }
                        if (bitmap == null) {
                            throw new RuntimeException("图片不存在");
                        }
                        int imageRotation = GalleryUtils.getImageRotation(uri);

                        if (imageRotation != 0) {
                            bitmap = BitmapUtils.rotateBitmap(bitmap, imageRotation);
                        }

                        if (bitmap.getWidth() > 3000 || bitmap.getHeight() > 3000) {
                            bitmap = BitmapUtils.limitBitmapSize(bitmap, 3000);
                        }

                        return bitmap;
                    }
                })
                .map(new Func1<Bitmap, File>() {
                    @Override
                    public File call(Bitmap bitmap) {
                        File file = FileUtils.newImageFile();
                        BitmapUtils.saveBitmap(bitmap, file.getAbsolutePath());
                        // The saved bitmap is recycled once it has been written, because only the
                        // file path goes downstream.
                        bitmap.recycle();
                        return file;
                    }
                })
                .subscribe(new Subscriber<File>() {
                    @Override
                    public void onNext(File file) {
                        urlResult.postValue(Result2.success(file.getAbsolutePath()));
                    }

                    @Override
                    public void onError(Throwable e) {
                        urlResult.postValue(Result2.failure(e));
                    }

                    @Override
                    public void onCompleted() {

                    }
                }));
    }

    /**
     * Decodes, rotates and caps every URI before saving any of them, so all bitmaps are in memory
     * at once. One undecodable URI fails the whole batch. The models get only origUrl; colorUrl
     * and points stay unset.
     */
    public void createModelsFromUris(List<Uri> uris) {
        addSubscription(Observable.just(uris)
                .observeOn(Schedulers.io())
                .map(new Func1<List<Uri>, List<Bitmap>>() {
                    @Override
                    public List<Bitmap> call(List<Uri> uris) {
                        List<Bitmap> bitmapList = new ArrayList<>();
                        for (Uri uri : uris) {
                            Bitmap bitmap = null;
                            try {
                                bitmap = BitmapUtils.decodeUri(uri);
                            } catch (Exception e) {
                            }
                            if (bitmap == null) {
                                throw new RuntimeException("图片不存在");
                            }

                            int imageRotation = GalleryUtils.getImageRotation(uri);
                            if (imageRotation != 0) {
                                bitmap = BitmapUtils.rotateBitmap(bitmap, imageRotation);
                            }

                            if (bitmap.getWidth() > 3000 || bitmap.getHeight() > 3000) {
                                bitmap = BitmapUtils.limitBitmapSize(bitmap, 3000);
                            }

                            bitmapList.add(bitmap);
                        }

                        return bitmapList;
                    }
                })
                .map(new Func1<List<Bitmap>, List<CropProblemModel>>() {
                    @Override
                    public List<CropProblemModel> call(List<Bitmap> bitmapList) {
                        List<CropProblemModel> modelList = new ArrayList<>();
                        // Each bitmap is recycled right after it is saved, freeing memory one by
                        // one as the list is written.
                        for (Bitmap bitmap : bitmapList) {
                            File file = FileUtils.newImageFile();
                            BitmapUtils.saveBitmap(bitmap, file.getAbsolutePath());
                            bitmap.recycle();

                            CropProblemModel model = new CropProblemModel();
                            model.origUrl = file.getAbsolutePath();
                            modelList.add(model);
                        }

                        return modelList;
                    }
                })
                .subscribe(new Subscriber<List<CropProblemModel>>() {
                    @Override
                    public void onNext(List<CropProblemModel> models) {
                        modelsResult.postValue(Result2.success(models));
                    }

                    @Override
                    public void onError(Throwable e) {
                        modelsResult.postValue(Result2.failure(e));
                    }

                    @Override
                    public void onCompleted() {

                    }
                }));
    }

    /**
     * Applies the 3000-pixel cap without first checking the size, saves the result, recycles both
     * the capped copy and the input, and posts the path to urlResult.
     */
    public void saveBitmapToFile(Bitmap bitmap) {
        addSubscription(Observable.just(bitmap)
                .observeOn(Schedulers.io())
                .map(new Func1<Bitmap, String>() {
                    @Override
                    public String call(Bitmap bitmap) {
                        Bitmap limitedBitmap = BitmapUtils.limitBitmapSize(bitmap, 3000);
                        File file = FileUtils.newImageFile();
                        BitmapUtils.saveBitmap(limitedBitmap, file.getAbsolutePath());
                        limitedBitmap.recycle();
                        // The path is captured before the input bitmap is recycled; the caller's
                        // bitmap is no longer usable after this runs.
                        String path = file.getAbsolutePath();
                        bitmap.recycle();
                        return path;
                    }
                })
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onNext(String path) {
                        urlResult.postValue(Result2.success(path));
                    }

                    @Override
                    public void onError(Throwable e) {
                        urlResult.postValue(Result2.failure(e));
                    }

                    @Override
                    public void onCompleted() {

                    }
                }));
    }

    /**
     * Caps and saves the bitmap and recycles both copies. It then posts a one-element model list
     * whose colorUrl equals origUrl, marking the saved image as already final.
     */
    public void createModelFromBitmap(Bitmap bitmap) {
        addSubscription(Observable.just(bitmap)
                .observeOn(Schedulers.io())
                .map(new Func1<Bitmap, List<CropProblemModel>>() {
                    @Override
                    public List<CropProblemModel> call(Bitmap bitmap) {
                        Bitmap limitedBitmap = BitmapUtils.limitBitmapSize(bitmap, 3000);
                        File file = FileUtils.newImageFile();
                        BitmapUtils.saveBitmap(limitedBitmap, file.getAbsolutePath());
                        limitedBitmap.recycle();
                        bitmap.recycle();

                        CropProblemModel model = new CropProblemModel();
                        model.origUrl = file.getAbsolutePath();
                        model.colorUrl = model.origUrl;

                        // Double-brace initialisation creates an anonymous ArrayList subclass
                        // holding only this model; it relies on model being effectively final.
                        return new ArrayList<CropProblemModel>() {{
                            add(model);
                        }};
                    }
                })
                .subscribe(new Subscriber<List<CropProblemModel>>() {
                    @Override
                    public void onNext(List<CropProblemModel> models) {
                        modelsResult.postValue(Result2.success(models));
                    }

                    @Override
                    public void onError(Throwable e) {
                        modelsResult.postValue(Result2.failure(e));
                    }

                    @Override
                    public void onCompleted() {

                    }
                }));
    }
}
