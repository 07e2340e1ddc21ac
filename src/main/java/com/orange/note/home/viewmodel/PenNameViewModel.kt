package com.orange.note.home.viewmodel

import androidx.lifecycle.MutableLiveData
import com.orange.note.common.arch.BaseViewModel
import com.orange.note.common.arch.Result2
import com.orange.note.home.http.model.PenNameModel
import com.orange.note.home.api2.HomeApi
import com.orange.note.pen.BasePenDriver.PenType
import rx.Observable
import rx.Subscriber

class PenNameViewModel : BaseViewModel() {

    // LiveData to hold and observe the list of pen names presented to the UI.
    var penNames = MutableLiveData<Result2<List<PenNameModel>>>()

    // Loads pen names for the BBB and AF pen types and updates the LiveData with the result.
    fun loadPenNames() {
        // Two requests, one per pen type, are combined. The merged list always holds the BBB
        // entries before the AF entries.
        addSubscription(
            Observable.zip(
                // First source: pen names for BBB pen type
                HomeApi().getPenNames(PenType.BBB.code),
                // Second source: pen names for AF pen type
                HomeApi().getPenNames(PenType.AF.code)
            ) { a, b ->
                // Merge the two lists into a single list for the UI
                mergeLists(a, b)
            }
                .subscribe(object : Subscriber<List<PenNameModel>>() {
                    // t may be null, and it is still posted as a success.
                    override fun onNext(t: List<PenNameModel>?) {
                        // Post success with the merged list of pen names
                        penNames.postValue(Result2.success(t))
                    }

                    override fun onError(t: Throwable) {
                        // Post failure with the throwable that occurred
                        penNames.postValue(Result2.failure(t))
                    }

                    override fun onCompleted() {
                        // No-op on completion; LiveData already posted above
                    }

                })
        )
    }

    // Utility method to merge two potentially null/empty lists into one list.
    private fun mergeLists(
        listA: List<PenNameModel>?, listB: List<PenNameModel>?
    ): List<PenNameModel> {
        // A fresh list is built, so neither input is changed. Order is kept and duplicates are not
        // removed. If both inputs are null or empty, the result is an empty list, not null.
        val resultList = ArrayList<PenNameModel>()
        // Add items from the first list if it is not null/empty
        if (!listA.isNullOrEmpty()) {
            resultList.addAll(listA)
        }
        // Add items from the second list if it is not null/empty
        if (!listB.isNullOrEmpty()) {
            resultList.addAll(listB)
        }
        return resultList
    }
}
