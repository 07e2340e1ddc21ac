/*
 * Lists a teacher's papers page by page and deletes single papers. queryPapers returns an
 * Observable for the caller to subscribe to and manage, while deletePaper subscribes itself and
 * reports on paperListResult.
 */
package com.orange.note.problem.vm;

import androidx.lifecycle.MutableLiveData;
import android.util.Pair;

import com.orange.note.common.arch.BaseVM;
import com.orange.note.common.arch.Result2;
import com.orange.note.problem.http.request.MyPaperRequest;
import com.orange.note.problem.http.model.MyPaperModel;

import rx.Observable;
import rx.functions.Func1;
import rx.Subscriber;

import java.util.List;

public class MyPaperVM extends BaseVM {
    /**
     * Set only by deletePaper; the Integer in the Pair is the list position the caller passed in.
     */
    public MutableLiveData<Result2<Pair<Object, Integer>>> paperListResult = new MutableLiveData<>();

    /**
     * The returned Observable is not passed to addSubscription, so the caller owns its
     * subscription. The map keeps only the papers list from each page, and every other field of
     * MyPaperModel is dropped.
     */
    public Observable<List<MyPaperModel.PaperModel>> queryPapers(int pageNum, int pageSize) {
        return new MyPaperRequest().queryPapers(pageNum, pageSize, "com.orange.note.teacher.warehouse.query.papers")
                .map(new Func1<MyPaperModel, List<MyPaperModel.PaperModel>>() {

                    @Override
                    public List<MyPaperModel.PaperModel> call(MyPaperModel myPaperModel) {
                        return myPaperModel.papers;
                    }
                });
    }

    public void deletePaper(Integer paperId, int position) {
        addSubscription(new MyPaperRequest().deletePaper(paperId, "com.orange.note.teacher.warehouse.delete.paper")
                .subscribe(new Subscriber<Object>() {

                    @Override
                    public void onCompleted(){
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // A failure carries no position, so an observer cannot tell which deletion
                        // failed.
                        paperListResult.setValue(Result2.failure(throwable));
                    }

                    @Override
                    public void onNext(Object o) {
                        // The reply is paired with the caller's position, so the observer knows
                        // which list row the deletion concerns. For example, deleting the paper at
                        // row 3 posts Pair(reply, 3).
                        paperListResult.setValue(Result2.success(new Pair<>(o, position)));
                    }
                })
        );
    }
}
