/*
 * Loads the current user's profile from the server and publishes it on userInfoResult as a success
 * Resource holding the UserInfoModel, or as an error Resource.
 */
package com.orange.note.mine.vm;

import androidx.lifecycle.MutableLiveData;

import com.orange.note.common.arch.BaseVM;
import com.orange.note.common.arch.Resource;
import com.orange.note.mine.http.model.UserInfoModel;
import com.orange.note.mine.http.request.UserInfoRequest;

import rx.Subscriber;

public class MineVM extends BaseVM {

    public MutableLiveData<Resource<UserInfoModel>> userInfoResult = new MutableLiveData<>();

    public void loadUserInfo() {
        // Each call starts a new request; every onNext or onError replaces the previous LiveData
        // value, and completion posts nothing.
        addSubscription(new UserInfoRequest().queryUserInfo("com.orange.note.teacher.query.userinfo")
            .subscribe(new Subscriber<UserInfoModel>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable throwable) {
                    userInfoResult.setValue(Resource.error(throwable));
                }

                @Override
                public void onNext(UserInfoModel model) {
                    userInfoResult.setValue(Resource.success(model));
                }
            }));
    }
}
