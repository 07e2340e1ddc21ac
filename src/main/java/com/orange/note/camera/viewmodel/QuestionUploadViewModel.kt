/*
 * Submits questions and exam papers. Local image files are uploaded to get remote urls, those urls
 * go into a JSON request, and each outcome is posted to its own LiveData. submitQuestion keeps a
 * path-to-url map that lasts for one call. uploadCurrentImage stitches the pending request's
 * photos and uploads them through the view-model-wide uploadedUrlMap cache. It commits the request
 * only after the server accepts it. queryKnowledgeTags is a separate lookup that posts tag data as
 * a JSON string.
 */
package com.orange.note.camera.viewmodel

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.alibaba.fastjson.JSON
import com.orange.note.camera.http.model.AddCustomTagModel
import com.orange.note.camera.match.repository.ImageUploadRepository
import com.orange.note.camera.match.repository.ProblemTagApi
import com.orange.note.camera.picture.PhotoUrls
import com.orange.note.camera.upload.ImageSubmitter
import com.orange.note.common.AppSettings
import com.orange.note.common.arch.BaseViewModel
import com.orange.note.common.arch.Result2
import com.orange.note.common.arch.subscribeToLiveData
import com.orange.note.common.util.CacheCleaner
import com.orange.note.common.util.CollectionUtils
import com.orange.note.common.util.OpenCvUtil
import com.orange.note.common.util.SchedulerTransformers
import com.orange.note.common.util.StringUtils2
import rx.Observable
import rx.Subscriber
import rx.schedulers.Schedulers
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

class QuestionUploadViewModel : BaseViewModel() {
    /**
     * Insertion-ordered path-to-url cache that lives as long as the view model, so a repeated
     * uploadCurrentImage skips files it already uploaded.
     */
    private val uploadedUrlMap: MutableMap<String, String> = java.util.LinkedHashMap()


    val textResultLiveData = MutableLiveData<Result2<String>>()

    var submitResultLiveData: MutableLiveData<Result2<Any>> = MutableLiveData()

    var customTagLiveData = MutableLiveData<Result2<AddCustomTagModel>>()

    val jsonResultLiveData = MutableLiveData<Result2<AddCustomTagModel>>()

    var tagAddLiveData = MutableLiveData<Result2<JSONObject>>()

    val idListLiveData = MutableLiveData<Result2<List<Int>>>()


    fun warmUpCache() {

        // Clears old temp files off the main thread, and its outcome and any error are ignored.
        addSubscription(Observable.create<Boolean?> {
            CacheCleaner.clearTempDirExceptCurrent()
            it.onNext(true)
            it.onCompleted()
        }.compose(SchedulerTransformers.ioToMainTransformer())
                .subscribe(object : Subscriber<Boolean?>() {
                    override fun onNext(t: Boolean?) {

                    }

                    override fun onError(e: Throwable) {

                    }

                    override fun onCompleted() {

                    }

                }))

    }


    fun submitQuestion(questionId: String?, question: String?, answer: String?, analyze: String?, imgUrl: List<String>?, originalUrl: List<String>?, studentAnswerUrlList: List<String>? = null, studentIdList: List<String>, schoolYearId: String, recognizeId: String? = null, studentAnswerText: String? = null) {

        subscribeToLiveData(idListLiveData) {
            // Maps each local path or http url to the url that is sent to the server.
            val uploadMap: MutableMap<String, String> = mutableMapOf()
            val fullList = ArrayList<String>()
            imgUrl?.also { fullList.addAll(it) }
            originalUrl?.also { fullList.addAll(it) }
            studentAnswerUrlList?.also { fullList.addAll(it) }
            // Images come first, then originals, then student answers. Only the upload order
            // depends on this, because the JSON below looks each list up by key.
            Observable.from(fullList)
                    .concatMap {
                        if (StringUtils2.isHttpUrl(it)) {
                            return@concatMap Observable.just(it).doOnNext { r -> uploadMap[it] = r }
                        } else if (uploadMap.containsKey(it)) {
                            return@concatMap Observable.just(it)
                        } else {
                            return@concatMap ImageUploadRepository().uploadImage(File(it))
                                    .doOnNext { r -> uploadMap[it] = r }
                        }
                    }.toList()
                    .flatMap {
                        val json = JSONObject()
                        json.put("questionId", questionId)
                        json.put("question", question)
                        json.put("answer", answer)
                        json.put("analyze", analyze)
                        recognizeId?.also { json.put("recognizeId", it) }
                        // studentAnswerUrlList is sent only when given, whereas imgUrl and
                        // originalUrl are always sent, as empty arrays when null.
                        studentAnswerUrlList?.also {
                            val subList = ArrayList<String?>()
                            // Lookups use the caller's entries, so each array keeps the caller's
                            // order.
                            it.forEach { subList.add(uploadMap[it]) }
                            json.put("studentAnswerUrlList", JSONArray(subList))
                        }

                        val subImgList = ArrayList<String?>()
                        imgUrl?.forEach { subImgList.add(uploadMap[it]) }
                        json.put("imgUrl", JSONArray(subImgList))

                        val subOriginalList = ArrayList<String?>()
                        originalUrl?.forEach { subOriginalList.add(uploadMap[it]) }
                        json.put("originalUrl", JSONArray(subOriginalList))


                        val jsonArray = JSONArray()
                        studentIdList.forEach { jsonArray.put(it) }
                        json.put("studentIdList", jsonArray)

                        json.put("schoolYearId", schoolYearId)
                        studentAnswerText?.also { json.put("studentAnswerText", it) }

                        return@flatMap ImageUploadRepository().preSubmitPaper(json)
                    }

        }
    }


