/*
 * Prepares an image file for upload in three chained map stages on the IO scheduler: convert it to
 * JPEG if it isn't one, shrink it when either side exceeds maxSize, then re-encode it at a
 * configured JPEG quality. Each stage that changes the image writes a new file from
 * FileUtils.newImageFile and passes that on. The order matters because the size check and the
 * final re-encode each decode the file left by the stage before.
 */
package com.orange.note.common.transformer;

import android.graphics.Bitmap;
import android.os.Build;
import android.util.Pair;

import com.orange.note.common.AppSettings;
import com.orange.note.common.util.BitmapUtils;
import com.orange.note.common.util.FileUtils;

import java.io.File;

import rx.Observable;
import rx.functions.Func1;

/**
 * 图片压缩器
 */
public class ImageCompressor implements Observable.Transformer<File, File> {

    /**
     * Longest allowed side in pixels; an image is shrunk only when its width or height is strictly
     * greater than this.
     */
    private int maxSize;

    public ImageCompressor() {
        // Read from app settings with 1700 as the fallback.
        maxSize = AppSettings.getIntOrDefault("image.upload.maxSize", 1700);
    }

    public ImageCompressor(int maxSize) {
        this.maxSize = maxSize;
    }

    @Override
    public Observable<File> call(Observable<File> fileObservable) {

        return fileObservable
                .observeOn(rx.schedulers.Schedulers.io())
                .map(new Func1<File, File>() {
                    @Override
                    public File call(File file) {
                        // 已是jpeg格式则直接返回
                        final String mimeType = BitmapUtils.getImageMimeType(file.getAbsolutePath());
                        if ("image/jpeg".equals(mimeType)) {
                            return file;
                        }
                        // 保存jpg
                        Bitmap origin;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            origin = BitmapUtils.decodeFile(file);
                        } else {
                            // 低版本按ARGB_8888格式解析
                            origin = BitmapUtils.decodeFileWithConfig(file, Bitmap.Config.ARGB_8888);
                        }
                        // The input file is not deleted here, so a non-JPEG source stays where it
                        // was and only the new JPEG moves on.
                        File jpgFile = FileUtils.newImageFile();
                        BitmapUtils.saveAsJpeg(origin, jpgFile.getAbsolutePath());
                        return jpgFile;
                    }
                })
                .map(new Func1<File, File>() {
                    @Override
                    public File call(File file) {
                        final Pair<Integer, Integer> imageSize = BitmapUtils.getImageSize(file);
                        // With a limit of 1700, a 2000x1200 image is shrunk because its width is
                        // over, while a 1700x1700 one passes through unchanged.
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
                        // The setting is a fraction scaled to the 0 to 100 quality range, and the
                        // int cast truncates any fraction left over. If the save fails, the file
                        // from the previous stage is emitted instead of an error.
                        final boolean success = BitmapUtils.saveAsJpegWithQuality(smallBitmap, compressedFile.getAbsolutePath(), (int) (100 * qualityPercent));
                        return success ? compressedFile : file;
                    }
                });
    }
}
