/*
 * Confirms locally, without any request: confirm posts Result2.success(true) into confirmResult.
 */
package com.orange.note.home.viewmodel;

import androidx.lifecycle.MutableLiveData;

import com.orange.note.common.arch.BaseViewModel;
import com.orange.note.common.arch.Result2;

import rx.Observable;
import rx.Subscriber;

public class ConfirmPresenter extends BaseViewModel {

    public MutableLiveData<Result2<Boolean>> confirmResult = new MutableLiveData<>();

    public void confirm() {

        addSubscription(

                Observable.just(true)
                        .subscribe(new Subscriber<Boolean>() {
                            @Override
                            public void onNext(Boolean confirmed) {
                                confirmResult.postValue(Result2.success(confirmed));
                            }

                            @Override
                            public void onError(Throwable e) {
                                confirmResult.postValue(Result2.failure(e));
                            }

                            @Override
                            public void onCompleted() {

                            }
                        })
        );
    }
}
