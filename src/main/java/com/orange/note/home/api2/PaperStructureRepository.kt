/*
 * Builds a JSON body from question ids and a subject id and requests the paper structure for it as
 * an Observable of PaperStructureModel.
 */
package com.orange.note.home.api2

import com.orange.note.home.api.PaperStructureApi
import com.orange.note.home.http.model.PaperStructureModel
import com.orange.note.net.ServiceFactory
import com.orange.note.net.transform.ResponseTransformer
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import rx.Observable

class PaperStructureRepository {
    fun getPaperStructure(questionIdList: List<Int>, subjectId: String?): Observable<PaperStructureModel> {
        val mainObject = JSONObject()
        try {
            val jsonArray = JSONArray()
            // Ids are added in list order, so [3, 7] with subjectId "2" gives
            // {"questionIdList":[3,7],"subjectId":"2"}, and an empty list gives an empty array.
            for (questionId in questionIdList) {
                jsonArray.put(questionId)
            }
            mainObject.put("questionIdList", jsonArray)
            mainObject.put("subjectId", subjectId)
        } catch (exception: JSONException) {
            exception.printStackTrace()
        }
      return ServiceFactory.create(PaperStructureApi::class.java)
                .getPaperStructure(RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), mainObject.toString()))
                .compose(ResponseTransformer())
    }
}
