/*
 * Wraps two ProblemAiApi requests that take the same five optional filters, and unwraps each
 * NetResponse through ResponseTransformer. One emits a list of screen options and the other a
 * single AiKnowledgeModel. A new service proxy is created on each call, and no state is kept
 * between calls.
 */
package com.orange.note.camera.match.repository

import com.orange.note.camera.api.ProblemAiApi
import com.orange.note.camera.http.model.AiKnowledgeModel
import com.orange.note.layout.model.ScreenOptionModel
import com.orange.note.net.ServiceFactory
import com.orange.note.net.transform.ResponseTransformer
import rx.Observable

/**
 * AI 知识点仓储。
 */
class AiKnowledgeRepository {

    /**
     * All five filters are passed through unchanged and may be null. The request is sent only when
     * the returned Observable is subscribed.
     */
    fun queryAiKnowledgeOptions(
            problemId: String?,
            subjectId: String?,
            teachBookId: String?,
            scene: String?,
            knowledgeId: String?
    ): Observable<List<ScreenOptionModel>> {
        return ServiceFactory.create(ProblemAiApi::class.java)
                .getAiKnowledgeOptions(problemId, subjectId, teachBookId, scene, knowledgeId)
                .compose(ResponseTransformer())
    }

    /**
     * Same filters as queryAiKnowledgeOptions, but emits one AiKnowledgeModel from getAiKnowledge.
     */
    fun queryAiKnowledge(
            problemId: String?,
            subjectId: String?,
            teachBookId: String?,
            scene: String?,
            knowledgeId: String?
    ): Observable<AiKnowledgeModel> {
        return ServiceFactory.create(ProblemAiApi::class.java)
                .getAiKnowledge(problemId, subjectId, teachBookId, scene, knowledgeId)
                .compose(ResponseTransformer())
    }
}
