package com.orange.note.common.transformer;

import android.graphics.Bitmap;

import com.orange.note.common.util.BitmapUtils;
import com.orange.note.common.util.FileUtils;

import java.io.File;

import q.g_2;
import q.s.p_2;

public class BitmapSaver implements g_2.c_2<Bitmap, File> {

    @Override
    public g_2<File> h(g_2<Bitmap> bitmapObservable) {
        return bitmapObservable
                .M3(q.x.c_2.e())
                .g2(new p_2<Bitmap, g_2<File>>() {
                    @Override
                    public g_2<File> h(Bitmap bitmap) {
                        final File file = FileUtils.newImageFile();
                        final boolean saved = BitmapUtils.saveBitmap(bitmap, file.getAbsolutePath());
                        // A false result from saveBitmap becomes this Exception rather than the
                        // path of a file that was never written.
                        return saved ? g_2.Q2(file) : g_2.Y1(new Exception("保存图片失败"));
                    }
                });
    }
}
