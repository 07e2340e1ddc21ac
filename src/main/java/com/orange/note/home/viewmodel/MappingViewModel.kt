/*
 * Wraps LayingCodeRepository calls for workbook laying codes: binding a workbook to a copy,
 * reading bind info, mapping content, class lists and code details, setting status and submitting
 * edits. Each public method hands a repository Observable to subscribeToLiveData together with the
 * LiveData field meant for that request. Only syncWorkbook chains two requests, so its single
 * syncState result covers both of them.
 */
package com.orange.note.home.viewmodel

import androidx.lifecycle.MutableLiveData
import com.alibaba.fastjson.JSONObject
import com.orange.note.common.arch.BaseViewModel
import com.orange.note.common.arch.Result2
import com.orange.note.common.arch.subscribeToLiveData
import com.orange.note.home.api2.LayingCodeRepository
import com.orange.note.home.http.model.ClassInfoModel
import com.orange.note.home.http.model.MappingContentModel

/**
 * Each request builds its own LayingCodeRepository instance and reports to its own LiveData,
 * so results of different calls never land on the same field.
 */
class MappingViewModel : BaseViewModel() {
    val mappingContent = MutableLiveData<Result2<MappingContentModel>>()
    val saveResult = MutableLiveData<Result2<Unit>>()
    val bindState = MutableLiveData<Result2<Unit>>()
    val copyResult = MutableLiveData<Result2<JSONObject>>()
    val classInfoList = MutableLiveData<Result2<List<ClassInfoModel>>>()
    val updateState = MutableLiveData<Result2<Unit>>()
    val paramResult = MutableLiveData<Result2<JSONObject>>()
    val syncState = MutableLiveData<Result2<Unit>>()

    fun bindWorkbook(workbookId: Int?, copyId: Int?) {
        subscribeToLiveData(bindState) {
            LayingCodeRepository().bindLayingCode(workbookId, copyId)
        }
    }

    fun fetchCopyInfo(workbookId: Int?, copyId: Int?) {
        subscribeToLiveData(copyResult) {
            LayingCodeRepository().getLayingCodeBindInfo(workbookId, copyId)
        }
    }

    fun fetchMapping(workbookNo: String?) {
        subscribeToLiveData(mappingContent) {
            LayingCodeRepository().getMappingContent(workbookNo)
        }
    }

    fun fetchClassInfo(classId: Int?) {
        subscribeToLiveData(classInfoList) {
            LayingCodeRepository().getClassInfoList(classId)
        }
    }

    /**
     * The map goes to the repository unchanged and the detail comes back as an untyped fastjson
     * JSONObject, so callers read its fields by key.
     */
    fun fetchParams(params: Map<String, String>) {
        subscribeToLiveData(paramResult) {
            LayingCodeRepository().getLayingCodeDetail(params)
        }
    }

    // Sets the status first, then binds the workbook to the copy.
    fun syncWorkbook(workbookId: Int?, copyId: Int?, status: Int, flag: Boolean) {
        subscribeToLiveData(syncState) {
            // flatMap starts the bind only after the status Observable emits, so if the status
            // call fails the bind never runs and that error is what reaches syncState.
            LayingCodeRepository().setLayingCodeStatus(workbookId, status, flag)
                .flatMap { statusResult -> bindAfterCopy(workbookId, copyId, statusResult) }
        }
    }

    fun saveWorkbook(workbookId: Int?, copyId: Int?, flag: Boolean) {
        subscribeToLiveData(saveResult) {
            LayingCodeRepository().setLayingCodeStatus(workbookId, copyId, flag)
        }
    }

    /**
     * Submits the map unchanged; updateState carries only success or failure, since the result
     * type is Unit.
     */
    fun updateParams(params: Map<String, String>) {
        subscribeToLiveData(updateState) {
            LayingCodeRepository().submitLayingCode(params)
        }
    }

    /**
     * statusResult is ignored. The bind always uses the workbookId and copyId passed to syncWorkbook, never
     * anything from the status call.
     */
    private fun bindAfterCopy(workbookId: Int?, copyId: Int?, statusResult: Unit) = LayingCodeRepository().bindLayingCode(workbookId, copyId)
}
