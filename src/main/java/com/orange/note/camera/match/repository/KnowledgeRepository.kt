/*
 * Forwards knowledge-point queries to SelectKnowledgeService and unwraps each NetResponse with
 * ResponseTransformer. The payload is emitted as an untyped Any, which callers must cast or parse.
 * The three methods differ only in which request they use and whether problemId or sectionId is
 * sent.
 */
package com.orange.note.camera.match.repository

import com.orange.note.camera.api.SelectKnowledgeService
import com.orange.note.net.ServiceFactory
import com.orange.note.net.transform.ResponseTransformer
import rx.Observable

class KnowledgeRepository {

    /**
     * Uses the request without sectionId, passing every argument through unchanged.
     */
    fun queryKnowledge(problemId: String?, subjectId: String?,
                       teachBookId: String?,
                scene: String?, knowledgeId: String?,gradeId:String?,service: String): Observable<Any> {
        return ServiceFactory.create(SelectKnowledgeService::class.java)
                .queryKnowledge(problemId, subjectId, teachBookId,
                        scene, knowledgeId,gradeId, service)
                .compose(ResponseTransformer())
    }

    /**
     * Always passes null for problemId, so Retrofit leaves that field out of the form, and uses
     * the request that carries sectionId.
     */
    fun queryKnowledgeNoProblem(subjectId: String?,
                                teachBookId: String?,
                                scene: String?, knowledgeId: String?,sectionId: String?,gradeId:String?,service: String): Observable<Any> {
        return ServiceFactory.create(SelectKnowledgeService::class.java)
                .querySectionKnowledge(null, subjectId, teachBookId,
                        scene, knowledgeId,sectionId,gradeId, service)
                .compose(ResponseTransformer())
    }

    /**
     * Same section request as queryKnowledgeNoProblem, but sends the caller's problemId as well.
     */
    fun queryKnowledgeDetail(problemId: String?, subjectId: String?,
                       teachBookId: String?,
                       scene: String?, knowledgeId: String?,sectionId:String?,gradeId:String?,service: String): Observable<Any> {
        return ServiceFactory.create(SelectKnowledgeService::class.java)
                .querySectionKnowledge(problemId, subjectId, teachBookId,
                        scene, knowledgeId,sectionId,gradeId, service)
                .compose(ResponseTransformer())
    }

}
