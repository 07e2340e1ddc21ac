package com.orange.note.camera.viewmodel;

import android.graphics.Bitmap;

import androidx.lifecycle.MutableLiveData;

import com.orange.note.common.arch.BaseViewModel;
import com.orange.note.common.arch.Result2;
import com.orange.note.common.transformer.BitmapSaver;
import com.orange.note.common.util.BitmapUtils;

import java.io.File;

import q.g_2;
import q.n_2;
import q.s.p_2;
import q.x.c_2;

/**
 * Rotates a bitmap if needed, saves it and posts the absolute path of the file.
 */
public class BitmapRotateSaver extends BaseViewModel{

    public MutableLiveData<Result2<String>> resultLiveData = new MutableLiveData<>();

    public void saveRotated(Bitmap bitmap, int rotation){
        addSubscription(g_2.Q2(bitmap)
                .M3(c_2.e())
                .g3(new p_2<Bitmap, Bitmap>() {
                    @Override
                    public Bitmap h(Bitmap bitmap) {
                        // With zero rotation the input instance itself goes to BitmapSaver. No
                        // rotated copy is made.
                        if(rotation == 0){
                            return bitmap;
                        }
                        // Any non-zero value is passed through as is, and the rotated bitmap is
                        // what gets saved.
                        return BitmapUtils.rotateBitmap(bitmap, rotation);
                    }
                })
                .r0(new BitmapSaver())
                .g3(new p_2<File, String>() {
                    @Override
                    public String h(File file) {
                        return file.getAbsolutePath();
                    }
                })
                .v5(new n_2<String>() {
                    @Override
                    public void onNext(String o) {
                        resultLiveData.postValue(Result2.success(o));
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
