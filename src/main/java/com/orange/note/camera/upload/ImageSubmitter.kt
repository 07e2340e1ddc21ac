/*
 * Runs the submit flow for a batch of captured problem images, one image at a time, bridging
 * RxJava chains to coroutines through CompletableDeferred values that small Subscriber classes
 * complete. For each image, startUpload compresses and matches the hand-removed picture and
 * corrects its rotation. It then builds an UploadRequest, fetches AI knowledge tags into it,
 * uploads any local files and submits the paper. The object shares mutable state across calls: the
 * pending request, student info cached by commitRequest, a local-path-to-url cache, the progress
 * counter and imageList. imageList must be set before startUpload, and commitRequest clears the
 * request after each submit so the next image builds a fresh one.
 */
package com.orange.note.camera.upload

import android.text.TextUtils
import androidx.core.util.Pair
import com.alibaba.fastjson.JSON
import com.orange.note.camera.http.model.AiKnowledgeModel
import com.orange.note.camera.http.model.GradeStudentTreeModel
import com.orange.note.camera.http.model.ImageMatchModel
import com.orange.note.camera.http.model.ImageModel
import com.orange.note.camera.match.repository.AiKnowledgeRepository
import com.orange.note.camera.match.repository.ImageMatchRepository
import com.orange.note.camera.match.repository.ImageUploadRepository
import com.orange.note.camera.match.repository.ProblemTagApi
import com.orange.note.camera.picture.PhotoUrls
import com.orange.note.common.AppSettings
import com.orange.note.common.BaseApp
import com.orange.note.common.transformer.ImageCompressor
import com.orange.note.common.util.CollectionUtils
import com.orange.note.common.util.FileUtils
import com.orange.note.common.util.OpenCvUtil
import com.orange.note.common.util.StringUtils2
import com.orange.note.common.util.ToastUtils
import com.elvishew.xlog.XLog
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import rx.Observable
import rx.Subscriber
import rx.schedulers.Schedulers

object ImageSubmitter {

    /**
     * Callbacks from startUpload are posted on the main dispatcher; onFinished fires once per run,
     * with false as soon as any step yields null.
     */
    interface UploadListener {
        /**
         * 上传图片时，开始上传该index对应的图片
         */
        fun onProgress(index: Int)
        fun onFinished(success: Boolean)
    }

    /**
     * Holds the submit parameters for one image. The request fields gradeId, classId and subjectId
     * travel separately from the JSON params and are read back by commitRequest and
     * buildSubmitRequest.
     */
    class UploadRequest {
        var params: JSONObject = JSONObject()
        var bitmap: PhotoUrls? = null
        var gradeId: String? = null
        var classId: String? = null
        var subjectId: String? = null
        var imgUrl: String? = null

        /**
         * Source keys are copied first, so the schoolYearId and gradeId read from AppSettings
         * always overwrite any same-named keys in sourceParams.
         */
        fun fillBasicParams(sourceParams: JSONObject, bitmap: PhotoUrls) {
            this.bitmap = bitmap
            for (key in sourceParams.keys()) {
                params.put(key, sourceParams.get(key))
            }

            val schoolYearId = AppSettings.getString("schoolYearId")
            val gradeId = AppSettings.getString("grade_id")
            params.put("schoolYearId", schoolYearId)
            params.put("gradeId", gradeId)
        }

        /**
         * classId comes from the first entry's parentValue, so the list must hold at least one
         * element.
         */
        fun putStudentIds(list: List<GradeStudentTreeModel>) {
            val studentIdList = JSONArray()
            for (grade in list) {
                studentIdList.put(grade.value)
            }

            params.put("studentIdList", studentIdList)
            this.classId = list[0].parentValue
        }

        /**
         * subjectId is mirrored into the field so commitRequest can cache it; every other key goes
         * only into params.
         */
        fun putExtraParams(extraParams: Map<String, String>?) {
            if (extraParams != null) {
                val itr = extraParams.entries.iterator()
                while (itr.hasNext()) {
                    val entry = itr.next()
                    params.put(entry.key, entry.value)
                    if (entry.key == "subjectId") {
                        subjectId = entry.value
                    }
                }
            }
        }

