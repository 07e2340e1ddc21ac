/*
 * Loads AI knowledge data for one question through AiKnowledgeRepository and exposes the results
 * as two LiveData values, one for screen options and one for the knowledge model. Each load hands
 * a repository query to subscribeToLiveData along with the LiveData that should receive its
 * Result2.
 */
package com.orange.note.camera.viewmodel

import androidx.lifecycle.MutableLiveData
import com.orange.note.camera.http.model.AiKnowledgeModel
import com.orange.note.camera.match.repository.AiKnowledgeRepository
import com.orange.note.common.arch.BaseViewModel
import com.orange.note.common.arch.Result2
import com.orange.note.common.arch.subscribeToLiveData
import com.orange.note.layout.model.ScreenOptionModel

class AiKnowledgeViewModel : BaseViewModel() {

    val aiKnowledgeLiveData = MutableLiveData<Result2<AiKnowledgeModel>>()
    val screenOptionsLiveData = MutableLiveData<Result2<List<ScreenOptionModel>>>()

    /**
     * Builds a new AiKnowledgeRepository on each call and passes all five arguments through
     * unchanged, so null URLs or a null subject reach the repository as they are.
     */
    fun loadScreenOptions(subject: String?, questionUrl: String?,
                          answerUrl: String?, paddedQuestionUrl: String?, paddedAnswerUrl: String?) {
        subscribeToLiveData(screenOptionsLiveData) {
            val repository = AiKnowledgeRepository()
            repository.queryAiKnowledgeOptions(subject, questionUrl, answerUrl, paddedQuestionUrl, paddedAnswerUrl)
        }
    }

    /**
     * Uses the same argument list as loadScreenOptions, but its result goes to aiKnowledgeLiveData
     * instead.
     */
    fun loadAiKnowledge(subject: String?, questionUrl: String?,
                        answerUrl: String?, paddedQuestionUrl: String?, paddedAnswerUrl: String?) {
        subscribeToLiveData(aiKnowledgeLiveData) {
            val repository = AiKnowledgeRepository()
            repository.queryAiKnowledge(subject, questionUrl, answerUrl, paddedQuestionUrl, paddedAnswerUrl)
        }
    }

}
