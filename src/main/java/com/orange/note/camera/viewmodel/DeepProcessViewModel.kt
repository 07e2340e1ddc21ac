/*
 * Crops processed page images to a trim rectangle and stitches the crops into one ImageModel. Each
 * crop call downloads or decodes the hand-cleaned and dewarped images, saves the cropped copies to
 * new files, and records those paths in two parallel slot arrays under the caller's index.
 * startDeepProcessCrop stops at storing one slot and reports to processLiveData. startDeepProcess
 * also stitches every filled slot and posts the ImageModel. The slot arrays belong to the
 * instance, so the results of earlier calls remain and are included in later stitches. The notify
 * methods post fixed Boolean results without any image work.
 */
package com.orange.note.camera.viewmodel

import android.graphics.Bitmap
import android.graphics.Rect
import androidx.lifecycle.MutableLiveData
import com.orange.note.camera.http.model.ImageModel
import com.orange.note.camera.http.model.SingleDeepProcessModel
import com.orange.note.common.BaseApp
import com.orange.note.common.arch.BaseViewModel
import com.orange.note.common.arch.Result2
import com.orange.note.common.util.BitmapUtils
import com.orange.note.common.util.FileUtils
import com.orange.note.common.util.GlideUtils
import com.orange.note.common.util.OpenCvUtil
import com.orange.note.common.util.SchedulerTransformers
import com.orange.note.common.util.StringUtils2
import rx.Observable
import rx.Subscriber

class DeepProcessViewModel : BaseViewModel() {

    companion object {
        /**
         * Size of both slot arrays, so the index passed to the crop methods must be in the range
         * 0..9.
         */
        private const val PROCESS_NUM = 10 //最多处理10张图片
    }

    //原图和去手写图裁剪后的保存路径，合并时使用
    private val originPaths = arrayOfNulls<String>(PROCESS_NUM)
    /**
     * A null entry means that slot has not been cropped yet, and filterNotNull skips it when
     * stitching.
     */
    private val handRemovingPaths = arrayOfNulls<String>(PROCESS_NUM)

    var clearLiveData = MutableLiveData<Result2<Boolean>>()
    var saveLiveData = MutableLiveData<Result2<Boolean>>()

    var processLiveData = MutableLiveData<Result2<Boolean>>()
    var bitmapLiveData = MutableLiveData<Result2<Bitmap>>()
    var imageModelLiveData = MutableLiveData<Result2<ImageModel?>>()

    /**
     * The clean flag is not read. Stitch order follows slot index with empty slots dropped. For
     * example, if only slots 0 and 2 are filled, a two-path list is stitched in the order 0, 2.
     */
    private fun buildImageModel(viewModel: DeepProcessViewModel, clean: Boolean?): ImageModel {
        val imageModel = ImageModel()
        val paths = viewModel.originPaths.filterNotNull()
        imageModel.originUrl = OpenCvUtil.stitchImagePaths(paths)
        imageModel.handRemovingUrl =
            OpenCvUtil.stitchImagePaths( viewModel.handRemovingPaths.filterNotNull())
        return imageModel
    }

    /**
     * The hand-cleaned image is handled and saved first and the dewarped original second. If the
     * original download fails, slot i of handRemovingPaths already holds the new path while
     * originPaths[i] keeps its previous value.
     */
    private fun cropAndStoreImages(
        singleModel: SingleDeepProcessModel,
        trim: Rect,
        viewModel: DeepProcessViewModel,
        i: Int,
        subscriber: Subscriber<in Boolean>
    ) {
        var hand: Bitmap?
        if (StringUtils2.isHttpUrl(singleModel.handClearImgUrl)) {
            hand = GlideUtils.getBitmap(
                BaseApp.getInstance(), singleModel.handClearImgUrl
            )
            // A null result means the download failed, so an error is sent and no crop or slot
            // write happens.
            if (hand == null) {
                subscriber.onError(RuntimeException("网络错误，图片下载失败"))
                subscriber.onCompleted()
                return
            }
        } else {
            hand = BitmapUtils.decodeFilePath(singleModel.handClearImgUrl)
        }
        var handFile = FileUtils.newImageFile()
        // Clamps the crop width so it does not run past the bitmap's right edge. For example,
        // left=100 and width=500 on a 550-pixel-wide bitmap gives 550-100=450.
        val handWidth =
            if (trim.left +trim.width()  > hand.width) hand.width - trim.left else  trim.width()
        // Clamps the height against the bottom edge in the same way as the width.
        val handHeight =
            if (trim.top +trim.height()  > hand.height) hand.height - trim.top else trim.height()
        val bitmapHand: Bitmap = Bitmap.createBitmap(hand, trim.left , trim.top , handWidth, handHeight)
        BitmapUtils.saveBitmap(bitmapHand, handFile.absolutePath)
        viewModel.handRemovingPaths[i] = handFile.absolutePath
        var original: Bitmap?
        if (StringUtils2.isHttpUrl(singleModel.dewarpImgUrl)) {
            original = GlideUtils.getBitmap(
                BaseApp.getInstance(), singleModel.dewarpImgUrl
            )
            if (original == null) {
                subscriber.onError(RuntimeException("网络错误，图片下载失败"))
                subscriber.onCompleted()
                return
            }
        } else {
            original = BitmapUtils.decodeFilePath(singleModel.dewarpImgUrl)
        }
        var originalFile = FileUtils.newImageFile()
        // Repeats the clamping for the original image, because its size may differ from the
        // hand-cleaned one.
        val originWidth =
            if (trim.left +trim.width()  > original.width) original.width - trim.left else trim.width()
        val originHeight =
            if (trim.top +trim.height()  > original.height) original.height - trim.top else trim.height()
        val bitmapOrigin: Bitmap = Bitmap.createBitmap(
            original, trim.left , trim.top , originWidth,
            originHeight
        )
        BitmapUtils.saveBitmap(bitmapOrigin, originalFile.absolutePath)
        viewModel.originPaths[i] = originalFile.absolutePath
        // Emits true only after both crops are saved and both slots are set.
        subscriber.onNext(true)
        subscriber.onCompleted()
    }