        /** Puts the tag form's values into params; a null value removes its key. */
        fun putParams(map: Map<String, String?>?) {
            map?.forEach { (key, value) -> params.put(key, value) }
        }

        /** The matched picture's url, sent for the AI knowledge lookup when params carry no question text. */
        fun getQuestion(): String? = imgUrl

        /**
         * Slices a flat list by position: 0–2 become imgUrl, 3–5 originalUrl, 6–8
         * studentAnswerUrlList and 9–11 remarkUrlList, skipping empty entries. The list needs at
         * least 12 entries. For example, with only index 0 and index 3 set, imgUrl has one url,
         * originalUrl has one, and the other two arrays are empty.
         */
        fun putImageUrls(imageUrls: List<String>) {
            var originalUrlList = JSONArray()
            for (index in 3 until 6) {
                if (!TextUtils.isEmpty(imageUrls[index])) {
                    originalUrlList.put(imageUrls[index])
                }
            }
            params.put("originalUrl", originalUrlList)

            var imgUrlList = JSONArray()
            for (index in 0 until 3) {
                if (!TextUtils.isEmpty(imageUrls[index])) {
                    imgUrlList.put(imageUrls[index])
                }
            }
            params.put("imgUrl", imgUrlList)

            var studentAnswerUrlList = JSONArray()
            for (index in 6 until 9) {
                if (!TextUtils.isEmpty(imageUrls[index])) {
                    studentAnswerUrlList.put(imageUrls[index])
                }
            }
            params.put("studentAnswerUrlList", studentAnswerUrlList)

            var remarkUrlList = JSONArray()
            for (index in 9 until 12) {
                if (!TextUtils.isEmpty(imageUrls[index])) {
                    remarkUrlList.put(imageUrls[index])
                }
            }
            params.put("remarkUrlList", remarkUrlList)
        }
    }

    /**
     * 上传进度的index
     */
    var counter = 0
    /**
     * startUpload works only when this is non-empty; its size is the number of submit rounds.
     */
    var imageList: ArrayList<ImageModel>? = null
    /**
     * The pending request. It stays non-null from getOrCreateRequest until commitRequest or reset,
     * which lets startUpload resume a request prepared elsewhere.
     */
    private var request: UploadRequest? = null
    /**
     * Keyed by local file path, with the uploaded url as the value, so a file is uploaded once.
     * reset does not clear it.
     */
    private val urlCache = mutableMapOf<String, String>()

    /** 学生信息部分：缓存于内存 */
    private var studentIds: JSONArray? = null
    private var gradeId: String? = null
    private var classId: String? = null
    private var subjectId: String? = null

    /**
     * 学生信息部分：返回信息为空时，需要单独填写
     */
    fun isMissingInfo() = studentIds == null || TextUtils.isEmpty(gradeId)

    /**
     * 提交操作，将request中关联的学生信息取出并缓存，然后清空request
     */
    fun commitRequest() {
        // Student info is copied out before the request is dropped, so the next getOrCreateRequest
        // can seed the new request with it.
        studentIds = request?.params?.getJSONArray("studentIdList")
        gradeId = request?.gradeId
        classId = request?.classId
        subjectId = request?.subjectId
        request = null
    }

    /**
     * A new request is seeded with the cached gradeId, classId and studentIdList. subjectId stays
     * null until putExtraParams sets it.
     */
    fun getOrCreateRequest(): UploadRequest {
        if (request == null) {
            request = UploadRequest()
            request?.gradeId = gradeId
            request?.classId = classId
            request?.params?.put("studentIdList", studentIds)
        }

        return request!!
    }

