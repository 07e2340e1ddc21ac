/*
 * Logs in with a task class id through LoginService, and posts the LoginModel or the error into
 * loginResult as a Result2.
 */
package com.orange.note.home.viewmodel;

import androidx.lifecycle.MutableLiveData;

import com.orange.note.common.arch.BaseViewModel;
import com.orange.note.common.arch.Result2;
import com.orange.note.home.http.model.LoginModel;
import com.orange.note.home.api2.LoginService;

import rx.Subscriber;

public class LoginPresenter extends BaseViewModel {

    public MutableLiveData<Result2<LoginModel>> loginResult = new MutableLiveData<>();


    public void login(int taskClassId) {
        // Each call starts its own request registered with addSubscription. Overlapping calls both
        // post into loginResult, and whichever arrives last becomes its value.
        addSubscription(
                new LoginService().login(taskClassId)
                        .subscribe(new Subscriber<LoginModel>() {
                            @Override
                            public void onNext(LoginModel loginModel) {
                                loginResult.postValue(Result2.success(loginModel));
                            }

                            @Override
                            public void onError(Throwable e) {
                                loginResult.postValue(Result2.failure(e));
                            }

                            @Override
                            public void onCompleted() {

                            }
                        })
        );
    }
}
