package com.orange.note.camera.vm;

import androidx.lifecycle.MutableLiveData;
import android.graphics.Bitmap;

import com.orange.note.common.AppConfig;
import com.orange.note.common.arch.BaseVM;
import com.orange.note.common.arch.Resource;
import com.orange.note.common.util.BitmapUtils;
import com.orange.note.common.util.SchedulerTransformers;

import d.g_2;
import d.n;

/**
 * Decodes a photo for problem matching. Unlike HandleBitmapVM, it applies no wipe or blur
 * processing.
 */
public class MatchProblemVM extends BaseVM {

    public MutableLiveData<Resource<Bitmap>> bitmapLiveData = new MutableLiveData<>();


    public void loadBitmap(String imagePath, int width, int height) {
        addSubscription(g_2
                .b(new g_2.a_2<Bitmap>() {
                    @Override
                    public void a(n<? super Bitmap> subscriber) {
                        // This is the same size cap as HandleBitmapVM: if either side exceeds the
                        // limit (default 1700), both decode bounds become the limit.
                        int safeRect = AppConfig.getInt(AppConfig.MAX_IMAGE_SIZE, 1700);
                        subscriber.d_(width <= safeRect && height <= safeRect ? BitmapUtils.decodeBitmap(imagePath, width, height) : BitmapUtils.decodeBitmap(imagePath, safeRect, safeRect));
                        subscriber.v_();
                    }
                })
                .a(SchedulerTransformers.mainThread())
                .b(new n<Bitmap>() {
                    @Override
                    public void a(Throwable e) {
                        bitmapLiveData.setValue(Resource.error(e));
                    }

                    @Override
                    public void d_(Bitmap bitmap) {
                        postBitmap(bitmap);
                    }

                    @Override
                    public void v_() {
                    }

                    public void postBitmap(Bitmap bitmap) {
                        bitmapLiveData.setValue(Resource.success(bitmap));
                    }
                }));
    }

}