    /**
     * Returns null when the request has no PhotoUrls, and otherwise whatever ClearStateSubscriber
     * completes: true after the submit response, or null on any error. Both outcomes clear the
     * request.
     */
    private suspend fun submitImages(): Boolean? {
        val bitmapUrl = getOrCreateRequest().bitmap ?: return null

        val defer = CompletableDeferred<Boolean?>()
        Observable.just(bitmapUrl)
                .observeOn(Schedulers.io())
                .doOnNext {
                    normalizeBitmapUrls(bitmapUrl, it)
                }
                .flatMap {
                    loadBitmapUrl(bitmapUrl, it)
                }
                .concatMap {
                    resolveImageUrl(it)
                }
                .toList()
                .flatMap {
                    buildSubmitRequest(it)
                }
                .subscribe(ClearStateSubscriber(defer))
        return defer.await()
    }

    /**
     * 对切条的地址进行拼接
     */
    private fun normalizeBitmapUrls(bitmapUrl: PhotoUrls, urls: PhotoUrls) {
        // The strip paths are stitched into one image, the list is cleared and the result is
        // stored as the single first entry; the image urls are handled the same way.
        val cardUrl = OpenCvUtil.stitchImagePaths(bitmapUrl.cardUrls)
        bitmapUrl.clearCardUrls()
        bitmapUrl.cardUrl0 = cardUrl

        val imageUrl = OpenCvUtil.stitchImagePaths(bitmapUrl.imageUrls)
        bitmapUrl.clearImageUrls()
        bitmapUrl.imageUrl0 = imageUrl
    }

    /**
     * 加载所有图片地址
     */
    private fun loadBitmapUrl(bitmapUrl: PhotoUrls, urls: PhotoUrls): Observable<String> {
        return Observable.from(bitmapUrl.getAllUrls())
    }

    /**
     * 解析图片地址，如果已上传，直接返回，否则上传图片
     */
    private fun resolveImageUrl(path: String?): Observable<String> {
        // Empty paths and http urls pass through unchanged. Only local paths are looked up in
        // urlCache or uploaded, so a retried submit reuses earlier uploads.
        return if (!TextUtils.isEmpty(path) && !StringUtils2.isHttpUrl(path)) {
            val cachedUrl = urlCache[path]
            if (!TextUtils.isEmpty(cachedUrl)) {
                Observable.just(cachedUrl)
            } else {
                ImageUploadRepository()
                        .uploadImage(File(path!!))
                        .map { url ->
                            // 缓存键是本地地址，值是上传后的地址
                            urlCache[path!!] = url
                            url
                        }
            }
        } else {
            Observable.just(path)
        }
    }

    /**
     * 构建最终的上传请求，即请求时所需要传递的参数
     */
    private fun buildSubmitRequest(list: List<String>): Observable<*> {
        // The server-side urls are written into params before the submit. A non-null request
        // gradeId then replaces the AppSettings value that fillBasicParams put there.
        getOrCreateRequest().putImageUrls(list)
        val params = getOrCreateRequest().params
        if (getOrCreateRequest().gradeId != null) {
            params.put("gradeId", getOrCreateRequest().gradeId!!)
        }
        return ImageUploadRepository().submitPaper(params)
    }

    /**
     * Compresses the hand-removed image and then matches it. Null results only from errors that
     * reach MatchSubscriber, because requestMatch itself replaces any match failure with a
     * fallback result.
     */
    private suspend fun matchImage(model: ImageModel): Pair<ImageMatchModel, ImageModel>? {
        val file = File(model.handRemovingUrl)

        val defer = CompletableDeferred<Pair<ImageMatchModel, ImageModel>?>()
        Observable.just(file)
                .compose(ImageCompressor())
                .flatMap {
                    requestMatch(model, it)
                }.subscribe(MatchSubscriber(defer))
        return defer.await()
    }

    /**
     * 请求图片搜索
     */
    private fun requestMatch(model: ImageModel, compressed: File): Observable<Pair<ImageMatchModel, ImageModel>> {
        XLog.d("zhangsan match handRemovingFilePath 1 = " + compressed.absolutePath)
        // A match taking longer than 15 seconds raises a timeout error, which onErrorResumeNext
        // turns into the fallback result.
        return ImageMatchRepository()
                .matchImage(compressed)
                .timeout(15, TimeUnit.SECONDS)
                .observeOn(Schedulers.io())
                .doOnNext {
                    fillDefaultAnswers(it)
                }.map {
                    correctRotation(compressed, model, it)
                }.onErrorResumeNext {
                    fallbackMatchResult(compressed, model, it)
                }
    }

