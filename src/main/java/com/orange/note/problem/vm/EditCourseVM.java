package com.orange.note.problem.vm;

import android.arch.lifecycle.p;

import com.orange.note.common.arch.BaseVM;
import com.orange.note.common.arch.Resource;
import com.orange.note.common.utils.JsonUtils;
import com.orange.note.problem.http.request.EditCourseRequest;
import com.orange.note.problem.http.model.CourseTypeModel;

import d.n;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Update, delete and add all report to courseTypeResult, the same holder the type query uses. An
 * observer of it cannot tell which of the four calls a value came from. Only saveCourseTypes has
 * its own holder.
 */
public class EditCourseVM extends BaseVM {
    public p<Resource<CourseTypeModel>> courseTypeResult = new p<>();
    public p<Resource<CourseTypeModel>> saveConfigResult = new p<>();

    public void queryCourseTypes() {
        addSubscription(new EditCourseRequest().queryCourseTypes("com.orange.note.coursetype.query")
                .b(new n<CourseTypeModel>() {

                    @Override
                    public void v_() {}

                    @Override
                    public void a(Throwable throwable) {
                        courseTypeResult.setValue(Resource.error(throwable));
                    }

                    @Override
                    public void d_(CourseTypeModel courseTypeModel) {
                        onSuccess(courseTypeModel);
                    }

                    public void onSuccess(CourseTypeModel courseTypeModel) {
                        courseTypeResult.setValue(Resource.success(courseTypeModel));
                    }
                })
        );
    }

    public void saveCourseTypes(List<String> list) {
        try {
            JSONObject jsonObject = new JSONObject();
            // The list is serialized and then parsed back into a JSONArray so that it nests as an
            // array. Putting the raw string would send it quoted. For example, ["Math","Physics"]
            // is sent as {"courseTypes":["Math","Physics"]}.
            jsonObject.put("courseTypes", new JSONArray(JsonUtils.toJson(list)));
            addSubscription(new EditCourseRequest().saveCourseTypes(jsonObject.toString(), "com.orange.note.coursetype.saveconfig")
                    .b(new n<CourseTypeModel>() {

                        @Override
                        public void v_() {}

                        @Override
                        public void a(Throwable throwable) {
                            saveConfigResult.setValue(Resource.error(throwable));
                        }

                        @Override
                        public void d_(CourseTypeModel courseTypeModel) {
                            onSuccess(courseTypeModel);
                        }

                        public void onSuccess(CourseTypeModel courseTypeModel) {
                            saveConfigResult.setValue(Resource.success(courseTypeModel));
                        }
                    })
            );
        } catch (JSONException e) {
            // A JSONException here, for example from serialized output that is not a JSON array,
            // skips the request, and saveConfigResult gets no value.
            e.printStackTrace();
        }
    }

    /**
     * The reply has the same model type as the query and overwrites whatever courseTypeResult last
     * held.
     */
    public void updateCourseType(String courseTypeId, String courseTypeName) {
        addSubscription(new EditCourseRequest().updateCourseType(courseTypeId, courseTypeName, "com.orange.note.coursetype.update")
                .b(new n<CourseTypeModel>() {

                    @Override
                    public void v_() {}

                    @Override
                    public void a(Throwable throwable) {
                        courseTypeResult.setValue(Resource.error(throwable));
                    }

                    @Override
                    public void d_(CourseTypeModel courseTypeModel) {
                        onSuccess(courseTypeModel);
                    }

                    public void onSuccess(CourseTypeModel courseTypeModel) {
                        courseTypeResult.setValue(Resource.success(courseTypeModel));
                    }
                })
        );
    }

    public void deleteCourseType(String courseTypeId) {
        addSubscription(new EditCourseRequest().deleteCourseType(courseTypeId, "com.orange.note.coursetype.delete")
                .b(new n<CourseTypeModel>() {

                    @Override
                    public void v_() {}

                    @Override
                    public void a(Throwable throwable) {
                        courseTypeResult.setValue(Resource.error(throwable));
                    }

                    @Override
                    public void d_(CourseTypeModel courseTypeModel) {
                        onSuccess(courseTypeModel);
                    }

                    public void onSuccess(CourseTypeModel courseTypeModel) {
                        courseTypeResult.setValue(Resource.success(courseTypeModel));
                    }
                })
        );
    }

    public void addCourseType(String courseTypeName) {
        addSubscription(new EditCourseRequest().addCourseType(courseTypeName, "com.orange.note.coursetype.add")
                .b(new n<CourseTypeModel>() {

                    @Override
                    public void v_() {}

                    @Override
                    public void a(Throwable throwable) {
                        courseTypeResult.setValue(Resource.error(throwable));
                    }

                    @Override
                    public void d_(CourseTypeModel courseTypeModel) {
                        onSuccess(courseTypeModel);
                    }

                    public void onSuccess(CourseTypeModel courseTypeModel) {
                        courseTypeResult.setValue(Resource.success(courseTypeModel));
                    }
                })
        );
    }
}