    fun queryKnowledgeTags(gradeId: String, questionType: String?, knowledgeIdStrList: List<String>?) {
        val map = mutableMapOf<String, Any>()
        // The school year comes from settings, not from a parameter, and subjectId and
        // knowledgeIdStrList are left out when empty.
        map["schoolYearId"] = AppSettings.getString("schoolYearId")
        map["gradeId"] = gradeId
        if (!TextUtils.isEmpty(questionType)) {
            map["subjectId"] = questionType!!
        }
        if (!CollectionUtils.isCollectionEmpty(knowledgeIdStrList)) {
            map["knowledgeIdStrList"] = knowledgeIdStrList!!
        }
        // The response is turned back into a JSON string with fastjson before it is posted.
        addSubscription(ProblemTagApi().submitTagsJson(map).map { JSON.toJSONString(it) }
                .subscribe(object : Subscriber<String>() {
                    override fun onCompleted() {

                    }

                    override fun onError(e: Throwable?) {
                        textResultLiveData.postValue(Result2.failure(e))
                    }

                    override fun onNext(json: String?) {
                        textResultLiveData.postValue(Result2.success(json))
                    }

                }))

    }



        fun uploadCurrentImage() {
            // Nothing is submitted when the pending request holds no photos.
            val urls = ImageSubmitter.getOrCreateRequest().bitmap ?: return
            addSubscription(
                Observable.just(urls)
                    .observeOn(Schedulers.io())
                    .doOnNext { encodeImageUrls(urls, it) }
                    .flatMap { toImageObservable(urls, it) }
                    .concatMap { resolveImageUrl(this, it) }
                    .toList()
                    .flatMap { postGradeInfo(it) }
                    .subscribe(object : Subscriber<Any?>() {
                        override fun onError(e: Throwable) {
                            submitResultLiveData.postValue(Result2.failure(e))
                        }

                        override fun onNext(o: Any?) {
                            // commitRequest is reached only after a successful submit, never on
                            // error.
                            ImageSubmitter.commitRequest()
                            submitResultLiveData.postValue(Result2.success(o))
                        }

                        override fun onCompleted() {

                        }
                    })
            )
        }


        private fun postGradeInfo(imageUrls: List<String>): Observable<*> {
            // The resolved urls are stored on the request before its params are read and sent.
            ImageSubmitter.getOrCreateRequest().putImageUrls(imageUrls)
            val jsonObject = ImageSubmitter.getOrCreateRequest().params
            // gradeId is added only when set, so a null grade leaves params without that key from
            // this step.
            if (ImageSubmitter.getOrCreateRequest().gradeId != null) {
                jsonObject.put("gradeId", ImageSubmitter.getOrCreateRequest().gradeId)
            }
            return ImageUploadRepository().submitPaper(jsonObject)
        }


        // Local files are uploaded once; their urls are cached by path.
        private fun resolveImageUrl(
            viewModel: QuestionUploadViewModel,
            path: String?
        ): Observable<String> {
            // Empty paths and http urls pass through unchanged, so an already remote photo costs
            // no upload.
            return if (TextUtils.isEmpty(path) || StringUtils2.isHttpUrl(path)) {
                Observable.just(path)
            } else {
                // An empty cached value counts as a miss, and the file is uploaded again.
                if (!TextUtils.isEmpty(viewModel.uploadedUrlMap[path])) {
                    Observable.just(viewModel.uploadedUrlMap[path])
                } else ImageUploadRepository().uploadImage(
                    File(path)
                )
                    .map { s: String ->
                        viewModel.uploadedUrlMap[path!!] = s
                        s
                    }
            }
        }

        private fun encodeImageUrls(bitmapUrl: PhotoUrls, c: PhotoUrls) {
            // The card photos are stitched and the result replaces them as cardUrl0, and the other
            // photos become imageUrl0 the same way. Each list is read before it is cleared.
            val cardImages = OpenCvUtil.stitchImagePaths(bitmapUrl.cardUrls)
            bitmapUrl.clearCardUrls()
            bitmapUrl.cardUrl0 = cardImages
            val images = OpenCvUtil.stitchImagePaths(bitmapUrl.imageUrls)
            bitmapUrl.clearImageUrls()
            bitmapUrl.imageUrl0 = images
        }

        private fun toImageObservable(
            bitmapUrl: PhotoUrls,
            c: PhotoUrls
        ): Observable<String> {
            // Emits the request's urls as they stand after encodeImageUrls has changed them.
            return Observable.from(bitmapUrl.allUrls)
        }


    }