    /**
     * 填充默认答案，并同步图片地址
     */
    private fun fillDefaultAnswers(matchModel: ImageMatchModel) {
        if (matchModel.problemMatchOcrVO != null) {
            matchModel.problemMatchOcrVO?.imgUrl = matchModel.imgUrl
            // The OCR answer, like each list item's, gets the placeholder only when it is empty.
            if (TextUtils.isEmpty(matchModel.problemMatchOcrVO?.answer)) {
                // Shown as gray HTML text in place of an empty answer.
                matchModel.problemMatchOcrVO?.answer = "<font color='gray'>\u65e0\u6587\u672c\u7b54\u6848\uff0c\u53ef\u70b9\u51fb\u7f16\u8f91</font>"
            }
        }
        if (!CollectionUtils.isCollectionEmpty(matchModel.problemMatchItemList)) {
            for (item in matchModel.problemMatchItemList) {
                item.imgUrl = matchModel.imgUrl
                if (TextUtils.isEmpty(item.answer)) {
                    item.answer = "<font color='gray'>\u65e0\u6587\u672c\u7b54\u6848\uff0c\u53ef\u70b9\u51fb\u7f16\u8f91</font>"
                }
            }
        }
    }

    /**
     * The angle is snapped to the nearest quarter turn within 10 degrees. For example, 85 gives 90
     * and -175 gives -180, while 45 matches no branch and leaves the image unrotated.
     */
    private fun correctRotation(compressed: File, model: ImageModel, matchModel: ImageMatchModel): Pair<ImageMatchModel, ImageModel> {
        // 根据 matchModel 中的 angle 判断图片是否倾斜，如果倾斜则矫正图片
        var degree = 0
        val angle = matchModel.angle
        if (Math.abs(angle - 90) < 10) {
            degree = 90
        } else if (Math.abs(angle - 180) < 10) {
            degree = 180
        } else if (Math.abs(angle + 90) < 10) {
            degree = -90
        } else if (Math.abs(angle + 180) < 10) {
            degree = -180
        }
        val finalHandRemovingFilePath: String
        val finalOriginalFilePath: String
        // On rotation, both the compressed and the original image are written to new jpg files.
        // All image urls in the match result are pointed at the rotated local file, and the
        // ImageModel is updated in place.
        if (Math.abs(degree) > 0) {
            // 如果需要矫正，则使用矫正后的图片，否则使用原图片
            val rotatedFile = FileUtils.newImageFileWithPostfix(".jpg")
            val rotatedOriginFile = FileUtils.newImageFileWithPostfix(".jpg")
            finalHandRemovingFilePath = rotatedFile.absolutePath
            finalOriginalFilePath = rotatedOriginFile.absolutePath
            // 矫正图片
            OpenCvUtil.rotateImageFile(compressed.absolutePath, finalHandRemovingFilePath, degree)
            OpenCvUtil.rotateImageFile(model.originUrl, finalOriginalFilePath, degree)
            if (matchModel.problemMatchOcrVO != null) {
                matchModel.problemMatchOcrVO!!.imgUrl = finalHandRemovingFilePath
            }
            if (!CollectionUtils.isCollectionEmpty(matchModel.problemMatchItemList)) {
                for (item in matchModel.problemMatchItemList) {
                    item.imgUrl = finalHandRemovingFilePath
                }
            }
        } else {
            finalHandRemovingFilePath = compressed.absolutePath
            finalOriginalFilePath = model.originUrl
        }

        XLog.d("zhangsan match handRemovingFilePath 2 = $finalHandRemovingFilePath")
        model.handRemovingUrl = finalHandRemovingFilePath
        model.originUrl = finalOriginalFilePath
        return Pair(matchModel, model)
    }

