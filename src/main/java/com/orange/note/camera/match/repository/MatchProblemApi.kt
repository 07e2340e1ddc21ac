/*
 * Runs three image-based lookups against the problem OCR service: duplicate problems, statistics
 * and OCR problem data. Each method takes the same image string and service name and builds a
 * fresh service proxy per call. Each returns an Observable unwrapped by ResponseTransformer. The
 * methods share no state, so they can be called in any order.
 */
package com.orange.note.camera.match.repository

import com.orange.note.camera.api.ProblemOcrApi
import com.orange.note.camera.http.model.DuplicateProblemModel
import com.orange.note.camera.http.model.OCRProblemModel
import com.orange.note.camera.http.model.StatisticsModel
import com.orange.note.net.ServiceFactory
import com.orange.note.net.transform.ResponseTransformer
import rx.Observable

class MatchProblemApi {
    fun matchDuplicate(image: String?, service: String): Observable<DuplicateProblemModel> =
        ServiceFactory.create(ProblemOcrApi::class.java).getDuplicateProblem(image, service).compose(ResponseTransformer())

    fun matchStatistics(image: String?, service: String): Observable<StatisticsModel> =
        ServiceFactory.create(ProblemOcrApi::class.java).getStatistics(image, service).compose(ResponseTransformer())

    fun matchOcrProblem(image: String?, service: String): Observable<OCRProblemModel> =
        ServiceFactory.create(ProblemOcrApi::class.java).getOcrProblem(image, service).compose(ResponseTransformer())
}
