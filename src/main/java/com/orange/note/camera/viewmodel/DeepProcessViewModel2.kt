/*
 * Runs deep processing on a local image and delivers the model, or a failure, through
 * resultLiveData. loadDeepProcess takes a result DeepProcessCache already holds for the path;
 * otherwise it sends the file through DeepProcessApi, substitutes a fallback model on API error,
 * then swaps remote image URLs for downloaded files before posting. loadAutoRect posts into the
 * same LiveData.
 */
package com.orange.note.camera.viewmodel

import androidx.lifecycle.MutableLiveData
import com.orange.note.camera.http.model.DeepProcessModel
import com.orange.note.camera.match.repository.DeepProcessApi
import com.orange.note.camera.upload.DeepProcessCache
import com.orange.note.common.arch.BaseViewModel
import com.orange.note.common.arch.Result2
import com.orange.note.common.util.FileUtils
import com.orange.note.common.util.StringUtils2
import java.io.File
import java.net.URL
import rx.Observable
import rx.Subscriber
import rx.schedulers.Schedulers

class DeepProcessViewModel2 : BaseViewModel() {
    var resultLiveData = MutableLiveData<Result2<DeepProcessModel>>();

    private fun processFile(filePath: String?, file: File): Observable<DeepProcessModel> {
        // Any API error becomes a normal emission of the fallback model, so the subscriber's
        // onError never sees API failures.
        return DeepProcessApi().processFile(file).onErrorResumeNext {
            invokeOnError(filePath, it);
        }
    }

    /**
     * Both image fields get the original local path, so the result still refers to the unprocessed
     * file; err is not used.
     */
    private fun invokeOnError(filePath: String?, err: Throwable) :Observable<DeepProcessModel> {
        val model = DeepProcessModel();
        model.dewarpImgUrl = filePath;
        model.handClearImgUrl = filePath;
        return Observable.just(model);
    }

    // 将远程图片下载到本地文件，下载失败时保留原地址
    private fun downloadImages(model: DeepProcessModel?) {
        // Downloads happen only when both URLs are http; if either is local, neither is fetched.
        // E.g. dewarp succeeds and hand-clear throws: dewarpImgUrl becomes a file path,
        // handClearImgUrl stays remote.
        if (model != null && StringUtils2.isHttpUrl(model.handClearImgUrl) &&
                StringUtils2.isHttpUrl(model.dewarpImgUrl)) {
            try {
                val f1 = FileUtils.newImageFile();
                // readBytes blocks and holds the whole image in memory; it runs on the io
                // scheduler chosen by observeOn in loadDeepProcess.
                f1.writeBytes(URL(model.dewarpImgUrl).readBytes())
                model.dewarpImgUrl = f1.absolutePath;
            } catch (e : Exception) {}

            try {
                val f2 = FileUtils.newImageFile();
                f2.writeBytes(URL(model.handClearImgUrl).readBytes())
                model.handClearImgUrl = f2.absolutePath;
            } catch (e : Exception) {}
        }
    }

    fun loadDeepProcess(filePath: String?) {
        val cache = DeepProcessCache;
        if (cache.hasResult(filePath)) {
            // The LiveData is registered before the result is taken; if removeResult returns null
            // it stays registered and nothing is posted here.
            cache.putLiveData(filePath, resultLiveData);
            val result = cache.removeResult(filePath);
            if (result != null) {
                cache.removeLiveData(filePath);
                resultLiveData.postValue(result);
            }
            return;
        } else {
            addSubscription(Observable.just(File(filePath))
                    .flatMap { processFile(filePath, it) }
                    .observeOn(Schedulers.io())
                    .doOnNext {
                        downloadImages(it)
                    }
                    .subscribe(object : Subscriber<DeepProcessModel>() {
                        override fun onNext(t: DeepProcessModel?) {
                            resultLiveData.postValue(Result2.success(t))
                        }

                        override fun onError(e: Throwable?) {
                            resultLiveData.postValue(Result2.failure<DeepProcessModel>(e))
                        }

                        override fun onCompleted() {}

                    }))
        }
    }

    fun loadAutoRect(integer: Int?) {
        // No fallback here, so a request error is posted as a failure.
        addSubscription(DeepProcessApi().requestDeepProcess(integer, "com.orange.note.paperbaby.autorect")
                .subscribe(object : Subscriber<DeepProcessModel>() {
                    override fun onNext(t: DeepProcessModel?) {
                        resultLiveData.postValue(Result2.success(t))
                    }

                    override fun onError(e: Throwable) {
                        resultLiveData.postValue(Result2.failure<DeepProcessModel>(e))
                    }

                    override fun onCompleted() {}

                }));
    }
}
