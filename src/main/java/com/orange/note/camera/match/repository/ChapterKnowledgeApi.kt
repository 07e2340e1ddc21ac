/*
 * Fetches candidate chapter knowledge for a grade, subject, type and chapter code from the
 * knowledge service, returning the body unwrapped by ResponseTransformer as an Rx Observable.
 */
package com.orange.note.camera.match.repository

import com.orange.note.camera.api.KnowledgeApi
import com.orange.note.camera.http.model.ChapterKnowledgeModel
import com.orange.note.net.ServiceFactory
import com.orange.note.net.transform.ResponseTransformer
import rx.Observable

class ChapterKnowledgeApi {

    fun selectChapterKnowledge(grade: String?, subject: String?, type: String?, chapterCode: String?): Observable<ChapterKnowledgeModel> =
        ServiceFactory.create(KnowledgeApi::class.java).getCandidateKnowledge(grade, subject, type, chapterCode).compose(ResponseTransformer())

}
