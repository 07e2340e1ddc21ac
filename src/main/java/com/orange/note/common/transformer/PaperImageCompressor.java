/*
 * Shrinks an image file when either side exceeds maxSize, then re-encodes it as JPEG at a
 * configured quality, with both stages running on the IO scheduler. Unlike ImageCompressor it has
 * no JPEG conversion stage, and its default limit is 3000 pixels, read from its own setting. It
 * shares the same quality setting.
 */
package com.orange.note.common.transformer;

import android.graphics.Bitmap;
import android.util.Pair;

import com.orange.note.common.AppSettings;
import com.orange.note.common.util.BitmapUtils;
import com.orange.note.common.util.FileUtils;

import java.io.File;

import rx.Observable;
import rx.functions.Func1;

public class PaperImageCompressor implements Observable.Transformer<File, File> {

    private int maxSize;

    public PaperImageCompressor() {
        maxSize = AppSettings.getIntOrDefault("image.paper.upload.maxSize", 3000);
    }

    public PaperImageCompressor(int maxSize) {
        this.maxSize = maxSize;
    }

    @Override
    public Observable<File> call(Observable<File> fileObservable) {

        return fileObservable
                .observeOn(rx.schedulers.Schedulers.io())
                .map(new Func1<File, File>() {
                    @Override
                    public File call(File file) {
                        final Pair<Integer, Integer> imageSize = BitmapUtils.getImageSize(file);
                        // A side equal to maxSize does not trigger shrinking; with 3000, a
                        // 3000x4000 page is shrunk only because its height is over.
                        if (imageSize.first > maxSize || imageSize.second > maxSize) {
                            // 大于设定值
                            Bitmap newBitmap = BitmapUtils.limitBitmapSize(BitmapUtils.decodeFile(file), maxSize);
                            final File smallFile = FileUtils.newImageFile();
                            BitmapUtils.saveAsJpeg(newBitmap, smallFile.getAbsolutePath());
                            return smallFile;
                        }
                        // 宽高均未超过设定值，直接返回
                        return file;
                    }
                })
                .map(new Func1<File, File>() {
                    @Override
                    public File call(File file) {
                        Bitmap smallBitmap = BitmapUtils.decodeFile(file);
                        final File compressedFile = FileUtils.newImageFile();
                        final Float qualityPercent = AppSettings.getFloatOrDefault("image.jpg.compress", 0.7f);
                        // If the quality save fails, the resized or original file from the
                        // previous stage is emitted rather than an error.
                        final boolean success = BitmapUtils.saveAsJpegWithQuality(smallBitmap, compressedFile.getAbsolutePath(), (int) (100 * qualityPercent));
                        return success ? compressedFile : file;
                    }
                });
    }
}
