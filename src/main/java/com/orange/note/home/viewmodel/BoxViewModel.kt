package com.orange.note.home.viewmodel

import androidx.lifecycle.MutableLiveData
import com.orange.note.common.arch.BaseViewModel
import com.orange.note.common.arch.Result2
import com.orange.note.common.arch.subscribeToLiveData
import com.orange.note.home.api2.PencilCaseRepository
import com.orange.note.home.http.model.BoxBindInfoModel
import com.orange.note.home.http.model.BoxClassesModel
import com.orange.note.home.http.model.BoxStudentOrTeacherModel

class BoxViewModel : BaseViewModel() {

    // LiveData for current bind info of a pencil case.
    val bindInfo = MutableLiveData<Result2<BoxBindInfoModel>>()

    // LiveData for pencil case unbind operation result.
    val unbindResult = MutableLiveData<Result2<Any>>()

    // LiveData for edit (bind or update) operation result.
    val editResult = MutableLiveData<Result2<Any>>()

    // LiveData for the available classes.
    val classes = MutableLiveData<Result2<List<BoxClassesModel>>>()

    // LiveData for students list where a flag indicates whether to show a dialog.
    val studentsWithDialog = MutableLiveData<Result2<Pair<List<BoxStudentOrTeacherModel>, Boolean>>>()

    // LiveData for the students or teachers list.
    val students = MutableLiveData<Result2<List<BoxStudentOrTeacherModel>>>()

    // Updates bind info.
    fun updateInfo(deviceId: String?, userId: Int, orgId: Int, roleId: Int) {
        // Only editResult is posted here, and bindInfo is left as it was. Call queryBindInfo to
        // read the new binding.
        subscribeToLiveData(editResult) {
            PencilCaseRepository().bindPencilCase(deviceId, userId, orgId, roleId)
        }
    }

    // Queries bind info.
    fun queryBindInfo(deviceId: String?) {
        // deviceId may be null and is passed to the task as it is, as in every method of this
        // class.
        subscribeToLiveData(bindInfo) {
            PencilCaseRepository().getBoxBindInfo(deviceId)
        }
    }

    // Queries class options.
    fun queryClasses(deviceId: String?) {
        subscribeToLiveData(classes) {
            PencilCaseRepository().getBoxClasses(deviceId)
        }
    }

    // Queries students list and exposes it with a dialog flag.
    fun queryStudentsWithDialog(deviceId: String?, dialogStatus: Boolean = false) {
        subscribeToLiveData(studentsWithDialog) {
            // dialogStatus is passed through unchanged beside the response and defaults to false.
            // An observer can then tell whether this call asked for the dialog.
            PencilCaseRepository().getBoxStudents(deviceId).map { res ->
                Pair(res, dialogStatus)
            }
        }
    }

    // Queries the students or teachers list.
    fun queryStudents(deviceId: String?) {
        subscribeToLiveData(students) {
            // This fills students from getBoxTeachers, a different request from the one behind
            // studentsWithDialog. The two lists can therefore differ.
            PencilCaseRepository().getBoxTeachers(deviceId)
        }
    }

    // Unbinds the pencil case.
    fun unbindStudent(deviceId: String?) {
        // Only the device id is sent, and no user id is needed to unbind.
        subscribeToLiveData(unbindResult) {
            PencilCaseRepository().unbindPencilCase(deviceId)
        }
    }
}
