/*
 * Loads the subjects for a subject picker and adds new ones. loadSubjects fetches all subjects,
 * marks as checked the one whose subjectEnglishName equals the given name, appends an extra add
 * entry and posts the list. addSubject sends one subject and posts the returned model on
 * addResult. Both methods report errors as Result2 failures through postValue.
 */
package com.orange.note.camera.viewmodel

import androidx.lifecycle.MutableLiveData
import com.orange.note.camera.http.model.SelectCourseModel
import com.orange.note.camera.match.repository.CourseRepository
import com.orange.note.camera.match.repository.SelectCourseRepository
import com.orange.note.common.arch.BaseViewModel
import com.orange.note.common.arch.Result2
import rx.Subscriber
import rx.schedulers.Schedulers

class SubjectSelectViewModel : BaseViewModel() {

    var addResult: MutableLiveData<Result2<SelectCourseModel>> = MutableLiveData()
    private val courseLiveData: MutableLiveData<Result2<MutableList<SelectCourseModel>>> = MutableLiveData()

    fun loadSubjects(englishName: String?) {
        // observeOn(io) runs the marking off the response thread; postValue hands the list to
        // observers on the main thread.
        addSubscription(SelectCourseRepository().loadCourses("com.orange.note.query.all.subject").observeOn(
            Schedulers.io()).map {
            appendAddOption(this, englishName, it.toMutableList())
        }.subscribe(object : Subscriber<MutableList<SelectCourseModel>>() {
            override fun onNext(list: MutableList<SelectCourseModel>?) {
                getCourseList().postValue(Result2.success(list!!))
            }

            override fun onError(throwable: Throwable?) {
                getCourseList().postValue(Result2.failure(throwable!!))
            }

            override fun onCompleted() {}
        }))
    }

    fun getCourseList(): MutableLiveData<Result2<MutableList<SelectCourseModel>>> {
        return courseLiveData
    }

    fun addSubject(subject: String?) {
        addSubscription(CourseRepository().getSelectCourse(subject, "com.orange.note.add.subject").subscribe(object : Subscriber<SelectCourseModel>() {

            override fun onNext(model: SelectCourseModel?) {
                addResult.postValue(Result2.success(model!!))
            }

            override fun onError(throwable: Throwable?) {
                addResult.postValue(Result2.failure(throwable!!))
            }

            override fun onCompleted() {}
        }))
    }

    companion object {
        private fun appendAddOption(vm: SubjectSelectViewModel, englishName: String?, list: MutableList<SelectCourseModel>): MutableList<SelectCourseModel> {
            // Only the first match is marked. A null englishName matches a subject whose
            // subjectEnglishName is null.
            val selectedIndex = list.indexOfFirst { it.subjectEnglishName == englishName }
            if (selectedIndex != -1) {
                list[selectedIndex].isChecked = true
            }
            val addOption = SelectCourseModel(null, "添加", false, true)
            // The add entry goes on a copy, so it is always last. The checked flag was set on the
            // shared model object itself.
            return list.toMutableList().apply {
                add(addOption)
            }
        }
    }

}
