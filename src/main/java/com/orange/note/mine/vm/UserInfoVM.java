/*
 * Sends profile edits to the server and reports each kind on its own LiveData. updateName
 * publishes the response paired with the submitted name, so an observer knows which name succeeded
 * without reading the response. updateField publishes the raw response on fieldResult.
 */
package com.orange.note.mine.vm;

import androidx.lifecycle.MutableLiveData;
import android.util.Pair;

import com.orange.note.common.arch.BaseVM;
import com.orange.note.common.arch.Resource;
import com.orange.note.mine.http.request.UserInfoEditRequest;

import rx.Subscriber;

public class UserInfoVM extends BaseVM {

    public MutableLiveData<Resource<Pair<Object, String>>> nameResult = new MutableLiveData<>();
    public MutableLiveData<Resource<Object>> fieldResult = new MutableLiveData<>();

    /**
     * name is final because the anonymous Subscriber below captures it.
     */
    public void updateName(final String name) {
        addSubscription(new UserInfoEditRequest().editName(name, "com.orange.note.teacher.edit.info")
            .subscribe(new Subscriber<Object>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable throwable) {
                    nameResult.setValue(Resource.error(throwable));
                }

                @Override
                public void onNext(Object o) {
                    // The pair's first element is the server response and the second is the name
                    // sent, e.g. ("…", "Tom") after submitting "Tom".
                    nameResult.setValue(Resource.success(new Pair<>(o, name)));
                }
            }));
    }

    public void updateField(String field) {
        // Uses the same edit endpoint name as updateName but reports only on fieldResult, so name
        // observers never see field edits.
        addSubscription(new UserInfoEditRequest().editField(field, "com.orange.note.teacher.edit.info")
            .subscribe(new Subscriber<Object>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable throwable) {
                    fieldResult.setValue(Resource.error(throwable));
                }

                @Override
                public void onNext(Object o) {
                    fieldResult.setValue(Resource.success(o));
                }
            }));
    }
}
