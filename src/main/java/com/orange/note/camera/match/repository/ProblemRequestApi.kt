/*
 * Provides suspending wrappers over the problem service. Each method creates a service proxy and
 * returns that call's result as is, with no response transformer. postJsonBody is the only method
 * that builds a request body itself.
 */
package com.orange.note.camera.match.repository

import com.orange.note.camera.api.ProblemApi
import com.orange.note.net.ServiceFactory
import com.orange.note.net.response.NetResponse
import okhttp3.MediaType
import okhttp3.RequestBody

class ProblemRequestApi {

    /**
     * Calls deleteProblem for the given id with a fixed second argument of 2.
     */
    suspend fun requestProblemList(problemId: String) =
        ServiceFactory.create(ProblemApi::class.java).deleteProblem(problemId, 2)

    suspend fun postJsonBody(json: String): NetResponse<Any>? {
        val api = ServiceFactory.create(ProblemApi::class.java)
        // The string is not checked here; it is sent unchanged under the UTF-8 JSON media type.
        val body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json)
        return api.updateProblem(body)
    }

    suspend fun fetchProblemDetail(problemId: String) =
        ServiceFactory.create(ProblemApi::class.java).getProblemDetail(problemId)

    suspend fun fetchArrayMap(map: Map<String, String>) =
        ServiceFactory.create(ProblemApi::class.java).getProblemTags(map)

    /**
     * The map goes straight to saveProblemTag, so the caller supplies every key and value.
     */
    suspend fun fetchObjectMap(map: Map<String, String>) =
        ServiceFactory.create(ProblemApi::class.java).saveProblemTag(map)

    suspend fun postFormMap(map: Map<String, String>) =
        ServiceFactory.create(ProblemApi::class.java).setProblemTag(map)
}
