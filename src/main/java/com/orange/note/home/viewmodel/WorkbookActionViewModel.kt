package com.orange.note.home.viewmodel

import androidx.lifecycle.MutableLiveData
import com.alibaba.fastjson.JSONObject
import com.orange.note.common.arch.BaseViewModel
import com.orange.note.common.arch.Result2
import com.orange.note.common.arch.subscribeToLiveData
import com.orange.note.home.api2.LayingCodeRepository
import com.orange.note.home.http.model.ClassInfoModel
import com.orange.note.home.http.model.StudentWorkbookBindModel
import rx.Observable

/**
 * 作业本绑定管理: the students of a workbook copy's class, each marked bound when the copy is
 * theirs; binding a student to a copy number and unbinding the searched copy from its student.
 */
class WorkbookActionViewModel : BaseViewModel() {
    /** The outcome of the last bind or unbind. */
    val bindResult = MutableLiveData<Result2<Unit>>()

    /** The copy number of the last search. */
    var workbookNo: String? = null
        private set

    fun queryBinds(workbookNo: String): Observable<List<StudentWorkbookBindModel>> {
        this.workbookNo = workbookNo
        val copyId = workbookNo.toIntOrNull()
        val repository = LayingCodeRepository()
        return Observable.zip(
            repository.getClassInfoList(copyId),
            repository.getLayingCodeDetail(mapOf("workbookCopyId" to workbookNo))
        ) { classes: List<ClassInfoModel>?, copy: JSONObject? ->
            val boundTo = copy?.getInteger("unitClassStudentId")
            classes.orEmpty().flatMap { clazz ->
                clazz.studentInfoList.orEmpty().map { student ->
                    StudentWorkbookBindModel().apply {
                        no = workbookNo
                        className = clazz.className
                        studentId = student.unitClassStudentId
                        studentName = student.studentName
                        bindState = if (boundTo != null && boundTo == student.unitClassStudentId) 1 else 0
                        workbookName = copy?.getString("workbookName")
                    }
                }
            }
        }
    }

    /** Binds the student (its unitClassStudentId) to the copy with the given number. */
    fun onWorkbookSelected(workbookId: Int?, workbookNo: String) {
        subscribeToLiveData(bindResult) {
            LayingCodeRepository().bindLayingCode(workbookId, workbookNo.toIntOrNull())
        }
    }

    /** Unbinds the searched copy from the student (its unitClassStudentId). */
    fun onItemRemoved(itemId: Int?) {
        subscribeToLiveData(bindResult) {
            LayingCodeRepository().setLayingCodeStatus(itemId, workbookNo?.toIntOrNull(), false)
        }
    }

    fun clearHistory() {
        workbookNo = null
    }
}
