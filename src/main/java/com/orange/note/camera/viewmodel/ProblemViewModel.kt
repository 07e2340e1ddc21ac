/*
 * Serves the problem screens. Each public method starts one request through requestToLiveData with
 * a new ProblemRequestApi and reports on its own MutableLiveData, so a screen observes the field
 * that matches the call it made. Submitting is a two-step flow: prepareAndUpload first turns every
 * local image path in the model into a network URL through resolveImageUrls and resolveImageUrl,
 * writes those lists back into the model, and only then posts the model as JSON. Uploaded URLs
 * stay in imageUrlCache for the life of the view model, so a retried submit uploads only the
 * images that are not yet cached.
 */
package com.orange.note.camera.viewmodel

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.orange.note.camera.http.model.ProblemDetailModel
import com.orange.note.camera.match.repository.ImageUploadRepository
import com.orange.note.camera.match.repository.ProblemRequestApi
import com.orange.note.common.AppSettings
import com.orange.note.common.arch.BaseViewModel
import com.orange.note.common.arch.Result2
import com.orange.note.common.arch.requestToLiveData
import com.orange.note.common.util.CollectionUtils
import com.orange.note.common.util.StringUtils2
import java.io.File
import rx.Observable
import rx.schedulers.Schedulers

class ProblemViewModel : BaseViewModel() {

    var problemDetailLiveData: MutableLiveData<Result2<ProblemDetailModel>> = MutableLiveData()

    var problemActionLiveData: MutableLiveData<Result2<Any>> = MutableLiveData()

    var uploadLiveData: MutableLiveData<Result2<Any>> = MutableLiveData()

    var gradeListLiveData: MutableLiveData<Result2<JSONArray>> = MutableLiveData()

    var submitLiveData: MutableLiveData<Result2<Any>> = MutableLiveData()

    var namedResultLiveData: MutableLiveData<Result2<JSONObject>> = MutableLiveData()

    var countLiveData: MutableLiveData<Int> = MutableLiveData()

    // 已上传的图片本地路径到网络URL的映射
    private val imageUrlCache: MutableMap<String, String> = mutableMapOf()

    /**
     * Tags the returned object with the given name under "_name" before it reaches
     * namedResultLiveData, so callers that share that single LiveData can tell which request a
     * result belongs to.
     */
    fun fetchNamedResult(map: Map<String, String>, name: String) {
        requestToLiveData(namedResultLiveData) {
            ProblemRequestApi().fetchObjectMap(map).apply {
                content.put("_name", name)
            }
        }
    }

    fun submitForm(map: MutableMap<String, String>) {
        requestToLiveData(submitLiveData) {
            // Writes into the caller's own map, replacing any type it already held, before the
            // form is posted.
            map["type"] = "2"
            ProblemRequestApi().postFormMap(map)
        }
    }

    fun postCount(count: Int) {
        // postValue lets this run off the main thread; if several counts are posted before the
        // main thread handles them, observers may see only the last one.
        countLiveData.postValue(count)
    }

    // 问题行动
    fun requestProblemAction(problemId: String) {
        requestToLiveData(problemActionLiveData) {
            ProblemRequestApi().requestProblemList(problemId)
        }
    }

    // 提交问题表单
    fun prepareAndUpload(model: ProblemDetailModel) {
        // The three lists are emitted in this fixed order and concatMap keeps that order, so after
        // toList each resolved list has index 0, 1 or 2, as the doOnNext below expects.
        Observable.just(
            model.imgUrlList,
            model.studentAnswerUrlList,
            model.remarkUrlList
        ).observeOn(Schedulers.io())
            .concatMap {
                // 上传或跳过每组图片
                if (!CollectionUtils.isEmpty(it)) {
                    resolveImageUrls(it!!)
                } else {
                    // A null or empty group becomes an empty list, so after a successful submit
                    // that model field holds [] instead of null.
                    Observable.just(mutableListOf<String>())
                }
            }
            .toList()
            .flatMap { Observable.just(it.withIndex()) }

            .doOnNext {
                // 按索引(result.index) 赋值:0 为题目图片，1 studentAnswerUrl，2 remarkUrl
                it.forEach { result ->
                    when (result.index) {
                        0 -> model.imgUrlList = result.value as List<String>?
                        1 -> model.studentAnswerUrlList = result.value as List<String>?
                        2 -> model.remarkUrlList = result.value as List<String>?
                    }
                }
            }.subscribe({
                // Runs only after all three groups have resolved; a failed upload goes to the
                // error handler instead, and because doOnNext runs after toList, the model fields
                // stay unchanged.
                requestToLiveData(uploadLiveData) {
                    ProblemRequestApi().postJsonBody(JSON.toJSONString(model))!!
                }
            }, { uploadLiveData.postValue(Result2.failure(it)) })
    }

    // 获取问题详情
    fun fetchProblemDetail(problemId: String) {
        requestToLiveData(problemDetailLiveData) {
            // The !! throws a NullPointerException inside the request block when the API returns
            // no detail.
            ProblemRequestApi().fetchProblemDetail(problemId)!!
        }
    }

    // 获取问题列表
    fun fetchGradeList(problemId: String, gradeId: String) {
        requestToLiveData(gradeListLiveData) {
            val data = mutableMapOf<String, String>()
            data["problemId"] = problemId
            data["type"] = "2"
            // A missing setting is sent as an empty string instead of being dropped.
            data["schoolYearId"] = AppSettings.getString("schoolYearId").orEmpty()
            data["gradeId"] = gradeId
            data["subjectId"] = AppSettings.getString("subject_id").orEmpty()
            ProblemRequestApi().fetchArrayMap(data)
        }
    }

    // 将一组图片预处理为可上传的 URL 列表（本地文件需上传换取 URL，已是 http 的原样返回）
    private fun resolveImageUrls(data: List<String>): Observable<List<String>> {
        return Observable.from(data)
            .concatMap {
                resolveImageUrl(it)
            }
            .toList()
    }

    // 解析单张：空路径或 http 原样返回，已上传过的命中缓存直接复用，否则上传后缓存
    private fun resolveImageUrl(path: String): Observable<String> {
        return when {
            TextUtils.isEmpty(path) || StringUtils2.isHttpUrl(path) -> Observable.just(path)
            // The cache key is the local path; a hit skips the upload, which matters when a submit
            // is retried after a partial failure.
            !imageUrlCache[path].isNullOrEmpty() -> Observable.just(imageUrlCache[path]!!)
            else -> ImageUploadRepository().uploadImage(File(path)).map {
                // The URL is stored only when the upload emits one, so a failed upload is
                // attempted again on the next call.
                imageUrlCache[path] = it
                it
            }
        }
    }
}
