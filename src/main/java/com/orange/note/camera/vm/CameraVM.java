/*
 * Saves images into the app's image directory and reports results through LiveData. saveUri copies
 * the content behind a Uri and saveBytes writes a byte array, each to a new path named from the
 * current millisecond time. Each then posts a Resource holding that path, or the error, to
 * uriResult or bytesResult respectively. clearImageDir deletes the directory's entries and reports
 * nothing. Every chain passes through SchedulerTransformers.applySchedulers and is registered with
 * the base class through addSubscription.
 */
package com.orange.note.camera.vm;

import androidx.lifecycle.MutableLiveData;
import android.net.Uri;

import com.orange.note.common.BaseApp;
import com.orange.note.common.arch.BaseVM;
import com.orange.note.common.arch.Resource;
import com.orange.note.common.util.FileUtils;
import com.orange.note.common.util.SchedulerTransformers;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

public class CameraVM extends BaseVM {

    /**
     * Receives Resource.success with the saved file's path, or Resource.error, for each saveUri
     * call. Observers get no value until a call finishes.
     */
    public MutableLiveData<Resource<String>> uriResult = new MutableLiveData<>();

    /**
     * Same contract as uriResult, fed by saveBytes.
     */
    public MutableLiveData<Resource<String>> bytesResult = new MutableLiveData<>();

    public void saveUri(final Uri uri) {
        // The stream is opened only after a 500 ms timer fires. timer emits one value, so the
        // flatMap body runs once per call.
        addSubscription(Observable.timer(500, TimeUnit.MILLISECONDS)
                .flatMap(new Func1<Long, Observable<String>>() {
                    @Override
                    public Observable<String> call(Long aLong) {
                        Observable<String> stringObservable;
                        try {
                            String path;
                            // When the resolver cannot open the Uri it throws
                            // FileNotFoundException, which becomes an error result. Any other
                            // exception thrown in this function reaches onError through RxJava.
                            InputStream inputStream = BaseApp.get().getContentResolver().openInputStream(uri);
                            String filePath = FileUtils.getImgPath(String.valueOf(System.currentTimeMillis()));
                            java.io.File file = FileUtils.saveStreamToFile(inputStream, filePath);
                            // A null return from saveStreamToFile marks a failed write, which
                            // becomes an error rather than a success.
                            if (file != null) {
                                path = filePath;
                                stringObservable = Observable.just(path);
                            } else {
                                stringObservable = Observable.error(new Exception("文件保存失败"));
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            stringObservable = Observable.error(e);
                        }
                        return stringObservable;
                    }
                })
                .compose(SchedulerTransformers.applySchedulers())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        uriResult.setValue(Resource.error(e));
                    }

                    @Override
                    public void onNext(String s) {
                        setResult(s);
                    }

                    public void setResult(String s) {
                        uriResult.setValue(Resource.success(s));
                    }
                }));
    }

    public void saveBytes(final byte[] bytes) {
        addSubscription(Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                // Unlike saveUri, there is no delay and no checked exception to catch. A null file
                // from saveBytesToFile is sent as an error; otherwise the path is emitted,
                // followed by completion.
                String filePath = FileUtils.getImgPath(String.valueOf(System.currentTimeMillis()));
                java.io.File file = FileUtils.saveBytesToFile(bytes, filePath);
                if (file == null) {
                    subscriber.onError(new Exception("文件保存失败"));
                } else {
                    subscriber.onNext(filePath);
                    subscriber.onCompleted();
                }
            }
        })
                .compose(SchedulerTransformers.applySchedulers())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        bytesResult.setValue(Resource.error(e));
                    }

                    @Override
                    public void onNext(String s) {
                        setResult(s);
                    }

                    public void setResult(String s) {
                        bytesResult.setValue(Resource.success(s));
                    }
                }));
    }

    public void clearImageDir() {
        addSubscription(Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                File imageDir = FileUtils.imgDir;
                // A missing directory counts as success; both branches emit true, whether or not
                // anything was deleted.
                if (!imageDir.exists()) {
                    subscriber.onNext(true);
                    subscriber.onCompleted();
                } else {
                    // only the direct children are removed, the directory itself stays
                    if (imageDir.isDirectory()) {
                        File[] files = imageDir.listFiles();
                        if (files.length > 0) {
                            for (int i = 0; i < files.length; i++) {
                                File file = files[i];
                                // The result of delete is not checked, so an entry that cannot be
                                // deleted still ends with true being emitted.
                                file.delete();
                            }
                        }
                    }
                    subscriber.onNext(true);
                    subscriber.onCompleted();
                }
            }
        })
                .compose(SchedulerTransformers.applySchedulers())
                .subscribe(new Subscriber<Boolean>() {
                    // The subscriber ignores every outcome, including errors, so callers get no
                    // signal when clearing finishes.
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        handleResult(aBoolean);
                    }

                    public void handleResult(Boolean aBoolean) {
                    }
                }));
    }
}
