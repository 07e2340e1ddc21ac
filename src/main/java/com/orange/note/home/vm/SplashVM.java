/*
 * Checks the binding relationship for an invite code and posts the resulting BindModel, or the
 * failure, into bindResult as a Resource.
 */
package com.orange.note.home.vm;

import androidx.lifecycle.MutableLiveData;

import com.orange.note.common.arch.BaseVM;
import com.orange.note.common.arch.Resource;
import com.orange.note.home.http.api.SplashApi;
import com.orange.note.home.http.model.BindModel;

import d.n;

public class SplashVM extends BaseVM {

    /**
     * 绑定关系结果
     */
    public MutableLiveData<Resource<BindModel>> bindResult = new MutableLiveData<>();

    /**
     * 检查授权
     */
    public void checkBind(String inviteCode) {

        // Unlike the api calls in the other view models, checkBind receives only the invite code
        // with no extra method string; the Throwable callback posts its error to the same field.
        addSubscription(new SplashApi()
                .checkBind(inviteCode)
                .b(new n<BindModel>() {
                    @Override
                    public void d_(BindModel checkAuthModel) {
                        bindResult.setValue(Resource.success(checkAuthModel));
                    }

                    @Override
                    public void a(Throwable e) {
                        bindResult.setValue(Resource.error(e));
                    }

                    @Override
                    public void v_() {

                    }
                }));
    }
}
