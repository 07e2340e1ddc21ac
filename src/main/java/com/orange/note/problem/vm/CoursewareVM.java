/*
 * Fetches courseware by an id and submits a set of problem ids, exposing each result as a Resource
 * on its own LiveData field. Both methods subscribe to a fresh CoursewareRequest Observable and
 * register the Subscription with addSubscription, so BaseVM holds it. A method's errors and values
 * land on the same field.
 */
package com.orange.note.problem.vm;

import androidx.lifecycle.MutableLiveData;

import com.orange.note.common.arch.BaseVM;
import com.orange.note.common.arch.Resource;
import com.orange.note.problem.http.request.CoursewareRequest;
import com.orange.note.problem.http.model.CoursewareModel;

import rx.Subscriber;

public class CoursewareVM extends BaseVM {
    /**
     * Set only by scanCourseware, either to success with the model or to the error.
     */
    public MutableLiveData<Resource<CoursewareModel>> coursewareResult = new MutableLiveData<>();
    public MutableLiveData<Resource<Object>> submitResult = new MutableLiveData<>();

    public void scanCourseware(String id) {
        addSubscription(
                new CoursewareRequest().scanCourseware(id, "com.orange.note.scancourseware")
                        .subscribe(new Subscriber<CoursewareModel>() {

                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                coursewareResult.setValue(Resource.error(throwable));
                            }

                            @Override
                            public void onNext(CoursewareModel coursewareModel) {
                                onSuccess(coursewareModel);
                            }

                            public void onSuccess(CoursewareModel coursewareModel) {
                                coursewareResult.setValue(Resource.success(coursewareModel));
                            }
                        })
        );
    }

    /**
     * ids is a single String passed on unchanged; nothing here splits, joins or checks it.
     */
    public void submitProblemIds(String ids) {
        addSubscription(
                new CoursewareRequest().submitProblemIds(ids, "com.orange.note.submitproblemids")
                        .subscribe(new Subscriber<Object>() {

                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                submitResult.setValue(Resource.error(throwable));
                            }

                            @Override
                            public void onNext(Object o) {
                                // Any emitted object counts as success; its content is not
                                // inspected.
                                submitResult.setValue(Resource.success(o));
                            }
                        })
        );
    }
}
