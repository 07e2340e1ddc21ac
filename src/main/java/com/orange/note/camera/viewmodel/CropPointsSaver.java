/*
 * Saves a bitmap through BitmapSaver and pairs the saved file's absolute path with a JSON array of
 * crop corners scaled to fractions of the image size. The pair or any error is posted to
 * resultLiveData. The caller's points array is edited in place while mapping, so the caller sees
 * the reordered corners afterwards.
 */
package com.orange.note.camera.viewmodel;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.Pair;

import androidx.lifecycle.MutableLiveData;

import com.orange.note.common.arch.BaseViewModel;
import com.orange.note.common.arch.Result2;
import com.orange.note.common.transformer.BitmapSaver;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class CropPointsSaver extends BaseViewModel{

    public MutableLiveData<Result2<Pair<String,String>>> resultLiveData = new MutableLiveData<>();

    public void saveWithPoints(Bitmap bitmap, final Point[] points, final int imageWidth, final int imageHeight){
        addSubscription(Observable.just(bitmap)
                .compose(new BitmapSaver())
                .map(new Func1<File, Pair<String, String>>() {
                    @Override
                    public Pair<String, String> call(File file) {
                        // swap the last two corners before normalizing
                        Point p3 = points[2];
                        Point p4 = points[3];
                        points[3] = p3;
                        points[2] = p4;
                        JSONArray pointsArray = new JSONArray();
                        for (Point point : points) {
                            JSONObject pointObject = new JSONObject();
                            try {
                                // Each coordinate is divided by the image size: x 540 in a
                                // 1080-wide image gives 0.5. The 1.0f factor forces float
                                // division; with integer division the result would truncate to 0.
                                pointObject.put("x", point.x * 1.0f / imageWidth);
                                pointObject.put("y", point.y * 1.0f / imageHeight);
                            } catch (JSONException e) {
                                // A failed put is only logged. The object is still appended,
                                // possibly without x or y.
                                e.printStackTrace();
                            }
                            pointsArray.put(pointObject);
                        }
                        return Pair.create(file.getAbsolutePath(),pointsArray.toString());
                    }
                })
                .subscribe(new Subscriber<Pair<String, String>>() {
                    @Override
                    public void onNext(Pair<String, String> result) {
                        resultLiveData.postValue(Result2.success(result));
                    }

                    @Override
                    public void onError(Throwable e) {
                        resultLiveData.postValue(Result2.failure(e));
                    }

                    @Override
                    public void onCompleted() {

                    }
                }));
    }

}
