/*
 * Turns a bitmap into a matched problem as one lazy Rx chain. The bitmap is written to a cache
 * file named after the current time in milliseconds, that file is uploaded through ImageMatchApi,
 * and the ImageMatchModel response is converted into a ProblemEntity. Nothing runs until a caller
 * subscribes. The chain sets no schedulers, so the file write and the conversion run on whichever
 * thread the caller's subscription uses.
 */
package com.orange.note.camera;

import android.graphics.Bitmap;
import android.support.annotation.Keep;

import com.orange.note.camera.converter.ProblemConverter;
import com.orange.note.camera.http.api.ImageMatchApi;
import com.orange.note.camera.http.model.ImageMatchModel;
import com.orange.note.common.remote.CameraRemote;
import com.orange.note.common.utils.BitmapUtils;
import com.orange.note.common.utils.FileUtils;
import com.orange.note.common.http.model.ProblemEntity;

import rx.Observable;
import rx.functions.Func1;

import java.io.File;

@Keep
public class CameraRemoteImpl implements CameraRemote {

  @Override
  public Observable<ProblemEntity> uploadImgAndMatch(Bitmap bitmap) {
    //save to temp file
    return Observable.just(bitmap)
        .map(new Func1<Bitmap, File>() {
          @Override
          public File call(Bitmap bitmap) {
            String filePath = FileUtils.getCacheFilePath(String.valueOf(System.currentTimeMillis()));
            BitmapUtils.saveBitmap(bitmap, filePath);
            return new File(filePath);
          }
        })
        .flatMap(new Func1<File, Observable<ImageMatchModel>>() {
          @Override
          public Observable<ImageMatchModel> call(File file) {
            // flatMap is used because the upload itself returns an Observable, whose emitted model
            // feeds the next step.
            return new ImageMatchApi().uploadImage(file);
          }
        })
        .map(new Func1<ImageMatchModel, ProblemEntity>() {
          @Override
          public ProblemEntity call(ImageMatchModel imageMatchModel) {
            // The converter takes no extra arguments here, so an empty array is passed.
            return new ProblemConverter().convert(imageMatchModel, new Object[0]);
          }
        });
  }

}
