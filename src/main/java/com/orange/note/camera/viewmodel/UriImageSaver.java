/*
 * Takes an image either from a Uri or from a given bitmap, runs it through
 * BitmapUtils.limitBitmapSize with a 3000 limit, writes it to the caller's file with saveBitmap,
 * and posts the file's absolute path or the error to resultLiveData. Both methods work after
 * observeOn(Schedulers.io()) and recycle bitmaps they have finished with, so results go out with
 * postValue.
 */
package com.orange.note.camera.viewmodel;

import android.graphics.Bitmap;
import android.net.Uri;

import androidx.lifecycle.MutableLiveData;

import com.orange.note.common.arch.BaseViewModel;
import com.orange.note.common.arch.Result2;
import com.orange.note.common.util.GalleryUtils;
import com.orange.note.common.util.BitmapUtils;

import java.io.File;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
* desc: uri图片，压缩保存到指定路径
*/
public class UriImageSaver extends BaseViewModel{

    public MutableLiveData<Result2<String>> resultLiveData = new MutableLiveData<>();

    public void loadAndSave(final Uri uri, final File file){
        addSubscription(Observable.just(uri)
                .observeOn(Schedulers.io())
                .map(new Func1<Uri, Bitmap>() {
                    @Override
                    public Bitmap call(Uri uri) {
                        Bitmap bitmap = null;
                        // A decode exception is swallowed, so a thrown failure and a null decode
                        // both end in the RuntimeException below, which reaches onError.
                        try{
                            bitmap = BitmapUtils.decodeUri(uri);
                        } catch (Exception ignored){
                        }
                        if(bitmap == null){
                            throw new RuntimeException("图片不存在");
                        }

                        // The rotation reported for the Uri is applied to the pixels. A rotation
                        // of 0 skips the rotated copy.
                        int rotation = GalleryUtils.getImageRotation(uri);
                        if (rotation != 0) {
                            bitmap = BitmapUtils.rotateBitmap(bitmap, rotation);
                        }
                        // Only an image wider or taller than 3000 is limited: 4000x2000 is, and
                        // 3000x3000 is not.
                        if (bitmap.getWidth() > 3000 || bitmap.getHeight() > 3000) {
                            bitmap = BitmapUtils.limitBitmapSize(bitmap, 3000);
                        }
                        return bitmap;
                    }
                })
                .map(new Func1<Bitmap, File>() {
                    @Override
                    public File call(Bitmap bitmap) {
                        BitmapUtils.saveBitmap(bitmap, file.getAbsolutePath());
                        // The bitmap was created inside this chain, so it is recycled right after
                        // saving and must not be touched later.
                        bitmap.recycle();
                        return file;
                    }
                })
                .subscribe(new Subscriber<File>() {
                    @Override
                    public void onNext(File savedFile) {
                        resultLiveData.postValue(Result2.success(savedFile.getAbsolutePath()));
                    }

                    @Override
                    public void onError(Throwable e) {
                        resultLiveData.postValue(Result2.failure(e));
                    }

                    @Override
                    public void onCompleted() {

                    }
                }));
    }

    public void saveDownscaled(Bitmap bitmap, final File file){
        addSubscription(Observable.just(bitmap)
        .observeOn(Schedulers.io())
        .map(new Func1<Bitmap, String>() {
            @Override
            public String call(Bitmap bitmap) {
                // Unlike loadAndSave, the limit is applied whatever the bitmap's size.
                Bitmap result = BitmapUtils.limitBitmapSize(bitmap,3000);
                BitmapUtils.saveBitmap(result,file.getAbsolutePath());
                result.recycle();
                // The caller's bitmap is recycled too, so the caller must not draw or reuse it
                // after calling saveDownscaled.
                bitmap.recycle();
                return file.getAbsolutePath();
            }
        })
        .subscribe(new Subscriber<String>() {
            @Override
            public void onNext(String s) {
                resultLiveData.postValue(Result2.success(s));
            }

            @Override
            public void onError(Throwable e) {
                resultLiveData.postValue(Result2.failure(e));
            }

            @Override
            public void onCompleted() {

            }
        }));
    }

}
