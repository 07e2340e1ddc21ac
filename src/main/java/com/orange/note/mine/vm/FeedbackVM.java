/*
 * Submits feedback text to the server and publishes the reply on feedbackResult, wrapped as a
 * success or error Resource.
 */
package com.orange.note.mine.vm;

import androidx.lifecycle.MutableLiveData;

import com.orange.note.common.arch.BaseVM;
import com.orange.note.common.arch.Resource;
import com.orange.note.mine.http.request.FeedbackRequest;

import rx.Subscriber;

public class FeedbackVM extends BaseVM {

    public MutableLiveData<Resource<Object>> feedbackResult = new MutableLiveData<>();

    public void submitFeedback(String content) {
        // Registered through addSubscription; onNext and onError each overwrite feedbackResult,
        // and onCompleted adds no further value.
        addSubscription(new FeedbackRequest().submitFeedback(content, "com.orange.note.feedback")
            .subscribe(new Subscriber<Object>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable throwable) {
                    feedbackResult.setValue(Resource.error(throwable));
                }

                @Override
                public void onNext(Object o) {
                    feedbackResult.setValue(Resource.success(o));
                }
            }));
    }
}
