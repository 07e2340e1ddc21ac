/*
 * Decodes QR codes from image files and submits scanned login parameters. scanQrCode reads an
 * image, decodes it off the calling thread and posts the code's text into scanResult. submitParams
 * sends token, params and taskNo to ExportTaskService and posts into uploadResult.
 */
package com.orange.note.home.viewmodel;

import android.graphics.Bitmap;

import androidx.lifecycle.MutableLiveData;

import com.google.zxing.Result;
import com.orange.note.common.arch.BaseViewModel;
import com.orange.note.common.arch.RequestExtensionsKt;
import com.orange.note.common.arch.Result2;
import com.orange.note.common.util.BitmapUtils;
import com.orange.note.home.api2.ExportTaskService;
import com.orange.note.scanner.QrCodeDecoder;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ScanPresenter extends BaseViewModel {

    public MutableLiveData<Result2<Object>> uploadResult = new MutableLiveData<>();

    public MutableLiveData<Result2<String>> scanResult = new MutableLiveData<>();


    // Decodes a QR code from the image file off the main thread and emits its text.
    public void scanQrCode(String path, final int scanRect) {
        addSubscription(
                Observable.just(path)
                        .observeOn(Schedulers.io())
                        .map(new Func1<String, Result>() {
                            @Override
                            public Result call(String path) {
                                // The file is decoded with the arguments 500, 500 and RGB_565,
                                // which uses two bytes per pixel. If decodeSampledFile returns
                                // null, getWidth throws and scanResult gets a failure.
                                Bitmap bitmap = BitmapUtils.decodeSampledFile(path, 500, 500, Bitmap.Config.RGB_565);
                                int width = bitmap.getWidth();
                                int height = bitmap.getHeight();
                                // width and height are read once and given to both getPixels and
                                // decode, so the pixel array and the sizes agree. scanRect passes
                                // through unchanged.
                                return QrCodeDecoder.decode(QrCodeDecoder.getPixels(width, height, bitmap), width, height, scanRect);
                            }
                        })
                        .map(new Func1<Result, String>() {
                            @Override
                            public String call(Result result) {
                                // A null Result from the decoder becomes null text, so scanResult
                                // receives a success holding null, not a failure.
                                if (result == null) {
                                    return null;
                                }
                                return result.getText();
                            }
                        })
                        .subscribe(new Subscriber<String>() {
                            @Override
                            public void onNext(String s) {
                                scanResult.postValue(Result2.success(s));
                            }

                            @Override
                            public void onError(Throwable e) {
                                scanResult.postValue(Result2.failure(e));
                            }

                            @Override
                            public void onCompleted() {

                            }
                        })
        );
    }

    public void submitParams(String token, String params, Integer taskNo) {

        RequestExtensionsKt.subscribeToLiveData(this, uploadResult, () -> (
                new ExportTaskService().scanLoginQrCode(token, params, taskNo)
        ));
    }
}
