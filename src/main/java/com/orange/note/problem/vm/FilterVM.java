package com.orange.note.problem.vm;

import android.arch.lifecycle.p;

import com.orange.note.common.arch.BaseVM;
import com.orange.note.common.arch.Resource;
import com.orange.note.problem.http.request.FilterRequest;
import com.orange.note.problem.http.model.AllTeacherTagModel;
import com.orange.note.problem.http.model.NewTagModel;
import com.orange.note.problem.http.model.TagModel;

import d.n;

import java.util.ArrayList;
import java.util.List;

/**
 * Student tags and all-teacher tags report to separate holders, so loading one never replaces the
 * other.
 */
public class FilterVM extends BaseVM {
    public p<Resource<TagModel>> studentTagResult = new p<>();

    public p<Resource<AllTeacherTagModel>> allTagResult = new p<>();

    /**
     * studentId is boxed and is passed to the request as is, null included.
     */
    public void queryStudentTags(Integer studentId) {
        addSubscription(new FilterRequest().queryStudentTags(studentId, "com.orange.note.teacher.query.student.problemtags")
                .b(new n<TagModel>() {

                    @Override
                    public void v_() { }

                    @Override
                    public void a(Throwable throwable) {
                        studentTagResult.setValue(Resource.error(throwable));
                    }

                    @Override
                    public void d_(TagModel tagModel) {
                        onSuccess(tagModel);
                    }

                    public void onSuccess(TagModel tagModel) {
                        studentTagResult.setValue(Resource.success(tagModel));
                    }
                }));
    }

    public void queryAllTeacherTags() {
        addSubscription(new FilterRequest().queryAllTeacherTags("com.orange.note.teacher.query.all.problemtags")
                .b(new n<AllTeacherTagModel>() {

                    @Override
                    public void v_() { }

                    @Override
                    public void a(Throwable throwable) {
                        allTagResult.setValue(Resource.error(throwable));
                    }

                    @Override
                    public void d_(AllTeacherTagModel allTeacherTagModel) {
                        onSuccess(allTeacherTagModel);
                    }

                    public void onSuccess(AllTeacherTagModel allTagModel) {
                        allTagResult.setValue(Resource.success(allTagModel));
                    }
                }));
    }

    /**
     * Returns a new list and leaves the input list unchanged. Tags with moreTag 0 are always kept,
     * and any other value is kept only when forClass is true. For example, moreTag values [0, 1,
     * 0] give 2 tags when forClass is false and all 3 when it is true. A null list or null element
     * throws NullPointerException.
     */
    public List<NewTagModel> filterTags(List<NewTagModel> tags, boolean forClass) {
        List<NewTagModel> results = new ArrayList<>();
        for (NewTagModel tag : tags) {
            if (tag.moreTag == 0) {
                results.add(tag);
            } else if (forClass) {
                results.add(tag);
            }
        }
        return results;
    }
}
