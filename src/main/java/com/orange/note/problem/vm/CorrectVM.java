/*
 * Runs three server calls for one problem's correction (loading it, submitting a correction result
 * and updating its review state) and reports each outcome as a Resource on its own LiveData field.
 * Each method builds a fresh CorrectRequest, subscribes to the Observable it returns, and hands
 * the Subscription to addSubscription from BaseVM. A success and a failure of one call go to the
 * same field, so an observer reads the Resource to tell them apart. onCompleted does nothing in
 * any of the subscribers.
 */
package com.orange.note.problem.vm;

import androidx.lifecycle.MutableLiveData;

import com.orange.note.common.arch.BaseVM;
import com.orange.note.common.arch.Resource;
import com.orange.note.problem.http.request.CorrectRequest;
import com.orange.note.problem.http.model.ProblemModel;

import rx.Subscriber;

import org.json.JSONException;
import org.json.JSONObject;

public class CorrectVM extends BaseVM {
    /**
     * Receives the model from queryCorrect, or the error if that request fails.
     */
    public MutableLiveData<Resource<ProblemModel>> queryResult = new MutableLiveData<>();
    public MutableLiveData<Resource<Object>> submitResult = new MutableLiveData<>();

    /**
     * Written only by updateReviewState, with the Boolean the server emits, or with its error.
     */
    public MutableLiveData<Resource<Boolean>> updateStateResult = new MutableLiveData<>();

    public void queryCorrect(String problemId, int cuotibenStatus) {
        addSubscription(new CorrectRequest().queryCorrect(problemId, cuotibenStatus, "com.orange.note.query.correct")
                .subscribe(new Subscriber<ProblemModel>() {

                    @Override
                    public void onCompleted() { }

                    @Override
                    public void onError(Throwable throwable) {
                        queryResult.setValue(Resource.error(throwable));
                    }

                    @Override
                    public void onNext(ProblemModel problemModel) {
                        onSuccess(problemModel);
                    }

                    // Plain helper called from onNext; it overrides nothing in Subscriber.
                    public void onSuccess(ProblemModel problemModel) {
                        queryResult.setValue(Resource.success(problemModel));
                    }
                })
        );
    }

    /**
     * paperId is sent under the cuotibenId key, and correctResult is nested as a JSON object
     * rather than as a string; the whole body is then serialized with toString for the request.
     */
    public void submitCorrect(String paperId, JSONObject correctResult) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cuotibenId", paperId);
            jsonObject.put("correctResult_390", correctResult);
            addSubscription(new CorrectRequest().submitCorrect(jsonObject.toString(), "com.orange.note.submit.correct")
                    .subscribe(new Subscriber<Object>() {

                        @Override
                        public void onCompleted() { }

                        @Override
                        public void onError(Throwable throwable) {
                            submitResult.setValue(Resource.error(throwable));
                        }

                        @Override
                        public void onNext(Object o) {
                            submitResult.setValue(Resource.success(o));
                        }
                    })
            );
        } catch (JSONException e) {
            // If building the body throws JSONException, the trace is only printed and no request
            // is sent, so submitResult gets no value at all for that call.
            e.printStackTrace();
        }
    }

    /**
     * problemId here is a long, unlike the String id that queryCorrect takes; all four values are
     * passed on unchanged.
     */
    public void updateReviewState(long problemId, int reviewType, int state) {
        addSubscription(new CorrectRequest().updateReviewState(problemId, reviewType, state,"com.orange.note.problem.reviewPlan.updateState")
                .subscribe(new Subscriber<Boolean>() {

                    @Override
                    public void onCompleted() { }

                    @Override
                    public void onError(Throwable throwable) {
                        updateStateResult.setValue(Resource.error(throwable));
                    }

                    @Override
                    public void onNext(Boolean result) {
                        onSuccess(result);
                    }

                    public void onSuccess(Boolean result) {
                        updateStateResult.setValue(Resource.success(result));
                    }
                })
        );
    }
}
