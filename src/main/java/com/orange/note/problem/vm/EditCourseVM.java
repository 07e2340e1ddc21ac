/*
 * Manages a list of course types: querying it, saving a whole list, and adding, renaming or
 * deleting single entries. Each call goes through a fresh EditCourseRequest whose Subscription is
 * handed to addSubscription, and results are wrapped in Result2 rather than Resource. Four of the
 * five calls (query, update, delete and add) write to courseTypeResult, so an observer of that
 * field cannot tell which of them produced a given value. Only saveCourseTypes uses
 * saveConfigResult. After any single edit, an observer receives a CourseTypeModel or a failure on
 * courseTypeResult, the same as after a query.
 */
package com.orange.note.problem.vm;

import androidx.lifecycle.MutableLiveData;

import com.orange.note.common.arch.BaseVM;
import com.orange.note.common.arch.Result2;
import com.alibaba.fastjson.JSON;
import com.orange.note.problem.http.request.EditCourseRequest;
import com.orange.note.problem.http.model.CourseTypeModel;

import rx.Subscriber;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditCourseVM extends BaseVM {
    /**
     * Shared by queryCourseTypes, updateCourseType, deleteCourseType and addCourseType; the value
     * from whichever call finishes last is the one that remains.
     */
    public MutableLiveData<Result2<CourseTypeModel>> courseTypeResult = new MutableLiveData<>();
    /**
     * Receives only saveCourseTypes results.
     */
    public MutableLiveData<Result2<CourseTypeModel>> saveConfigResult = new MutableLiveData<>();

    public void queryCourseTypes() {
        addSubscription(new EditCourseRequest().queryCourseTypes("com.orange.note.coursetype.query")
                .subscribe(new Subscriber<CourseTypeModel>() {

                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable throwable) {
                        courseTypeResult.setValue(Result2.failure(throwable));
                    }

                    @Override
                    public void onNext(CourseTypeModel courseTypeModel) {
                        onSuccess(courseTypeModel);
                    }

                    // Plain helper called from onNext; it wraps the model in Result2.success.
                    public void onSuccess(CourseTypeModel courseTypeModel) {
                        courseTypeResult.setValue(Result2.success(courseTypeModel));
                    }
                })
        );
    }

    /**
     * The list is turned into a JSON string by fastjson and then parsed back into an org.json
     * JSONArray, so it sits under courseTypes as a real array rather than a quoted string. For
     * example, ["A","B"] yields {"courseTypes":["A","B"]}, and an empty list yields
     * {"courseTypes":[]}.
     */
    public void saveCourseTypes(List<String> list) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("courseTypes", new JSONArray(JSON.toJSONString(list)));
            addSubscription(new EditCourseRequest().saveCourseTypes(jsonObject.toString(), "com.orange.note.coursetype.saveconfig")
                    .subscribe(new Subscriber<CourseTypeModel>() {

                        @Override
                        public void onCompleted() {}

                        @Override
                        public void onError(Throwable throwable) {
                            saveConfigResult.setValue(Result2.failure(throwable));
                        }

                        @Override
                        public void onNext(CourseTypeModel courseTypeModel) {
                            onSuccess(courseTypeModel);
                        }

                        public void onSuccess(CourseTypeModel courseTypeModel) {
                            saveConfigResult.setValue(Result2.success(courseTypeModel));
                        }
                    })
            );
        } catch (JSONException e) {
            // A JSONException from building the body is only printed; no request goes out and
            // saveConfigResult keeps its previous value.
            e.printStackTrace();
        }
    }

    /**
     * Sends the id and the new name together; the model the server returns replaces whatever
     * courseTypeResult held.
     */
    public void updateCourseType(String courseTypeId, String courseTypeName) {
        addSubscription(new EditCourseRequest().updateCourseType(courseTypeId, courseTypeName, "com.orange.note.coursetype.update")
                .subscribe(new Subscriber<CourseTypeModel>() {

                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable throwable) {
                        courseTypeResult.setValue(Result2.failure(throwable));
                    }

                    @Override
                    public void onNext(CourseTypeModel courseTypeModel) {
                        onSuccess(courseTypeModel);
                    }

                    public void onSuccess(CourseTypeModel courseTypeModel) {
                        courseTypeResult.setValue(Result2.success(courseTypeModel));
                    }
                })
        );
    }

    /**
     * Only the id is sent; the result is reported on courseTypeResult in the same form as a query.
     */
    public void deleteCourseType(String courseTypeId) {
        addSubscription(new EditCourseRequest().deleteCourseType(courseTypeId, "com.orange.note.coursetype.delete")
                .subscribe(new Subscriber<CourseTypeModel>() {

                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable throwable) {
                        courseTypeResult.setValue(Result2.failure(throwable));
                    }

                    @Override
                    public void onNext(CourseTypeModel courseTypeModel) {
                        onSuccess(courseTypeModel);
                    }

                    public void onSuccess(CourseTypeModel courseTypeModel) {
                        courseTypeResult.setValue(Result2.success(courseTypeModel));
                    }
                })
        );
    }

    /**
     * Only the name is sent; no id is built here, and the reply arrives on courseTypeResult.
     */
    public void addCourseType(String courseTypeName) {
        addSubscription(new EditCourseRequest().addCourseType(courseTypeName, "com.orange.note.coursetype.add")
                .subscribe(new Subscriber<CourseTypeModel>() {

                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable throwable) {
                        courseTypeResult.setValue(Result2.failure(throwable));
                    }

                    @Override
                    public void onNext(CourseTypeModel courseTypeModel) {
                        onSuccess(courseTypeModel);
                    }

                    public void onSuccess(CourseTypeModel courseTypeModel) {
                        courseTypeResult.setValue(Result2.success(courseTypeModel));
                    }
                })
        );
    }
}
