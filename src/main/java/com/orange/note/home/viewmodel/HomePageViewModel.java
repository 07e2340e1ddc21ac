/*
 * Loads home-page data: loadTotalSubject subscribes itself and reports through totalSubject, while
 * loadWorkBooks only builds an Observable and leaves subscribing to the caller.
 */
package com.orange.note.home.viewmodel;

import androidx.lifecycle.MutableLiveData;

import com.orange.note.common.arch.BaseViewModel;
import com.orange.note.common.arch.Result2;
import com.orange.note.home.api2.HomeApi;
import com.orange.note.home.http.model.HomePageBooksModel;
import com.orange.note.home.http.model.TotalSubjectModel;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class HomePageViewModel extends BaseViewModel {

    public MutableLiveData<Result2<TotalSubjectModel>> totalSubject = new MutableLiveData<>();

    public void loadTotalSubject(String schoolYearId) {
        // The subscription goes to BaseViewModel's addSubscription; onNext posts success, onError
        // posts failure, and completion posts nothing.
        addSubscription(new HomeApi().getTotalSubjectList(schoolYearId).subscribe(new Subscriber<TotalSubjectModel>() {
            @Override
            public void onNext(TotalSubjectModel totalSubjectModel) {
                totalSubject.postValue(Result2.success(totalSubjectModel));
            }

            @Override
            public void onError(Throwable e) {
                totalSubject.postValue(Result2.failure(e));
            }

            @Override
            public void onCompleted() {

            }
        }));
    }

    /**
     * Unwraps the page model to its dataList, passed on as received, null included; no LiveData is
     * touched and the caller owns the subscription.
     */
    public Observable<List<HomePageBooksModel.WorkBookBean>> loadWorkBooks(int pageNo, int pageSize, String subjectId, String schoolYearId) {
        return new HomeApi().getHomePageBooks(pageNo, pageSize, subjectId, schoolYearId).map(new Func1<HomePageBooksModel, List<HomePageBooksModel.WorkBookBean>>() {

            @Override
            public List<HomePageBooksModel.WorkBookBean> call(HomePageBooksModel homePageBooksModel) {
                return homePageBooksModel.dataList;
            }
        });
    }
}
