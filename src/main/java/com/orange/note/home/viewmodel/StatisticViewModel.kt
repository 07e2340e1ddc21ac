/*
 * Fetches study-report statistics for courseware and workbooks from StudyReportRepository and
 * posts each response or error as a Result2 into LiveData. Each query builds a new repository,
 * subscribes, and registers the subscription with addSubscription, and postValue lets callbacks
 * arrive on any thread. The courseware pairing is crossed: queryCoursewareStat fills
 * coursewareStatResultAlt and queryCoursewareStatAlt fills coursewareStatResult. Both workbook
 * queries share workBookStatResult.
 */
package com.orange.note.home.viewmodel

import androidx.lifecycle.MutableLiveData
import com.orange.note.common.arch.BaseViewModel
import com.orange.note.common.arch.Result2
import com.orange.note.home.api2.StudyReportRepository
import com.orange.note.home.http.model.CoursewareStatisticQueryModel
import com.orange.note.home.http.model.ExamStatisticQueryModel
import com.orange.note.home.http.model.WorkBookStatisticQueryModel
import rx.Subscriber

class StatisticViewModel : BaseViewModel() {

    val examStatResult = MutableLiveData<Result2<ExamStatisticQueryModel>>()
    /**
     * Receives from both queryWorkBookStat and queryWorkBookStatAlt, so an observer sees whichever
     * response posts last and cannot tell which query produced it.
     */
    val workBookStatResult = MutableLiveData<Result2<WorkBookStatisticQueryModel>>()
    /**
     * Filled by queryCoursewareStatAlt, not by queryCoursewareStat.
     */
    val coursewareStatResult = MutableLiveData<Result2<CoursewareStatisticQueryModel>>()
    /**
     * Filled by queryCoursewareStat.
     */
    val coursewareStatResultAlt = MutableLiveData<Result2<CoursewareStatisticQueryModel>>()

    /**
     * Queries by class hour, class and student. The result goes to coursewareStatResultAlt, and an
     * error is posted there as a failure instead of being thrown.
     */
    fun queryCoursewareStat(classHour: String?, classId: String?, studentId: String?) {
        addSubscription(
                StudyReportRepository()
                        .getCoursewareStatistic(classHour, classId, studentId)
                        .subscribe(object : Subscriber<CoursewareStatisticQueryModel>() {

                            override fun onCompleted() {
                            }

                            override fun onNext(statistic: CoursewareStatisticQueryModel) {
                                coursewareStatResultAlt.postValue(Result2.success(statistic))
                            }

                            override fun onError(ex: Throwable) {
                                coursewareStatResultAlt.postValue(Result2.failure(ex))
                            }
                        }))
    }

    /**
     * Adds coursewareId to the same filters and calls getCoursewareStatisticByStudent; its result
     * lands in coursewareStatResult.
     */
    fun queryCoursewareStatAlt(classHour: String?, classId: String?, coursewareId: String?, studentId: String?) {
        addSubscription(
                StudyReportRepository()
                        .getCoursewareStatisticByStudent(classHour, classId, coursewareId, studentId)
                        .subscribe(object : Subscriber<CoursewareStatisticQueryModel>() {

                            override fun onCompleted() {
                            }

                            override fun onNext(statistic: CoursewareStatisticQueryModel) {
                                coursewareStatResult.postValue(Result2.success(statistic))
                            }

                            override fun onError(ex: Throwable) {
                                coursewareStatResult.postValue(Result2.failure(ex))
                            }
                        }))
    }

    /**
     * Passes homeworkId along with class hour, class and student, and posts to the shared
     * workBookStatResult.
     */
    fun queryWorkBookStat(classHour: String?, classId: String?, studentId: String?, homeworkId: String?) {
        addSubscription(
                StudyReportRepository()
                        .getWorkBookStatistic(classHour, classId, studentId, homeworkId)
                        .subscribe(object : Subscriber<WorkBookStatisticQueryModel>() {

                            override fun onCompleted() {
                            }

                            override fun onNext(statistic: WorkBookStatisticQueryModel) {
                                workBookStatResult.postValue(Result2.success(statistic))
                            }

                            override fun onError(ex: Throwable) {
                                workBookStatResult.postValue(Result2.failure(ex))
                            }
                        }))
    }

    /**
     * Calls the summary endpoint with arguments in the order classId, homeId, classHour, which
     * differs from the classHour-first order of the other queries. It posts to the shared
     * workBookStatResult.
     */
    fun queryWorkBookStatAlt(classId: String?, homeId: String?, classHour: String?) {
        addSubscription(
                StudyReportRepository()
                        .getWorkBookStatisticSummary(classId, homeId, classHour)
                        .subscribe(object : Subscriber<WorkBookStatisticQueryModel>() {

                            override fun onCompleted() {
                            }

                            override fun onNext(statistic: WorkBookStatisticQueryModel) {
                                workBookStatResult.postValue(Result2.success(statistic))
                            }

                            override fun onError(ex: Throwable) {
                                workBookStatResult.postValue(Result2.failure(ex))
                            }
                        }))
    }

}
