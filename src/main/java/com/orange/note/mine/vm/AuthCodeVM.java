package com.orange.note.mine.vm;

import android.arch.lifecycle.MutableLiveData;

import com.orange.note.common.arch.BaseVM;
import com.orange.note.common.arch.Resource;
import com.orange.note.mine.http.request.AuthCodeRequest;

import d.n;

/**
 * Posts the auth-code check outcome to authCodeResult. An error carries the Throwable and a
 * success carries the server object.
 */
public class AuthCodeVM extends BaseVM {

    public MutableLiveData<Resource<Object>> authCodeResult = new MutableLiveData<>();

    public void requestAuthCode(String phone, String authCode) {
        addSubscription(new AuthCodeRequest().validAuthCode(phone, authCode, "com.orange.note.valid.authCode")
            .b(new n<Object>() {
                // Left empty, so observers only ever receive a success or an error value.
                @Override
                public void v_() {

                }

                @Override
                public void a(Throwable throwable) {
                    authCodeResult.setValue(Resource.error(throwable));
                }

                @Override
                public void d_(Object o) {
                    authCodeResult.setValue(Resource.success(o));
                }
            }));
    }
}
