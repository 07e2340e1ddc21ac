/*
 * Streams recognition events for an image URL and turns each JSON event into LiveData updates. A
 * "start" event clears the text, an "end" event signals completion, and every other event is
 * parsed into a SteamModel on the main thread. All events for a URL are collected, and once "end"
 * arrives the list is cached in the companion object. A later call for the same URL then replays
 * the cached events through parseEvent instead of starting a new stream. The companion maps are
 * shared by every instance for the life of the process. resolveRecognizeId gives each URL a stable
 * random id.
 */
package com.orange.note.camera.viewmodel

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.orange.note.camera.http.model.AiKnowledgeModel
import com.orange.note.camera.http.model.CourseModel
import com.orange.note.camera.http.model.SteamModel
import com.orange.note.camera.match.callback.UploadCallback
import com.orange.note.camera.match.repository.QuestionRecognitionStream
import com.orange.note.common.arch.BaseViewModel
import com.orange.note.common.arch.Result2
import com.orange.note.common.http.model.ActionEntity
import java.util.UUID

class RecognizeStreamViewModel : BaseViewModel() {

    val actionLiveData = MutableLiveData<Result2<ActionEntity>>()
    val endLiveData = MutableLiveData<Result2<Void>>()
    val textLiveData = MutableLiveData<Result2<String>>()
    val steamLiveData = MutableLiveData<Result2<SteamModel>>()

    val idLiveData = MutableLiveData<Result2<String>>()


    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Returns null and posts nothing when errCode is missing or not 0. Otherwise it returns the
     * eventType string so the caller can detect "end".
     */
    private fun parseEvent(data: String?): String? {
        var event: String? = null
        val jsonObject = JSON.parseObject(data)
        val errCode = jsonObject.getInteger("errCode")
        if (errCode == null || errCode != 0) {
            return event
        }
        val content = jsonObject.getJSONObject("content")
        event = content.getString("eventType")
        Log.e("TAGGG", "event = $event")
        if ("start" == event) { // 流传输开始
            textLiveData.postValue(Result2.success(null))
        } else if ("end" == event) { // 流传输结束
            endLiveData.postValue(Result2.success(null))
        } else { // 其它
            if(data!=null) {
                // Posted to the main handler because updateSteamModel uses setValue, which must
                // run on the main thread.
                mainHandler.post(Runnable { updateSteamModel(content) })
            }
        }
        return event
    }

    private fun updateSteamModel(content: JSONObject) {
        val steamModel = JSON.parseObject(content.toJSONString(), SteamModel::class.java)
        steamLiveData.setValue(Result2.success(steamModel))
    }

    fun streamRecognize(imgUrl: String, recognizeId: String) {
        // On a cache hit, each stored event is replayed in its original order, so observers see
        // the same sequence of start, stream and end values without a network call.
        if (resultCache.containsKey(imgUrl) && resultCache[imgUrl] != null) {
            val events: List<String?>? = resultCache[imgUrl]

            if (events != null) {
                for(event in events){
                    parseEvent(event)
                }
            }

            return
        }
        val events = ArrayList<String?>()
        val recognition = QuestionRecognitionStream()
        recognition.recognizeQuestion(imgUrl, recognizeId, object: UploadCallback {
            override fun onSuccess(event: String?) {
                val eventType = parseEvent(event)
                // The raw event is stored even when parseEvent returned null, so a replay from the
                // cache parses it again in the same way.
                events.add(event)
                if ("end" == eventType) {
                    // The cache is written only after an "end" event. A stream that fails or stops
                    // early is never cached, so the next call for that URL starts a new request.
                    // The write is posted to the main thread so it runs alongside the other
                    // main-thread updates.
                    mainHandler.post(Runnable { resultCache.put(imgUrl, events) })
                }
            }

            override fun onFailure(e: Exception?) {
                mainHandler.post({
                    steamLiveData.setValue(Result2.failure(e))
                })
            }

            override fun onComplete(isSuccess: Boolean, e: Exception?, data: String) {
                if (!isSuccess) {
                    mainHandler.post(Runnable {
                        steamLiveData.setValue(Result2.failure(e))
                    })
                }
            }
        })

    }

    fun resolveRecognizeId(imgUrl: String) {
        val cache = recognizeIdCache
        var id = cache[imgUrl]
        // A missing or empty cached id is replaced by a new UUID, so repeated calls for the same
        // URL always post the same id.
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString()
            cache[imgUrl] = id
        }
        idLiveData.postValue(Result2.success(id))
    }

    companion object CacheAccess {

        val resultCache: MutableMap<String, MutableList<String?>> = LinkedHashMap()
        val knowledgeCache: MutableMap<String, Pair<List<AiKnowledgeModel>?, CourseModel?>> = LinkedHashMap()

        val recognizeIdCache: MutableMap<String, String> = LinkedHashMap()
    }

}
