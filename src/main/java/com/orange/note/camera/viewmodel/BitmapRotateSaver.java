/*
 * Rotates a bitmap when a nonzero rotation is given, has BitmapSaver write it out as a File, and
 * posts the file's absolute path or the error to resultLiveData. Each saveRotated call starts its
 * own chain, registered through addSubscription, and every chain reports into the same LiveData.
 */
package com.orange.note.camera.viewmodel;

import android.graphics.Bitmap;

import androidx.lifecycle.MutableLiveData;

import com.orange.note.common.arch.BaseViewModel;
import com.orange.note.common.arch.Result2;
import com.orange.note.common.transformer.BitmapSaver;
import com.orange.note.common.util.BitmapUtils;

import java.io.File;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class BitmapRotateSaver extends BaseViewModel{

    public MutableLiveData<Result2<String>> resultLiveData = new MutableLiveData<>();

    public void saveRotated(Bitmap bitmap, int rotation){
        // observeOn(Schedulers.io()) moves the rotation and all later steps off the caller's
        // thread, which is why results go out with postValue rather than setValue.
        addSubscription(Observable.just(bitmap)
                .observeOn(Schedulers.io())
                .map(new Func1<Bitmap, Bitmap>() {
                    @Override
                    public Bitmap call(Bitmap bitmap) {
                        // A rotation of 0 passes the original bitmap through, so no rotated copy
                        // is allocated.
                        if(rotation == 0){
                            return bitmap;
                        }
                        return BitmapUtils.rotateBitmap(bitmap, rotation);
                    }
                })
                .compose(new BitmapSaver())
                .map(new Func1<File, String>() {
                    @Override
                    public String call(File file) {
                        return file.getAbsolutePath();
                    }
                })
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onNext(String path) {
                        resultLiveData.postValue(Result2.success(path));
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
