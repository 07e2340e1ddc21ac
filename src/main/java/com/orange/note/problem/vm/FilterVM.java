/*
 * Loads problem tags for one student and tags across all teachers, posting each as a Result2 on
 * its own LiveData field. It also offers filterTags, a helper that trims a tag list locally and
 * issues no request. The two queries each subscribe to a fresh FilterRequest and register the
 * Subscription with addSubscription.
 */
package com.orange.note.problem.vm;

import androidx.lifecycle.MutableLiveData;

import com.orange.note.common.arch.BaseVM;
import com.orange.note.common.arch.Result2;
import com.orange.note.problem.http.request.FilterRequest;
import com.orange.note.problem.http.model.AllTeacherTagModel;
import com.orange.note.problem.http.model.NewTagModel;
import com.orange.note.problem.http.model.TagModel;

import rx.Subscriber;

import java.util.ArrayList;
import java.util.List;

public class FilterVM extends BaseVM {
    public MutableLiveData<Result2<TagModel>> studentTagResult = new MutableLiveData<>();

    public MutableLiveData<Result2<AllTeacherTagModel>> allTagResult = new MutableLiveData<>();

    /**
     * studentId is a boxed Integer and is passed on as it is, with no check for null.
     */
    public void queryStudentTags(Integer studentId) {
        addSubscription(new FilterRequest().queryStudentTags(studentId, "com.orange.note.teacher.query.student.problemtags")
                .subscribe(new Subscriber<TagModel>() {

                    @Override
                    public void onCompleted() { }

                    @Override
                    public void onError(Throwable throwable) {
                        studentTagResult.setValue(Result2.failure(throwable));
                    }

                    @Override
                    public void onNext(TagModel tagModel) {
                        onSuccess(tagModel);
                    }

                    // Plain helper called from onNext; it overrides nothing in Subscriber.
                    public void onSuccess(TagModel tagModel) {
                        studentTagResult.setValue(Result2.success(tagModel));
                    }
                }));
    }

    public void queryAllTeacherTags() {
        addSubscription(new FilterRequest().queryAllTeacherTags("com.orange.note.teacher.query.all.problemtags")
                .subscribe(new Subscriber<AllTeacherTagModel>() {

                    @Override
                    public void onCompleted() { }

                    @Override
                    public void onError(Throwable throwable) {
                        allTagResult.setValue(Result2.failure(throwable));
                    }

                    @Override
                    public void onNext(AllTeacherTagModel allTeacherTagModel) {
                        onSuccess(allTeacherTagModel);
                    }

                    public void onSuccess(AllTeacherTagModel allTagModel) {
                        allTagResult.setValue(Result2.success(allTagModel));
                    }
                }));
    }

    /**
     * Returns a new list and leaves tags unchanged; kept tags stay in their input order.
     */
    public List<NewTagModel> filterTags(List<NewTagModel> tags, boolean forClass) {
        List<NewTagModel> results = new ArrayList<>();
        for (NewTagModel tag : tags) {
            // With forClass true, both branches add, so every tag is kept; with forClass false,
            // only tags whose moreTag is 0 remain. For example, moreTag values 0, 1, 0 with
            // forClass false give a result holding the first and third tags.
            if (tag.moreTag == 0) {
                results.add(tag);
            } else if (forClass) {
                results.add(tag);
            }
        }
        return results;
    }
}