    /**
     * After the crop emits, map stitches every filled slot, not just this index, and the result
     * goes to imageModelLiveData. Errors from the crop or from stitching post a failure there
     * instead.
     */
    fun startDeepProcess(
        deepProcessModel: SingleDeepProcessModel,
        trim: Rect,
        index: Int
    ) {
        addSubscription(Observable.create { subscriber: Subscriber<in Boolean?> ->
            cropAndStoreImages(deepProcessModel, trim, this, index, subscriber)
        }
            .map { clean->
                buildImageModel(this, clean) }
            .compose(SchedulerTransformers.ioToMainTransformer())
            .subscribe(object : Subscriber<ImageModel?>() {
                override fun onNext(imageModel: ImageModel?) {
                    imageModelLiveData.postValue(Result2.success(imageModel))
                }

                override fun onError(e: Throwable) {
                    imageModelLiveData.postValue(Result2.failure(e))
                }

                override fun onCompleted() {
                }
            })
        )
    }

    /**
     * Observable.just emits true once, so saveLiveData receives success(true) during this call.
     */
    fun notifyProcessDone() {
        addSubscription(Observable.just(true)
            .subscribe(object : Subscriber<Boolean>() {
                override fun onError(e: Throwable) {
                    saveLiveData.postValue(Result2.failure(e))
                }

                override fun onNext(value: Boolean ) {
                    saveLiveData.postValue(Result2.success(value))
                }

                override fun onCompleted() {}
            })
        )
    }

    /**
     * Shares clearLiveData with notifyClearCancelled, so observers tell done from cancelled by the
     * Boolean: true here, false there.
     */
    fun notifyClearDone() {
        addSubscription(Observable.just(true)
            .subscribe(object : Subscriber<Boolean>()  {
                override fun onError(e: Throwable) {
                    clearLiveData.postValue(Result2.failure(e))
                }

                override fun onNext(value: Boolean ) {
                    clearLiveData.postValue(Result2.success(true))
                }

                override fun onCompleted() {}
            })
        )
    }

    fun notifyClearCancelled() {
        addSubscription(Observable.just(false)
            .subscribe(object : Subscriber<Boolean>()  {
                override fun onError(e: Throwable) {
                    clearLiveData.postValue(Result2.failure(e))
                }

                override fun onNext(value: Boolean ) {
                    clearLiveData.postValue(Result2.success(value))
                }

                override fun onCompleted() {}
            })
        )
    }

    /**
     * Crops and stores a single slot without stitching. Success or failure is reported on
     * processLiveData.
     */
    fun startDeepProcessCrop(
        singleModel: SingleDeepProcessModel,
        trim: Rect,
        index: Int
    ) {
        addSubscription(
            Observable.create(Observable.OnSubscribe<Boolean?> { subscriber ->
                cropAndStoreImages(singleModel, trim, this, index, subscriber)
            })
                .compose(SchedulerTransformers.ioToMainTransformer())
                .subscribe(object : Subscriber<Boolean?>() {
                    override fun onNext(value: Boolean?) {
                        processLiveData.postValue(Result2.success(value))
                    }

                    override fun onError(e: Throwable) {
                        processLiveData.postValue(Result2.failure(e))
                    }

                    override fun onCompleted() {}
                }))
    }

}
