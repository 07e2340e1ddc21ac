/*
 * Compresses each image and sends it to the backend for processing. It then sorts the returned
 * boxes, numbers them and downloads the result images, and finally delivers one result per path.
 * Delivery either posts to a registered LiveData or parks the result in resultMap, and it also
 * fires any one-shot callback registered with putLiveDataWithCallback. putLiveData never reads
 * resultMap, so a result that arrived before registration can only be fetched with removeResult.
 * All three maps are keyed by file path and share this object's monitor.
 */
package com.orange.note.camera.upload

import androidx.lifecycle.MutableLiveData

import com.orange.note.camera.match.repository.DeepProcessApi
import com.orange.note.camera.http.model.DeepProcessModel
import com.orange.note.camera.picture.BoxSorter
import com.orange.note.common.transformer.PaperImageCompressor
import com.orange.note.common.util.FileUtils
import com.orange.note.common.util.StringUtils2

import java.io.File
import java.net.URL

import rx.Observable
import rx.Subscriber
import rx.schedulers.Schedulers

/**
 * 负责处理图片的后端接口调用，每一个文件对应一个[LiveData]，结果在这里做一次缓存
 */
internal object DeepProcessManager {

    /**
     * A null value marks a path whose processing has started without a result yet.
     */
    private val resultMap = HashMap<String?, com.orange.note.common.arch.Result2<DeepProcessModel>?>()
    private val liveDataMap = HashMap<String?, MutableLiveData<com.orange.note.common.arch.Result2<DeepProcessModel>>>()

    /**
     * 每个文件对应的结果回调，结果返回后调用一次并移除
     */
    private val callbackMap = HashMap<String?, Function1<com.orange.note.common.arch.Result2<DeepProcessModel>, Unit>>()

    @Synchronized
    fun putLiveData(filePath: String?, liveData: MutableLiveData<com.orange.note.common.arch.Result2<DeepProcessModel>>) {
        // Replaces any earlier LiveData for the path and leaves a parked result untouched.
        liveDataMap[filePath] = liveData
    }

    @Synchronized
    fun putLiveDataWithCallback(filePath: String?, liveData: MutableLiveData<com.orange.note.common.arch.Result2<DeepProcessModel>>, block: Function1<com.orange.note.common.arch.Result2<DeepProcessModel>, Unit>) {
        liveDataMap[filePath] = liveData
        // The callback fires on delivery whether the result went to the LiveData or was parked in
        // resultMap.
        callbackMap[filePath] = block
    }

    @Synchronized
    fun clearAll() {
        resultMap.clear()
        liveDataMap.clear()
        callbackMap.clear()
    }

    @Synchronized
    fun hasResult(filePath: String?): Boolean {
        return resultMap.containsKey(filePath)
    }

    fun startProcess(filePath: String) {
        // The placeholder makes hasResult true before the pipeline emits anything.
        synchronized(this) { resultMap[filePath] = null }

        // observeOn puts postProcess and delivery on an io thread, where the image downloads
        // block.
        Observable.just(File(filePath))
            .compose(PaperImageCompressor())
            .flatMap { processFile(filePath, it) }
            .observeOn(Schedulers.io())
            .doOnNext { this.postProcess(it) }
            .subscribe(DeepProcessManagerObserver(filePath))
    }

    private fun processFile(filePath: String, file: File): Observable<DeepProcessModel> {
        val api = DeepProcessApi()
        return api.processFile(file)
            .onErrorResumeNext {
                fallbackModel(filePath, it)
            }
    }

    /**
     * The fallback model still goes through box sorting. The downloads are then skipped because
     * the local path is not an http URL.
     */
    private fun fallbackModel(filePath: String, throwable: Throwable?): Observable<DeepProcessModel> {
        val deepProcessModel = DeepProcessModel()
        // 接口失败时直接使用原图
        deepProcessModel.dewarpImgUrl = filePath
        deepProcessModel.handClearImgUrl = filePath
        return Observable.just(deepProcessModel)
    }

    /**
     * A null boxList is replaced with an empty list, so sorting and numbering always run. Ids are
     * a fresh base plus each box's position after sorting: with base 300, three boxes get 300, 301
     * and 302. Downloads fill the local path fields and leave the remote URLs as they were.
     */
    private fun postProcess(model: DeepProcessModel?) {
        if (model?.boxList == null) {
            model?.boxList = arrayListOf()
        }
        model?.boxList?.let { boxModelList ->
            val idBase = IdGenerator.nextId()
            // 箱子排序后按顺序分配id
            model.boxList = BoxSorter.sortBoxes(boxModelList)
            model.boxList?.let { boxes ->
                boxes.forEachIndexed { index, boxModel ->
                    boxModel.id = idBase + index
                }
            }
        }

        // Both fields must be http URLs; otherwise the local path fields stay unset.
        if (model == null || !StringUtils2.isHttpUrl(model.handClearImgUrl) || !StringUtils2.isHttpUrl(model.dewarpImgUrl)) {
            return
        }

        // Each download is independent; a failed one leaves only its own local path unset.
        try {
            val f = FileUtils.newImageFile()
            f.writeBytes(URL(model.dewarpImgUrl).readBytes())
            model.localDewarpImgPath = f.absolutePath
        } catch (e: Exception) {
            // pass
        }

        // 手写擦除后的图
        try {
            val f = FileUtils.newImageFile()
            f.writeBytes(URL(model.handClearImgUrl).readBytes())
            model.localHandClearImgPath = f.absolutePath
        } catch (e: Exception) {
            // pass
        }
    }

    @Synchronized
    fun removeResult(filePath: String?): com.orange.note.common.arch.Result2<DeepProcessModel>? {
        return resultMap.remove(filePath)
    }

    @Synchronized
    fun removeCallback(filePath: String?) {
        callbackMap.remove(filePath)
    }

    @Synchronized
    fun removeLiveData(filePath: String?) {
        liveDataMap.remove(filePath)
    }

    internal class DeepProcessManagerObserver(private val filePath: String) : Subscriber<DeepProcessModel>() {
        override fun onNext(t: DeepProcessModel?) {
            deliver(com.orange.note.common.arch.Result2.success<DeepProcessModel>(t))
        }

        override fun onError(e: Throwable?) {
            deliver(com.orange.note.common.arch.Result2.failure<DeepProcessModel>(e))
        }

        private fun deliver(result: com.orange.note.common.arch.Result2<DeepProcessModel>) {
            // Unsubscribing first ends the subscription once a result is in hand.
            unsubscribe()
            // The map updates and the callback removal happen under the lock. The removed
            // callback, or null, is the value of the synchronized block, so it runs without the
            // monitor held.
            val callback = synchronized(DeepProcessManager) {
                val deepProcessModelLiveData: MutableLiveData<com.orange.note.common.arch.Result2<DeepProcessModel>>? = liveDataMap[filePath]
                if (deepProcessModelLiveData != null) {
                    deepProcessModelLiveData.postValue(result)
                    liveDataMap.remove(filePath)
                } else {
                    resultMap[filePath] = result
                }
                callbackMap.remove(filePath)
            }

            // The callback runs after the LiveData post or the resultMap store, once, having been
            // removed first.
            callback?.let {
                it.invoke(result)
            }
        }

        override fun onCompleted() {

        }
    }
}
