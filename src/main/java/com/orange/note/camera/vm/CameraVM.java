package com.orange.note.camera.vm;

import androidx.lifecycle.MutableLiveData;
import android.net.Uri;

import com.orange.note.common.BaseApp;
import com.orange.note.common.arch.BaseVM;
import com.orange.note.common.arch.Resource;
import com.orange.note.common.util.FileUtils;
import com.orange.note.common.util.SchedulerTransformers;

import d.g_2;
import d.n;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

/**
 * Saves picked images or raw bytes to files. The saved path or the error goes to uriResult or
 * bytesResult as a Resource.
 */
public class CameraVM extends BaseVM {

    public MutableLiveData<Resource<String>> uriResult = new MutableLiveData<>();

    public MutableLiveData<Resource<String>> bytesResult = new MutableLiveData<>();

    /**
     * Copies the content behind uri into a new file. The file is named from the current time in
     * milliseconds, so two saves in the same millisecond get the same path.
     */
    public void saveUri(final Uri uri) {
        addSubscription(g_2.b(500, TimeUnit.MILLISECONDS)
                .n(new d.d.p<Long, g_2<String>>() {
                    @Override
                    public g_2<String> a(Long aLong) {
                        g_2<String> stringObservable;
                        try {
                            String path;
                            InputStream inputStream = BaseApp.get().getContentResolver().openInputStream(uri);
                            String filePath = FileUtils.buildFilePath(String.valueOf(System.currentTimeMillis()));
                            java.io.File file = FileUtils.saveStream(inputStream, filePath);
                            // A null file means the stream could not be written. An error with a
                            // fixed message is passed on instead of a path.
                            if (file != null) {
                                path = filePath;
                                stringObservable = g_2.b(path);
                            } else {
                                stringObservable = g_2.b(new Exception("文件保存失败"));
                            }
                        } catch (FileNotFoundException e) {
                            // Only FileNotFoundException from opening the uri is caught here. It
                            // is handed on as the error value rather than thrown.
                            e.printStackTrace();
                            stringObservable = g_2.b(e);
                        }
                        return stringObservable;
                    }
                })
                .a(SchedulerTransformers.applySchedulers())
                .b(new n<String>() {
                    @Override
                    public void v_() {
                    }

                    @Override
                    public void a(Throwable e) {
                        // Failures reach the observer as Resource.error on uriResult. The other
                        // branch posts Resource.success with the saved path.
                        uriResult.setValue(Resource.error(e));
                    }

                    @Override
                    public void d_(String s) {
                        setResult(s);
                    }

                    public void setResult(String s) {
                        uriResult.setValue(Resource.success(s));
                    }
                }));
    }

    /**
     * Writes bytes to a new time-named file. On success the path is delivered and then completion
     * is signalled; on failure only the error is signalled.
     */
    public void saveBytes(final byte[] bytes) {
        addSubscription(g_2.b(new g_2.a_2<String>() {
            @Override
            public void a(n<? super String> subscriber) {
                String filePath = FileUtils.buildFilePath(String.valueOf(System.currentTimeMillis()));
                java.io.File file = FileUtils.saveBytes(bytes, filePath);
                // A null file from saveBytes means the write failed, and no path is delivered.
                if (file == null) {
                    subscriber.a(new Exception("文件保存失败"));
                } else {
                    subscriber.d_(filePath);
                    subscriber.v_();
                }
            }
        })
                .a(SchedulerTransformers.applySchedulers())
                .b(new n<String>() {
                    @Override
                    public void v_() {
                    }

                    @Override
                    public void a(Throwable e) {
                        // loadBitmap and rotateBitmap are not involved here: bytesResult only
                        // carries saveBytes outcomes.
                        bytesResult.setValue(Resource.error(e));
                    }

                    @Override
                    public void d_(String s) {
                        setResult(s);
                    }

                    public void setResult(String s) {
                        bytesResult.setValue(Resource.success(s));
                    }
                }));
    }

    /**
     * Empties FileUtils.IMAGE_DIR. A missing directory also counts as success.
     */
    public void clearImageDir() {
        addSubscription(g_2.b(new g_2.a_2<Boolean>() {
            @Override
            public void a(n<? super Boolean> subscriber) {
                File imageDir = new File(FileUtils.IMAGE_DIR);
                if (!imageDir.exists()) {
                    subscriber.d_(true);
                    subscriber.v_();
                } else {
                    // only the direct children are removed, the directory itself stays
                    if (imageDir.isDirectory()) {
                        File[] files = imageDir.listFiles();
                        if (files.length > 0) {
                            for (int i = 0; i < files.length; i++) {
                                File file = files[i];
                                // The result of delete is ignored, so true is reported even when
                                // some files remain. A non-empty subdirectory is never removed,
                                // because File.delete only deletes empty directories.
                                file.delete();
                            }
                        }
                    }
                    subscriber.d_(true);
                    subscriber.v_();
                }
            }
        })
                .a(SchedulerTransformers.applySchedulers())
                .b(new n<Boolean>() {
                    @Override
                    public void v_() {
                    }

                    // Errors and the result are both dropped, so callers get no outcome from this
                    // method.
                    @Override
                    public void a(Throwable e) {
                    }

                    @Override
                    public void d_(Boolean aBoolean) {
                        handleResult(aBoolean);
                    }

                    public void handleResult(Boolean aBoolean) {
                    }
                }));
    }
}
