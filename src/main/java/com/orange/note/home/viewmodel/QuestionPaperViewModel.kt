/*
 * Loads the paper structure for a list of question ids and an optional exam id through
 * PaperStructureRepository, feeding it into paperStructureResult by way of subscribeToLiveData.
 * Each call builds a fresh repository and passes both arguments on unchanged.
 */
package com.orange.note.home.viewmodel

import androidx.lifecycle.MutableLiveData
import com.orange.note.common.arch.BaseViewModel
import com.orange.note.common.arch.Result2
import com.orange.note.common.arch.subscribeToLiveData
import com.orange.note.home.api2.PaperStructureRepository
import com.orange.note.home.http.model.PaperStructureModel

class QuestionPaperViewModel : BaseViewModel() {
    val paperStructureResult = MutableLiveData<Result2<PaperStructureModel>>()

    fun loadPaperStructure(questionIdList: List<Int>, examId: String?) {
        subscribeToLiveData(paperStructureResult) {
            PaperStructureRepository().getPaperStructure(questionIdList, examId)
        }
    }
}
