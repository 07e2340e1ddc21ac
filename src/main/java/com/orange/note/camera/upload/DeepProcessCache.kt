/*
 * Compresses each image file, sends it to the backend for processing and downloads the returned
 * images. It then hands the single result to whichever side is there first. If a LiveData is
 * registered for the path, the result is posted to it; otherwise the result waits in resultMap
 * until putLiveData picks it up. Both maps are keyed by file path and guarded by this object's
 * monitor, which the observer locks too.
 */
package com.orange.note.camera.upload

import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.alibaba.fastjson.JSON
import com.orange.note.camera.match.repository.DeepProcessApi
import com.orange.note.camera.http.model.DeepProcessModel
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
internal object DeepProcessCache {

    /**
     * A null value means processing has started but no result has arrived yet. A non-null value is
     * a finished result that no LiveData has taken.
     */
    private val resultMap = HashMap<String?, com.orange.note.common.arch.Result2<DeepProcessModel>?>()
    /**
     * LiveData waiting for a result that has not arrived. Each entry is removed once it has been
     * posted to, so it receives at most one value.
     */
    private val liveDataMap = HashMap<String?, MutableLiveData<com.orange.note.common.arch.Result2<DeepProcessModel>>>()

    @Synchronized
    fun putLiveData(filePath: String?, liveData: MutableLiveData<com.orange.note.common.arch.Result2<DeepProcessModel>>) {
        // A finished result is handed over at once and dropped from the cache. A null placeholder
        // falls through, so the LiveData is registered and gets the result later.
        val result = resultMap[filePath]
        if (result != null) {
            resultMap.remove(filePath)
            liveData.postValue(result)
            return
        }
        liveDataMap[filePath] = liveData
    }

    @Synchronized
    fun clearAll() {
        resultMap.clear()
        liveDataMap.clear()
    }

    @Synchronized
    fun hasResult(filePath: String?): Boolean {
        return resultMap.containsKey(filePath)
    }

    fun startProcess(filePath: String?) {
        // The null placeholder makes hasResult true straight away, before any result exists.
        synchronized(this) { resultMap[filePath] = null }
        // observeOn moves saveImages and the subscriber onto an io thread, so the blocking
        // downloads in saveImages do not run on the emitting thread.
        Observable.just(File(filePath))
            .compose(PaperImageCompressor())
            .flatMap { processFile(filePath, it) }
            .observeOn(Schedulers.io())
            .doOnNext {
                saveImages(it)
            }
            .subscribe(DeepProcessCacheObserver(filePath))
    }

    private fun processFile(filePath: String?, file: File): Observable<DeepProcessModel> {
        val api = DeepProcessApi()
        return api.processFile(file)
            .onErrorResumeNext {
                fallbackModel(filePath, it)
            }
    }

    /**
     * Both image fields hold the local file path, which is not an http URL, so saveImages
     * downloads nothing for this model.
     */
    private fun fallbackModel(filePath: String?, throwable: Throwable?): Observable<DeepProcessModel> {
        val deepProcessModel = DeepProcessModel()
        // 接口失败时直接使用原图
        deepProcessModel.dewarpImgUrl = filePath
        deepProcessModel.handClearImgUrl = filePath
        return Observable.just(deepProcessModel)
    }

    /**
     * Downloads only when both fields are http URLs. Each field is replaced by the local file's
     * path on success. A failed download leaves that field as its remote URL and does not stop the
     * other download.
     */
    private fun saveImages(model: DeepProcessModel?) {
        Log.e("jdoe", JSON.toJSONString(model))
        if (model == null || !StringUtils2.isHttpUrl(model.handClearImgUrl) || !StringUtils2.isHttpUrl(model.dewarpImgUrl)) {
            return
        }

        try {
            val f = FileUtils.newImageFile()
            f.writeBytes(URL(model.dewarpImgUrl).readBytes())
            model.dewarpImgUrl = f.absolutePath
        } catch (e: Exception) {
            // pass
        }

        try {
            val f = FileUtils.newImageFile()
            f.writeBytes(URL(model.handClearImgUrl).readBytes())
            model.handClearImgUrl = f.absolutePath
        } catch (e: Exception) {
            // pass
        }
    }

    @Synchronized
    fun removeResult(filePath: String?): com.orange.note.common.arch.Result2<DeepProcessModel>? {
        return resultMap.remove(filePath)
    }

    @Synchronized
    fun removeLiveData(filePath: String?) {
        liveDataMap.remove(filePath)
    }

    /**
     * onNext and onError lock the same monitor as putLiveData, so a result cannot arrive between
     * putLiveData's check of resultMap and its registration of the LiveData.
     */
    internal class DeepProcessCacheObserver(private val filePath: String?) : Subscriber<DeepProcessModel>() {
        override fun onNext(t: DeepProcessModel?): Unit = synchronized(DeepProcessCache) {
            val deepProcessModelLiveData: MutableLiveData<com.orange.note.common.arch.Result2<DeepProcessModel>>? = liveDataMap[filePath]
            val result = com.orange.note.common.arch.Result2.success<DeepProcessModel>(t)
            if (deepProcessModelLiveData != null) {
                deepProcessModelLiveData.postValue(result)
                liveDataMap.remove(filePath)
            } else {
                resultMap[filePath] = result
            }
        }

        override fun onError(e: Throwable?): Unit = synchronized(DeepProcessCache) {
            val deepProcessModelLiveData: MutableLiveData<com.orange.note.common.arch.Result2<DeepProcessModel>>? = liveDataMap[filePath]
            val result = com.orange.note.common.arch.Result2.failure<DeepProcessModel>(e)
            if (deepProcessModelLiveData != null) {
                deepProcessModelLiveData.postValue(result)
                liveDataMap.remove(filePath)
            } else {
                resultMap[filePath] = result
            }
        }

        override fun onCompleted() {

        }
    }
}
