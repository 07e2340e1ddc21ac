/*
 * Creates, edits and saves problem tags through the tag service, returning Rx Observables
 * unwrapped by ResponseTransformer. Most methods forward their arguments unchanged. submitTagsJson
 * instead turns a map into a JSON object and posts it as the request body.
 */
package com.orange.note.camera.match.repository

import com.orange.note.camera.api.TagApi
import com.orange.note.camera.http.model.AddCustomTagModel
import com.orange.note.net.ServiceFactory
import com.orange.note.net.transform.ResponseTransformer
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import rx.Observable

class ProblemTagApi {

    fun addCustomTag(chapterName: String?, knowledgeName: String?, service: String): Observable<AddCustomTagModel> =
        ServiceFactory.create(TagApi::class.java).addCustomTag(chapterName, knowledgeName, service).compose(ResponseTransformer())

    /**
     * Calls addCustomTagV2 with a name and id, rather than the chapter and knowledge names that
     * addCustomTag takes.
     */
    fun editCustomTag(name: String?, id: String?, service: String): Observable<AddCustomTagModel> =
        ServiceFactory.create(TagApi::class.java).addCustomTagV2(name, id, service).compose(ResponseTransformer())

    fun updateTagsWithDetails(
        id: String?,
        description: String?,
        chapterName: String?,
        chapterCode: String?,
        knowledgeName: String?,
        knowledgeCode: String?,
        service: String
    ): Observable<Any> =
        ServiceFactory.create(TagApi::class.java).saveKnowledgeTag(
            id,
            description,
            chapterName,
            chapterCode,
            knowledgeName,
            knowledgeCode,
            service
        ).compose(ResponseTransformer())

    /**
     * Only String and List values are copied into the JSON; values of any other type, such as
     * numbers or maps, are dropped without notice. For example, "a" to "x", "b" to listOf(1, 2),
     * "c" to 5 becomes {"a":"x","b":[1,2]}.
     */
    fun submitTagsJson(map: Map<String, Any>): Observable<Any> {
        val dataJsonObject = JSONObject()
        for ((key, value) in map) {
            try {
                if (value is String) {
                    dataJsonObject.put(key, value)
                } else if (value is List<*>) {
                    val jsonArray = JSONArray()
                    for (item in value) {
                        jsonArray.put(item)
                    }
                    dataJsonObject.put(key, jsonArray)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        val api = ServiceFactory.create(TagApi::class.java)
        // The body is built right away when this method is called, before anyone subscribes to the
        // returned Observable.
        val body = RequestBody.create(
            MediaType.parse("application/json;charset=UTF-8"),
            dataJsonObject.toString()
        )
        return api.updateCollectTag(body).compose(ResponseTransformer())
    }
}