    /**
     * Any match error yields a result whose image is the compressed local file, with OCR display
     * turned off, so the flow continues without a match.
     */
    private fun fallbackMatchResult(compressed: File, model: ImageModel, error: Throwable): Observable<Pair<ImageMatchModel, ImageModel>> {
        val matchModel = ImageMatchModel().also {
            it.imgUrl = compressed.absolutePath
        }
        val ocrVO = ImageMatchModel.ProblemMatchOcrModel()
        ocrVO.showOCR = false
        matchModel.problemMatchOcrVO = ocrVO
        return Observable.just(Pair(matchModel, model))
    }

    /**
     * The picture url is sent as the question only when params carry no question text. Otherwise
     * null is passed and questionId identifies the question.
     */
    private suspend fun fetchKnowledge(uploadRequest: UploadRequest): Map<String, String>? {
        val defer = CompletableDeferred<Map<String, String>?>()
        val gradeId = uploadRequest.gradeId ?: ""
        val schoolYearId = uploadRequest.params.optString("schoolYearId")
        val subjectId = uploadRequest.params.optString("subjectId")
        val questionId = uploadRequest.params.optString("questionId")
        val question = if (TextUtils.isEmpty(uploadRequest.params.optString("question"))) uploadRequest.imgUrl else null
        AiKnowledgeRepository()
                .queryAiKnowledge(schoolYearId, gradeId, subjectId, questionId, question)
                .flatMap {
                    buildKnowledgeRequest(schoolYearId, gradeId, it)
                }.map {
                    toJsonString(it)
                }.subscribe(OptionsSubscriber(defer))
        return defer.await()
    }

    /**
     * Echoes the recognized subject and knowledge ids back to the tag API. Its JSON response
     * becomes the string that OptionsSubscriber parses.
     */
    private fun buildKnowledgeRequest(schoolYearId: String, gradeId: String, knowledge: AiKnowledgeModel): Observable<*> {
        val params = mutableMapOf<String, Any>("schoolYearId" to schoolYearId, "gradeId" to gradeId)
        if (knowledge.subjectId != null) {
            params["subjectId"] = knowledge.subjectId.toString()
        }
        if (!CollectionUtils.isCollectionEmpty(knowledge.knowledgeIdStrList)) {
            params["knowledgeIdStrList"] = knowledge.knowledgeIdStrList
        }
        return ProblemTagApi().submitTagsJson(params)
    }

    private fun toJsonString(value: Any?): String = JSON.toJSONString(value)

    /**
     * Returns immediately on an empty or null imageList. Otherwise each image gets one round on an
     * IO coroutine, and the run stops at the first failed step.
     */
    fun startUpload(listener: UploadListener) {
        if (CollectionUtils.isCollectionEmpty(imageList)) {
            return
        }
        CoroutineScope(Dispatchers.IO).launch {
            val total = imageList!!.size
            // the confirmed problem (counter), whose request is pending, goes first; then the others, each once
            for (i in 0 until total) {
                // The visit starts at counter and wraps around. For example, counter 2 with 4
                // images visits 2, 3, 0, 1.
                val index = (counter + i) % total
                withContext(Dispatchers.Main) { listener?.onProgress(index) }
                // request 已存在时，不需要重复准备 uploadRequest
                if (request == null) {
                    val imageModel = imageList!![index]
                    val match = matchImage(imageModel) ?: run {
                        withContext(Dispatchers.Main) { listener?.onFinished(false) }
                        return@launch
                    }
                    val matchModel = match.first
                    val originModel = match.second
                    val urls = PhotoUrls()
                    originModel.handRemovingUrl.let { cardUrl ->
                        urls.cardUrl0 = cardUrl ?: originModel.originUrl
                        urls.imageUrl0 = originModel.originUrl
                    }

                    // 构建参数
                    val uploadRequest = getOrCreateRequest()
                    uploadRequest.fillBasicParams(JSONObject(), urls)
                    uploadRequest.imgUrl = matchModel.imgUrl

                    // 获取知识点等补充参数
                    val extraParams = fetchKnowledge(uploadRequest) ?: run {
                        withContext(Dispatchers.Main) { listener?.onFinished(false) }
                        return@launch
                    }
                    uploadRequest.putExtraParams(extraParams)
                }

                // Submitting also commits and clears the request, so the next round's request ==
                // null check prepares a new one.
                submitImages() ?: run {
                    withContext(Dispatchers.Main) { listener?.onFinished(false) }
                    return@launch
                }
            }
            withContext(Dispatchers.Main) { listener?.onFinished(true) }
        }
    }

