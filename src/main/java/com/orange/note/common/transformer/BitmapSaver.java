/*
 * Writes each incoming bitmap to a newly created image file on the IO scheduler and emits that
 * file, turning a stream of bitmaps into a stream of files when applied with compose().
 */
package com.orange.note.common.transformer;

import android.graphics.Bitmap;

import com.orange.note.common.util.BitmapUtils;
import com.orange.note.common.util.FileUtils;

import java.io.File;

import rx.Observable;
import rx.functions.Func1;

public class BitmapSaver implements Observable.Transformer<Bitmap, File> {

    @Override
    public Observable<File> call(Observable<Bitmap> bitmapObservable) {
        return bitmapObservable
                .observeOn(rx.schedulers.Schedulers.io())
                .flatMap(new Func1<Bitmap, Observable<File>>() {
                    @Override
                    public Observable<File> call(Bitmap bitmap) {
                        // flatMap rather than map lets a failed save end the stream with an error
                        // instead of emitting a file that holds no image.
                        final File file = FileUtils.newImageFile();
                        final boolean saved = BitmapUtils.saveBitmap(bitmap, file.getAbsolutePath());
                        return saved ? Observable.just(file) : Observable.error(new Exception("保存图片失败"));
                    }
                });
    }
}
