/*
 * Binds a subject to the teacher by name and subject id and reports the outcome through
 * subjectResult as a success or error Resource.
 */
package com.orange.note.home.vm;

import androidx.lifecycle.MutableLiveData;

import com.orange.note.common.arch.BaseVM;
import com.orange.note.common.arch.Resource;
import com.orange.note.home.http.api.SupplyInfoApi;

import rx.Subscriber;

public class SupplyInfoVM extends BaseVM {
    /**
     * 绑定科目结果
     */
    public MutableLiveData<Resource<Object>> subjectResult = new MutableLiveData<>();

    /**
     * 绑定科目
     */
    public void bindSubject(String name, int subjectId) {
        // name and subjectId are passed straight to SupplyInfoApi; the reply is untyped, so
        // observers of subjectResult can only tell success from failure.
        addSubscription(new SupplyInfoApi()
                .bindSubject(name, subjectId, "com.orange.note.teacher.login.bind.subject")
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onNext(Object result) {
                        subjectResult.setValue(Resource.success(result));
                    }

                    @Override
                    public void onError(Throwable e) {
                        subjectResult.setValue(Resource.error(e));
                    }

                    @Override
                    public void onCompleted() {
                    }
                }));
    }
}
