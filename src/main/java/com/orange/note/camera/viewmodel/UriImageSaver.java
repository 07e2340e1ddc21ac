package com.orange.note.camera.viewmodel;

import android.graphics.Bitmap;
import android.net.Uri;

import androidx.lifecycle.MutableLiveData;

import com.orange.note.common.arch.BaseViewModel;
import com.orange.note.common.arch.Result2;
import com.orange.note.common.util.GalleryUtils;
import com.orange.note.common.util.BitmapUtils;

import java.io.File;

import q.g_2;
import q.n_2;
import q.s.p_2;
import q.x.c_2;

/**
* desc: uri图片，压缩保存到指定路径
*/
public class UriImageSaver extends BaseViewModel{

    public MutableLiveData<Result2<String>> resultLiveData = new MutableLiveData<>();

    /**
     * Decodes the uri, applies its stored rotation, caps size at 3000 px, then writes to the given
     * file.
     */
    public void loadAndSave(final Uri uri, final File file){
        addSubscription(g_2.Q2(uri)
                .M3(c_2.e())
                .g3(new p_2<Uri, Bitmap>() {
                    @Override
                    public Bitmap h(Uri uri) {
                        Bitmap bitmap = null;
                        // A decode exception is swallowed and treated like a null bitmap. Both end
                        // in the RuntimeException below, which is posted as a failure.
                        try{
                            bitmap = BitmapUtils.decodeUri(uri);
                        } catch (Exception ignored){
                        }
                        if(bitmap == null){
                            throw new RuntimeException("图片不存在");
                        }

                        int rotation = GalleryUtils.getImageRotation(uri);
                        if (rotation != 0) {
                            bitmap = BitmapUtils.rotateBitmap(bitmap, rotation);
                        }
                        // Only larger images are limited, e.g. 4000x2000 is reduced while
                        // 3000x3000 is kept.
                        if (bitmap.getWidth() > 3000 || bitmap.getHeight() > 3000) {
                            bitmap = BitmapUtils.limitBitmapSize(bitmap, 3000);
                        }
                        return bitmap;
                    }
                })
                .g3(new p_2<Bitmap, File>() {
                    @Override
                    public File h(Bitmap bitmap) {
                        BitmapUtils.saveBitmap(bitmap, file.getAbsolutePath());
                        // This bitmap belongs to the chain, so it is recycled once written.
                        bitmap.recycle();
                        return file;
                    }
                })
                .v5(new n_2<File>() {
                    @Override
                    public void onNext(File o) {
                        resultLiveData.postValue(Result2.success(o.getAbsolutePath()));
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

    /**
     * Unlike loadAndSave, this always calls limitBitmapSize. The bitmap passed in is recycled, so
     * the caller must not use it afterwards.
     */
    public void saveDownscaled(Bitmap bitmap, final File file){
        addSubscription(g_2.Q2(bitmap)
        .M3(c_2.e())
        .g3(new p_2<Bitmap, String>() {
            @Override
            public String h(Bitmap bitmap) {
                Bitmap result = BitmapUtils.limitBitmapSize(bitmap,3000);
                BitmapUtils.saveBitmap(result,file.getAbsolutePath());
                result.recycle();
                bitmap.recycle();
                return file.getAbsolutePath();
            }
        })
        .v5(new n_2<String>() {
            @Override
            public void onNext(String s) {
                resultLiveData.postValue(Result2.success(s));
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