    /**
     * Clears the batch and the cached student info, but not urlCache.
     */
    fun reset() {
        imageList = null
        counter = 0
        request = null

        studentIds = null
        gradeId = null
        classId = null
        subjectId = null
    }

    /**
     * 构建学生信息参数
     */
    fun buildStudentParams(): Map<String, String> {
        return LinkedHashMap<String, String>().also {
            it["studentId"] = studentIds?.optString(0) ?: ""
            it["gradeId"] = gradeId ?: ""
            it["classId"] = classId ?: ""
            it["subjectId"] = subjectId ?: ""
        }
    }

    /**
     * Turns the tag response into a form map. It picks the first knowledge entry marked checked,
     * or else the first entry. For each of that entry's inputList items, it joins the values of
     * the checked options with commas under the item's name. Double values are written as
     * integers, so 3.0 becomes "3".
     */
    private class OptionsSubscriber(
            private val deferred: CompletableDeferred<Map<String, String>?>
    ) : Subscriber<String>() {
        override fun onNext(str: String) {
            val map = LinkedHashMap<String, String>()
            try {
                val knowledges = ArrayList<JSONObject>()
                val array = JSONArray(str)
                for (i in 0 until array.length()) {
                    knowledges.add(array.getJSONObject(i))
                }
                val selectedKnowledge = knowledges.firstOrNull { it.optBoolean("checked", false) } ?: knowledges[0]
                val subTitles = ArrayList<JSONObject>()
                val inputListArr = selectedKnowledge.optJSONArray("inputList")
                if (inputListArr != null) {
                    for (i in 0 until inputListArr.length()) {
                        subTitles.add(inputListArr.getJSONObject(i))
                    }
                }
                for (item in subTitles) {
                    val options = ArrayList<JSONObject>()
                    val optionsArr = item.optJSONArray("options")
                    if (optionsArr != null) {
                        for (i in 0 until optionsArr.length()) {
                            options.add(optionsArr.getJSONObject(i))
                        }
                    }
                    val checkedItems = options.filter { it.optBoolean("checked") }
                    val mappedValues = checkedItems.map {
                        val value = it.get("value")
                        if (value is Double) value.toInt().toString() else value.toString()
                    }
                    val combinedValue = mappedValues.joinToString(",")
                    val field = item.getString("name")
                    map[field] = combinedValue
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
            deferred.complete(map)
        }

        override fun onCompleted() {
        }

        /**
         * Completing with null makes startUpload report onFinished(false).
         */
        override fun onError(e: Throwable?) {
            ToastUtils.showMessage(BaseApp.getInstance(), e?.message)
            deferred.complete(null)
        }
    }

    private class ClearStateSubscriber(
            private val deferred: CompletableDeferred<Boolean?>
    ) : Subscriber<Any>() {
        /**
         * The request is committed on success and on error alike, so a failed submit does not
         * leave a stale pending request.
         */
        override fun onNext(o: Any?) {
            commitRequest()
            deferred.complete(true)
        }

        override fun onCompleted() {
        }

        override fun onError(e: Throwable) {
            ToastUtils.showMessage(BaseApp.getInstance(), e.message)
            commitRequest()
            deferred.complete(null)
        }
    }

    private class MatchSubscriber(
            private val defer: CompletableDeferred<Pair<ImageMatchModel, ImageModel>?>
    ) : Subscriber<Pair<ImageMatchModel, ImageModel>>() {
        /**
         * The first completion wins; later calls to complete on the deferred have no effect.
         */
        override fun onNext(result: Pair<ImageMatchModel, ImageModel>?) {
            defer.complete(result)
        }

        override fun onCompleted() {
        }

        override fun onError(e: Throwable?) {
            ToastUtils.showMessage(BaseApp.getInstance(), e?.message)
            defer.complete(null)
        }
    }
}
