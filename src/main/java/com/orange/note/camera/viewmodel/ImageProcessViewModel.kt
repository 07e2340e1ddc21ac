/*
 * Turns a captured image into a processed result and loads bitmaps for display. processImage
 * compresses the file, sends it for dewarping, replaces the returned remote URLs with local
 * downloads and posts the model to deepProcessResult. loadImage fetches or decodes a single bitmap
 * into bitmapResult. The companion holds the helper steps, which run on RxJava threads and report
 * back through postValue.
 */
package com.orange.note.camera.viewmodel

import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import com.orange.note.camera.http.model.SingleDeepProcessModel
import com.orange.note.camera.match.repository.DeepProcessApi
import com.orange.note.common.BaseApp
import com.orange.note.common.arch.BaseViewModel
import com.orange.note.common.arch.Result2
import com.orange.note.common.transformer.ImageCompressor
import com.orange.note.common.util.BitmapUtils
import com.orange.note.common.util.FileUtils
import com.orange.note.common.util.GlideUtils
import com.orange.note.common.util.SchedulerTransformers
import com.orange.note.common.util.StringUtils2
import rx.Observable
import rx.Subscriber
import rx.schedulers.Schedulers
import java.io.File
import java.util.concurrent.CountDownLatch

class ImageProcessViewModel : BaseViewModel() {

  var deepProcessResult = MutableLiveData<Result2<SingleDeepProcessModel>>()

  var bitmapResult = MutableLiveData<Result2<Bitmap?>>()

  /**
   * A failed dewarp request does not reach onError, because dewarpObservable swaps in a fallback
   * model. onError therefore sees only compression failures or exceptions thrown in
   * downloadImages.
   */
  fun processImage(
    url: String?,
    templateId: Int
  ) = addSubscription(
      Observable.just(
          File(url)
      )
          .compose(
              ImageCompressor()
          )
          .flatMap {
            dewarpObservable(templateId, url, it)
          }
          .observeOn(
              Schedulers.io()
          )
          .doOnNext {
            // This blocks the io thread until both downloads end, so the posted model already
            // points at local files when the downloads succeed.
            downloadImages(it)
          }
          .subscribe(object : Subscriber<SingleDeepProcessModel>() {

            override fun onNext(t: SingleDeepProcessModel?) {
              deepProcessResult.postValue(Result2.success(t))
            }

            override fun onError(e: Throwable) {
              deepProcessResult.postValue(Result2.failure(e))
            }

            override fun onCompleted() {
            }
          })
  )

  fun loadImage(url: String?) = addSubscription(
      Observable.create {
        // The emission is decided by loadBitmap, which also completes or fails the stream.
        loadBitmap(url, it)
      }.compose(
          SchedulerTransformers.ioToMainTransformer()
      ).subscribe(object : Subscriber<Bitmap?>() {

        override fun onNext(t: Bitmap?) {
          bitmapResult.postValue(Result2.success(t))
        }

        override fun onError(e: Throwable) {
          bitmapResult.postValue(Result2.failure(e))
        }

        override fun onCompleted() {
        }
      })
  )

  companion object {

    /**
     * 处理失败时Fallback的逻辑
     */
    private fun fallbackModel(url: String?, e: Throwable): Observable<SingleDeepProcessModel> {
      val fallbackModel = SingleDeepProcessModel()
      fallbackModel.dewarpImgUrl = url
      fallbackModel.handClearImgUrl = url
      return Observable.just(fallbackModel)
    }

    private fun downloadImages(deepProcessModel: SingleDeepProcessModel?) {
      if (deepProcessModel == null) return
      // Downloads start only when both result URLs pass isHttpUrl; otherwise the model is passed
      // on unchanged.
      if (!StringUtils2.isHttpUrl(deepProcessModel.handClearImgUrl)) return
      if (!StringUtils2.isHttpUrl(deepProcessModel.dewarpImgUrl)) return
      val latch =
          CountDownLatch(2)
      Thread(
          Runnable {
            downloadDewarped(
                deepProcessModel, latch
            )
          }).start()
      Thread(
          Runnable {
            downloadHandClear(
                deepProcessModel, latch
            )
          }).start()
      try {
        latch.await()
      } catch (e: InterruptedException) {
        e.printStackTrace()
      }
    }

    private fun downloadDewarped(
      processModel: SingleDeepProcessModel,
      latch: CountDownLatch
    ) {
      try {
        val dest = FileUtils.newImageFile()
        DeepProcessApi().downloadToFile(dest, processModel.dewarpImgUrl)
        // This runs only after downloadToFile returns normally; on an exception the remote URL
        // stays in the model.
        processModel.dewarpImgUrl = dest.absolutePath
      } catch (e: Exception) {
        e.printStackTrace()
      } finally {
        latch.countDown()
      }
    }

    private fun downloadHandClear(
      processModel: SingleDeepProcessModel,
      latch: CountDownLatch
    ) {
      try {
        val dest =
            FileUtils.newImageFile()
        DeepProcessApi().downloadToFile(dest, processModel.handClearImgUrl)
        processModel.handClearImgUrl = dest.absolutePath
      } catch (e: Exception) {
        e.printStackTrace()
      } finally {
        latch.countDown()
      }
    }

    private fun dewarpObservable(
      templateId: Int,
      url: String?,
      file: File
    ): Observable<SingleDeepProcessModel> {
      return DeepProcessApi().processSingleFile(
          file, templateId
      )
          .onErrorResumeNext { e -> fallbackModel(url, e) }
    }

    private fun loadBitmap(
      url: String?,
      subscriber: Subscriber<in Bitmap?>
    ) {
      // HTTP urls are fetched through Glide; anything else is decoded from the file path, and a
      // null url emits a null bitmap rather than an error.
      val bitmap = if (StringUtils2.isHttpUrl(url)) {
        GlideUtils.getBitmap(BaseApp.getInstance(), url)
            ?: kotlin.run {
              // A null Glide result is reported as an error, and the return skips the onNext
              // below.
              subscriber.onError(RuntimeException("网络错误，图片下载失败"))
              subscriber.onCompleted()
              return
            }
      } else {
        if (url != null)
          BitmapUtils.decodeFilePath(url) else null
      }
      subscriber.onNext(bitmap)
      subscriber.onCompleted()
    }
  }
}
