package com.orange.note.problem.vm;

import android.arch.lifecycle.p;

import com.orange.note.common.arch.BaseVM;
import com.orange.note.common.arch.Resource;
import com.orange.note.problem.http.request.CoursewareRequest;
import com.orange.note.problem.http.model.CoursewareModel;

import d.n;

/**
 * Scanning and submitting report to separate holders, so an error from one never shows up as the
 * other's result.
 */
public class CoursewareVM extends BaseVM {
    public p<Resource<CoursewareModel>> coursewareResult = new p<>();
    public p<Resource<Object>> submitResult = new p<>();

    /**
     * id goes to the request as is, and the reply lands only in coursewareResult.
     */
    public void scanCourseware(String id) {
        addSubscription(
                new CoursewareRequest().scanCourseware(id, "com.orange.note.scancourseware")
                        .b(new n<CoursewareModel>() {

                            @Override
                            public void v_() {
                            }

                            @Override
                            public void a(Throwable throwable) {
                                coursewareResult.setValue(Resource.error(throwable));
                            }

                            @Override
                            public void d_(CoursewareModel coursewareModel) {
                                onSuccess(coursewareModel);
                            }

                            public void onSuccess(CoursewareModel coursewareModel) {
                                coursewareResult.setValue(Resource.success(coursewareModel));
                            }
                        })
        );
    }

    /**
     * ids is sent as a single string. This method does not split, check or encode it.
     */
    public void submitProblemIds(String ids) {
        addSubscription(
                new CoursewareRequest().submitProblemIds(ids, "com.orange.note.submitproblemids")
                        .b(new n<Object>() {

                            @Override
                            public void v_() {
                            }

                            @Override
                            public void a(Throwable throwable) {
                                submitResult.setValue(Resource.error(throwable));
                            }

                            @Override
                            public void d_(Object o) {
                                submitResult.setValue(Resource.success(o));
                            }
                        })
        );
    }
}
