/*
 * Reads and saves score-level and grade-rank settings through ScoreApi observables, posting each
 * outcome into a LiveData as a Result2 success or failure. loadScoreLevel uses
 * subscribeToLiveData, while the other three methods subscribe by hand so they can shape the
 * value. Two of them pair the value with a Long supplied by the caller. Hand-made subscriptions
 * are passed to addSubscription, and their results use postValue so they may arrive off the main
 * thread.
 */
package com.orange.note.home.viewmodel

import androidx.lifecycle.MutableLiveData
import com.orange.note.common.arch.BaseViewModel
import com.orange.note.common.arch.Result2
import com.orange.note.common.arch.subscribeToLiveData
import com.orange.note.home.api2.ScoreApi
import com.orange.note.home.http.model.XueQingSettingModel
import org.json.JSONArray
import rx.Subscriber

class XueQingViewModel : BaseViewModel() {
    var settingResult = MutableLiveData<Result2<XueQingSettingModel>>()
    /**
     * The Long in the pair is the parameter passed to loadSettingWithRank, returned unchanged so
     * the observer gets back the value it sent with the request.
     */
    var settingWithRankResult = MutableLiveData<Result2<Pair<XueQingSettingModel?, Long>>>()
    var rankResult = MutableLiveData<Result2<Pair<Any?, Long>>>()
    var statusResult = MutableLiveData<Result2<Any?>>()

    fun loadSettingWithRank(schoolYearId: Int?, parameter: Long) {
        addSubscription(
            ScoreApi().getScoreSetting(schoolYearId)
                .subscribe(object : Subscriber<XueQingSettingModel?>() {
                    override fun onNext(t: XueQingSettingModel?) {
                        // postValue hands the value to the main thread; if several values are
                        // posted before it runs, observers see only the last one.
                        settingWithRankResult.postValue(
                            Result2.success(
                                Pair(
                                    t,
                                    parameter
                                )
                            )
                        )
                    }

                    override fun onError(e: Throwable) {
                        settingWithRankResult.postValue(Result2.failure(e))
                    }

                    // Nothing is posted on completion, so an observable that completes without
                    // calling onNext leaves the field unchanged.
                    override fun onCompleted() {

                    }
                })
        )
    }

    fun loadScoreLevel() {
        subscribeToLiveData(settingResult) {
            ScoreApi().getDefaultScoreSetting()
        }
    }

    /**
     * Saves the settings for one school year. The result lands in rankResult, paired with
     * parameter as in loadSettingWithRank, while an error carries no parameter.
     */
    fun submitScores(schoolYearId: Int?, score: JSONArray, gradeRank: JSONArray, parameter: Long) {
        addSubscription(ScoreApi().saveScoreSetting(schoolYearId, score, gradeRank)
            .subscribe(object : Subscriber<Any?>() {
                override fun onError(e: Throwable) {
                    rankResult.postValue(Result2.failure(e))
                }

                override fun onNext(t: Any?) {
                    rankResult.postValue(Result2.success(Pair(t, parameter)))
                }

                override fun onCompleted() {

                }
            }))
    }

    /**
     * Saves the default setting with no school year and reports plain success or failure to
     * statusResult.
     */
    fun submitGradeRank(score: JSONArray, gradeRank: JSONArray) {
        addSubscription(ScoreApi().saveDefaultScoreSetting(score, gradeRank)
            .subscribe(object : Subscriber<Any?>() {
                override fun onError(e: Throwable) {
                    statusResult.postValue(Result2.failure(e))
                }

                override fun onNext(t: Any?) {
                    statusResult.postValue(Result2.success(t))
                }

                override fun onCompleted() {

                }
            }))
    }
}
