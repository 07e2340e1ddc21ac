/*
 * A view model that decodes an image file within the configured maximum size and posts the bitmap,
 * or the error, to bitmapLiveData. It runs the same decoding step as HandleBitmapVM's loadBitmap
 * but skips any processing, so the bitmap is delivered exactly as decoded.
 */
package com.orange.note.camera.vm;

import androidx.lifecycle.MutableLiveData;
import android.graphics.Bitmap;

import com.orange.note.common.AppConfig;
import com.orange.note.common.arch.BaseVM;
import com.orange.note.common.arch.Resource;
import com.orange.note.common.util.BitmapUtils;
import com.orange.note.common.util.SchedulerTransformers;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class MatchProblemVM extends BaseVM {

    public MutableLiveData<Resource<Bitmap>> bitmapLiveData = new MutableLiveData<>();


    public void loadBitmap(String imagePath, int width, int height) {
        addSubscription(Observable.create(new Observable.OnSubscribe<Bitmap>() {
                    @Override
                    public void call(Subscriber<? super Bitmap> subscriber) {
                        // If either requested side exceeds the cap (fallback 1700), both requested
                        // sides become the cap; otherwise the given width and height are used.
                        int maxLen = AppConfig.getInt(AppConfig.MAX_IMAGE_SIZE, 1700);
                        subscriber.onNext(width <= maxLen && height <= maxLen ? BitmapUtils.decodeSampledFile(imagePath, width, height, Bitmap.Config.ARGB_8888) : BitmapUtils.decodeSampledFile(imagePath, maxLen, maxLen, Bitmap.Config.ARGB_8888));
                        subscriber.onCompleted();
                    }
                })
                .compose(SchedulerTransformers.mainThread())
                .subscribe(new Subscriber<Bitmap>() {
                    @Override
                    public void onError(Throwable e) {
                        // Uses setValue, which requires the main thread, so the mainThread
                        // transformer must deliver callbacks there.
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

}
