/*
 * Loads units, grades, subjects and pen teachers from UnitService and sends pen binding requests,
 * exposing each outcome as a Result2 on a dedicated MutableLiveData. Every method builds a new
 * UnitService, subscribes with an anonymous Subscriber that posts success from onNext and failure
 * from onError, and registers the subscription through addSubscription from BaseViewModel.
 * postValue lets results be delivered from whatever thread the Observable emits on. onCompleted
 * does nothing, so observers see only emitted values or errors, and each LiveData keeps its last
 * posted result until the next call.
 */
package com.orange.note.home.viewmodel

import androidx.lifecycle.MutableLiveData
import com.orange.note.common.action.PenManager
import com.orange.note.common.arch.BaseViewModel
import com.orange.note.common.arch.Result2
import com.orange.note.home.api2.UnitService
import com.orange.note.home.http.model.GradeModel
import com.orange.note.home.http.model.PenTeacherModel
import com.orange.note.home.http.model.TotalSubjectModel
import com.orange.note.home.http.model.UnitModel
import com.orange.note.pen.BasePenDriver
import rx.Subscriber

class HomeViewModel : BaseViewModel() {

    var units = MutableLiveData<Result2<ArrayList<UnitModel>>>()
    var grades = MutableLiveData<Result2<ArrayList<GradeModel>>>()
    var totalSubject = MutableLiveData<Result2<TotalSubjectModel>>()
    var penTeachers = MutableLiveData<Result2<ArrayList<PenTeacherModel>>>()

    var bindResult = MutableLiveData<Result2<Any>>()
    var submitResult = MutableLiveData<Result2<Any>>()

    /**
     * The nullable ids and MAC are forwarded unchanged to UnitService; the pen type sent comes
     * from the pen currently held by PenManager, not from an argument.
     */
    fun submit(teacherId: Int?, unitId: Int?, penMac: String?) {

        // Maps the current pen's type to its numeric code; any result other than TQL, BBB or AF
        // falls back to 0.
        val penType = when (BasePenDriver.typeOf(PenManager.getInstance().currentPen)) {
            BasePenDriver.PenType.TQL -> BasePenDriver.PenType.TQL.code
            BasePenDriver.PenType.BBB -> BasePenDriver.PenType.BBB.code
            BasePenDriver.PenType.AF -> BasePenDriver.PenType.AF.code
            else -> 0
        }

        // PenApi.bindPen takes the unit first, then the teacher.
        addSubscription(UnitService()
                .bindPenTeacher(unitId, teacherId, penMac, penType)
                .subscribe(object : Subscriber<Any>() {

                    override fun onNext(data: Any?) {
                        submitResult.postValue(Result2.success(data))
                    }

                    override fun onError(e: Throwable) {
                        submitResult.postValue(Result2.failure(e))
                    }

                    override fun onCompleted() {}
                }))
    }

    /**
     * key and classId may be null and are forwarded as they are; each call posts only the returned
     * page to penTeachers, replacing the previous value, so an observer that combines pages must
     * keep the earlier ones itself.
     */
    fun loadPenTeachers(unitId: Int, key: String?, classId: String?, pageNo: Int) {
        addSubscription(UnitService()
                .getPenTeachers(unitId, key, classId, pageNo)
                .subscribe(object : Subscriber<ArrayList<PenTeacherModel>?>() {

                    // data may be null, and that null is passed straight into Result2.success.
                    override fun onNext(data: ArrayList<PenTeacherModel>?) {
                        penTeachers.postValue(Result2.success(data))
                    }

                    override fun onError(e: Throwable) {
                        penTeachers.postValue(Result2.failure(e))
                    }

                    override fun onCompleted() {}
                }))
    }

    fun loadUnits() {
        addSubscription(UnitService()
                .getUnits()
                .subscribe(object : Subscriber<ArrayList<UnitModel>>() {
                    override fun onNext(data: ArrayList<UnitModel>?) {
                        units.postValue(Result2.success(data))
                    }

                    override fun onError(e: Throwable) {
                        units.postValue(Result2.failure(e))
                    }

                    override fun onCompleted() {}
                }))
    }


    /**
     * Posts its outcome to bindResult, separate from submitResult, so a screen can observe this
     * request independently of submit.
     */
    fun bindPen(penMac: String, penType: Int) {
        addSubscription(UnitService()
                .unbindPen(penMac, penType)
                .subscribe(object : Subscriber<Any>() {

                    override fun onNext(data: Any?) {
                        bindResult.postValue(Result2.success(data))
                    }

                    override fun onError(e: Throwable) {
                        bindResult.postValue(Result2.failure(e))
                    }

                    override fun onCompleted() {}
                }))
    }

    fun loadGrades(unitId: Int) {
        addSubscription(UnitService()
                .getGrades(unitId)
                .subscribe(object : Subscriber<ArrayList<GradeModel>>() {
                    override fun onNext(data: ArrayList<GradeModel>?) {
                        grades.postValue(Result2.success(data))
                    }

                    override fun onError(e: Throwable) {
                        grades.postValue(Result2.failure(e))
                    }

                    override fun onCompleted() {}
                }))
    }

    /**
     * Posts a single TotalSubjectModel rather than a list, unlike the other loaders.
     */
    fun loadTotalSubject(unitId: Int) {
        addSubscription(UnitService()
                .getSubjects(unitId)
                .subscribe(object : Subscriber<TotalSubjectModel>() {
                    override fun onNext(data: TotalSubjectModel?) {
                        totalSubject.postValue(Result2.success(data))
                    }

                    override fun onError(e: Throwable) {
                        totalSubject.postValue(Result2.failure(e))
                    }

                    override fun onCompleted() {}
                }))
    }
}
