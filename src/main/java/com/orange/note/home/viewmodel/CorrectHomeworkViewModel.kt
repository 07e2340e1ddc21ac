/*
 * Loads a homework correction and submits a score for it through HomeworkCorrectService. Each
 * stream's item or error becomes a Result2 posted to its own LiveData: loadCorrectHomework feeds
 * correctHomeworkLiveData, and submitResult feeds resultLiveData.
 */
package com.orange.note.home.viewmodel

import androidx.lifecycle.MutableLiveData
import com.orange.note.common.arch.BaseViewModel
import com.orange.note.common.arch.Result2
import com.orange.note.home.api2.HomeworkCorrectService
import com.orange.note.home.http.model.CorrectHomeworkModel
import rx.Subscriber

class CorrectHomeworkViewModel : BaseViewModel() {
    var correctHomeworkLiveData = MutableLiveData<Result2<CorrectHomeworkModel>>()
    var resultLiveData = MutableLiveData<Result2<Any>>()

    /**
     * The id and score are passed through as given, nulls included. A completion with no item
     * posts nothing, so observers of resultLiveData hear only about onNext or onError.
     */
    fun submitResult(id: Int?, score: Int?) {
        addSubscription(HomeworkCorrectService().submitHomeworkScore(id, score).subscribe(object : Subscriber<Any>() {
            override fun onError(e: Throwable) {
                resultLiveData.postValue(Result2.failure(e))
            }

            override fun onNext(data: Any?) {
                resultLiveData.postValue(Result2.success(data))
            }

            override fun onCompleted() {
            }
        }))

    }

    /**
     * A new service instance is created on each call, so concurrent loads each post to
     * correctHomeworkLiveData in arrival order.
     */
    fun loadCorrectHomework(homeworkId: Int?) {
        addSubscription(HomeworkCorrectService().getCorrectHomework(homeworkId).subscribe(object : Subscriber<CorrectHomeworkModel>() {
            override fun onNext(data: CorrectHomeworkModel?) {
                correctHomeworkLiveData.postValue(Result2.success(data))
            }

            override fun onError(e: Throwable) {
                correctHomeworkLiveData.postValue(Result2.failure(e))
            }

            override fun onCompleted() {
            }
        }))
    }
}
