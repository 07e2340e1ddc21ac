/*
 * Sends pen settings to the server through HomeApi and reports each outcome in its own LiveData;
 * on success the value posted is the caller's input, not the server's Boolean.
 */
package com.orange.note.home.viewmodel;

import androidx.lifecycle.MutableLiveData;

import com.orange.note.common.arch.BaseViewModel;
import com.orange.note.common.arch.Result2;
import com.orange.note.home.api2.HomeApi;

import rx.Subscriber;

public class PenViewModel extends BaseViewModel {

    public MutableLiveData<Result2<String>> penBindResult = new MutableLiveData<>();
    public MutableLiveData<Result2<Integer>> penStatusResult = new MutableLiveData<>();

    /**
     * 更新笔纠状态
     */
    public void updatePenStatus(Integer correctSetting) {
        // aBoolean is ignored: any onNext posts the correctSetting that was sent, so observers see
        // the requested value echoed back; only onError posts failure.
        addSubscription(new HomeApi().updateCorrectSetting(correctSetting).subscribe(new Subscriber<Boolean>() {
            @Override
            public void onNext(Boolean aBoolean) {
                penStatusResult.postValue(Result2.success(correctSetting));
            }

            @Override
            public void onError(Throwable e) {
                penStatusResult.postValue(Result2.failure(e));
            }

            @Override
            public void onCompleted() {

            }
        }));
    }

    /**
     * 更新笔投屏码
     */
    public void bindPen(String screenContent, String penMac, Integer supper) {
        // screenContent, penMac and supper go to uploadPenContent unchanged; on onNext the same
        // screenContent string is posted to penBindResult.
        addSubscription(new HomeApi().uploadPenContent(screenContent, penMac, supper)
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean aBoolean) {
                        penBindResult.postValue(Result2.success(screenContent));
                    }

                    @Override
                    public void onError(Throwable e) {
                        penBindResult.postValue(Result2.failure(e));
                    }

                    @Override
                    public void onCompleted() {

                    }
                }));
    }
}
