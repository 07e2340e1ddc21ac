package com.orange.note.camera.viewmodel

import androidx.lifecycle.MutableLiveData
import com.orange.note.camera.http.model.SelectCourseModel
import com.orange.note.camera.match.repository.CourseRepository
import com.orange.note.camera.match.repository.SelectCourseRepository
import com.orange.note.common.arch.BaseViewModel
import com.orange.note.common.arch.Result2
import q.n_2
import q.x.c_2

class SubjectSelectViewModel : BaseViewModel() {

    var addResult: MutableLiveData<Result2<SelectCourseModel>> = MutableLiveData()
    private val courseLiveData: MutableLiveData<Result2<MutableList<SelectCourseModel>>> = MutableLiveData()

    fun loadSubjects(englishName: String?) {
        addSubscription(SelectCourseRepository().loadCourses("com.orange.note.query.all.subject").M3(
            c_2.e()).g3 {
            appendAddOption(this, englishName, it)
        }.v5(object : n_2<MutableList<SelectCourseModel>>() {
            override fun onNext(list: MutableList<SelectCourseModel>?) {
                getCourseList().postValue(Result2.success(list!!))
            }

            override fun onError(throwable: Throwable?) {
                getCourseList().postValue(Result2.failure(throwable!!))
            }

            override fun b() {}
        }))
    }

    fun getCourseList(): MutableLiveData<Result2<MutableList<SelectCourseModel>>> {
        return courseLiveData
    }

    fun addSubject(subject: String?) {
        addSubscription(CourseRepository().getSelectCourse(subject, "com.orange.note.add.subject").v5(object : n_2<SelectCourseModel>() {

            override fun onNext(list: SelectCourseModel?) {
                addResult.postValue(Result2.success(list!!))
            }

            override fun onError(throwable: Throwable?) {
                addResult.postValue(Result2.failure(throwable!!))
            }

            override fun b() {}
        }))
    }

    companion object {
        /**
         * Checks only the first course whose subjectEnglishName equals englishName. A null
         * englishName matches a course whose name is null. The checked flag is set on the shared
         * object, but the returned list is a copy with the "添加" entry always last.
         */
        private fun appendAddOption(vm: SubjectSelectViewModel, englishName: String?, list: MutableList<SelectCourseModel>): MutableList<SelectCourseModel> {
            val selectedIndex = list.indexOfFirst { it.subjectEnglishName == englishName }
            if (selectedIndex != -1) {
                list[selectedIndex].checked = true
            }
            // The add entry has no English name, so it is never the one checked above.
            val addOption = SelectCourseModel(null, "添加", false, true)
            return list.toMutableList().apply {
                add(addOption)
            }
        }
    }

}
