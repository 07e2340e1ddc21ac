/*
 * Fetches the list of school years through SchoolYearService and posts the outcome to
 * schoolYearResult as a Result2 success or failure. The subscription is registered with
 * BaseViewModel's addSubscription.
 */
package com.orange.note.home.viewmodel

import androidx.lifecycle.MutableLiveData
import com.orange.note.common.arch.BaseViewModel
import com.orange.note.common.arch.Result2
import com.orange.note.home.api2.SchoolYearService
import com.orange.note.home.http.model.SchoolYearListModel
import rx.Subscriber

class SchoolYearViewModel : BaseViewModel() {
    var schoolYearResult = MutableLiveData<Result2<SchoolYearListModel>>()

    fun loadSchoolYears() {
        addSubscription(SchoolYearService().getSchoolYears().subscribe(object : Subscriber<SchoolYearListModel>() {
            override fun onNext(t: SchoolYearListModel?) {
                // A null list model is passed to Result2.success as-is, so observers of a success
                // may receive a null payload.
                schoolYearResult.postValue(Result2.success(t))
            }

            override fun onError(e: Throwable) {
                schoolYearResult.postValue(Result2.failure(e))
            }

            override fun onCompleted() {}
        }))
    }
}
