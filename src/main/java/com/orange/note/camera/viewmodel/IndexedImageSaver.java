/*
 * Saves a bitmap through BitmapSaver and reports the saved file's absolute path together with the
 * index the caller passed in. When several saves finish in any order, a listener can use the index
 * to tell which save a result belongs to.
 */
package com.orange.note.camera.viewmodel;

import android.graphics.Bitmap;
import android.util.Pair;

import androidx.lifecycle.MutableLiveData;

import com.orange.note.common.arch.BaseViewModel;
import com.orange.note.common.arch.Result2;
import com.orange.note.common.transformer.BitmapSaver;
import com.orange.note.common.util.SchedulerTransformers;

import java.io.File;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class IndexedImageSaver extends BaseViewModel{

    public MutableLiveData<Result2<Pair<Integer, String>>> resultLiveData = new MutableLiveData<>();

    public void saveWithIndex(final int index, Bitmap bitmap){
        addSubscription(Observable.just(bitmap)
                .compose(new BitmapSaver())
                .map(new Func1<File, String>() {
                    @Override
                    public String call(File file) {
                        return file.getAbsolutePath();
                    }
                })
                .compose(SchedulerTransformers.ioToMainTransformer())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onNext(String s) {
                        resultLiveData.setValue(Result2.success(Pair.create(index,s)));
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors carry no index, so a failure can't be tied to a particular save.
                        resultLiveData.postValue(Result2.failure(e));
                    }

                    @Override
                    public void onCompleted() {

                    }
                }));
    }

}
