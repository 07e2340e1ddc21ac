package com.orange.note.camera.viewmodel;

import android.graphics.Bitmap;
import android.util.Pair;

import androidx.lifecycle.MutableLiveData;

import com.orange.note.common.arch.BaseViewModel;
import com.orange.note.common.arch.Result2;
import com.orange.note.common.transformer.BitmapSaver;
import com.orange.note.common.util.SchedulerTransformers;

import java.io.File;

import q.g_2;
import q.n_2;
import q.s.p_2;

/**
 * Saves a bitmap and posts the path paired with the caller's index.
 */
public class IndexedImageSaver extends BaseViewModel{

    public MutableLiveData<Result2<Pair<Integer, String>>> resultLiveData = new MutableLiveData<>();

    /**
     * Calls can share one LiveData, so the index is the only link between a result and its
     * request.
     */
    public void saveWithIndex(final int index, Bitmap bitmap){
        addSubscription(g_2.Q2(bitmap)
                .r0(new BitmapSaver())
                .g3(new p_2<File, String>() {
                    @Override
                    public String h(File file) {
                        return file.getAbsolutePath();
                    }
                })
                .r0(SchedulerTransformers.ioToMainTransformer())
                .v5(new n_2<String>() {
                    @Override
                    public void onNext(String s) {
                        // The index is captured at call time and returned unchanged with the path.
                        resultLiveData.postValue(Result2.success(Pair.create(index,s)));
                    }

                    @Override
                    public void onError(Throwable e) {
                        resultLiveData.postValue(Result2.failure(e));
                    }

                    @Override
                    public void b() {

                    }
                }));
    }

}
