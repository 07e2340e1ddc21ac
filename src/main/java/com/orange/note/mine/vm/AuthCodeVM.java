/*
 * Sends a phone number and auth code to the server for validation and publishes the outcome on
 * authCodeResult as a success or error Resource.
 */
package com.orange.note.mine.vm;

import androidx.lifecycle.MutableLiveData;

import com.orange.note.common.arch.BaseVM;
import com.orange.note.common.arch.Resource;
import com.orange.note.mine.http.request.AuthCodeRequest;

import rx.Subscriber;

public class AuthCodeVM extends BaseVM {

    public MutableLiveData<Resource<Object>> authCodeResult = new MutableLiveData<>();

    public void requestAuthCode(String phone, String authCode) {
        // The subscription is registered with BaseVM; each onNext or onError replaces the LiveData
        // value, while onCompleted publishes nothing.
        addSubscription(new AuthCodeRequest().validAuthCode(phone, authCode, "com.orange.note.valid.authCode")
            .subscribe(new Subscriber<Object>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable throwable) {
                    authCodeResult.setValue(Resource.error(throwable));
                }

                @Override
                public void onNext(Object o) {
                    authCodeResult.setValue(Resource.success(o));
                }
            }));
    }
}
