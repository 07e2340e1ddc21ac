package com.orange.note.home.viewmodel;

import androidx.lifecycle.MutableLiveData;

import com.orange.note.common.arch.BaseViewModel;
import com.orange.note.common.arch.Result2;

import q.g_2;
import q.n_2;

public class ConfirmPresenter extends BaseViewModel {

    public MutableLiveData<Result2<Boolean>> confirmResult = new MutableLiveData<>();

    /**
     * Makes no request and takes no input. The only value produced is true, posted to
     * confirmResult as a success.
     */
    public void confirm() {

        addSubscription(

                g_2.Q2(true)
                        .v5(new n_2<Boolean>() {
                            @Override
                            public void onNext(Boolean booleanList) {
                                confirmResult.postValue(Result2.success(booleanList));
                            }

                            @Override
                            public void onError(Throwable e) {
                                confirmResult.postValue(Result2.failure(e));
                            }

                            @Override
                            public void b() {

                            }
                        })
        );
    }
}
