/*
 * Keeps an ordered set of crop rectangles the user selected, each tied to a question index, and
 * cuts them out of that question's images on request. addRect, removeRect and removeByIndex change
 * the rects list and rectIndexMap together and republish the list through selectedRects. startCrop
 * then reads both, crops each rect from the dewarped and hand-cleared images and posts the
 * resulting ImageModel list to cropResults. The remaining public methods each emit one Boolean,
 * fixed or passed in, to their own LiveData so the screen can react to events such as reset,
 * rotate, save or a removal choice.
 */
package com.orange.note.camera.viewmodel

import android.graphics.Bitmap
import android.graphics.RectF
import androidx.lifecycle.MutableLiveData
import com.orange.note.camera.http.model.CropProblemModel
import com.orange.note.camera.http.model.ImageModel
import com.orange.note.common.arch.BaseViewModel
import com.orange.note.common.arch.Result2
import com.orange.note.common.util.BitmapUtils
import com.orange.note.common.util.FileUtils
import com.orange.note.common.util.SchedulerTransformers
import com.orange.note.common.util.StringUtils2
import com.elvishew.xlog.XLog
import org.json.JSONObject
import rx.Observable
import rx.Subscriber
import java.net.URL
import java.util.LinkedList

class CropViewModel2 : BaseViewModel() {
    var index = 0
    /**
     * Every LiveData field here is set in this class only through postValue, so updates may come
     * from any thread and observers receive the latest Result2 success or failure on the main
     * thread.
     */
    var submitResult = MutableLiveData<Result2<Boolean>>()
    var dewarpDone = MutableLiveData<Result2<Boolean>>()
    var saveDone = MutableLiveData<Result2<Boolean>>()
    var resetDone = MutableLiveData<Result2<Boolean>>()
    var cropResults = MutableLiveData<Result2<ArrayList<ImageModel>>>()
    var refreshDone = MutableLiveData<Result2<Boolean>>()
    /**
     * The value posted here is the rects list object itself, so observers hold a live reference
     * that later addRect or remove calls keep changing.
     */
    var selectedRects = MutableLiveData<Result2<LinkedList<RectF?>>>()
    var cropDone = MutableLiveData<Result2<Boolean>>()
    var restoreDone = MutableLiveData<Result2<Boolean>>()
    var removeDone = MutableLiveData<Result2<Boolean>>()

    // maps each selected rect to its question index; rects may be null
    private val rectIndexMap = hashMapOf<RectF?, Int>()
    /**
     * Insertion order sets the order of the cropped images in cropResults; null entries are
     * allowed but produce no image.
     */
    private val rects = LinkedList<RectF?>()

    /**
     * Serializes the rect as fractions of the image size, not pixels: a rect from 0.25,0.5 to
     * 0.75,0.75 gives x 0.25, y 0.5, w 0.5 and h 0.25.
     */
    private fun toJson(rect: RectF): String {
        val obj = JSONObject()
        obj.put("x", rect.left)
        obj.put("y", rect.top)
        obj.put("w", rect.width())
        obj.put("h", rect.height())
        return obj.toString()
    }

    /**
     * Runs inside startCrop's Observable.create. For each usable rect it loads the question's
     * dewarped and hand-cleared images, cuts the same fractional region from both, saves each cut
     * to a new file and records both paths plus the rect JSON in one ImageModel. The list is
     * emitted once, after the loop, so any exception aborts the whole batch and the subscriber
     * gets no partial result.
     */
    private fun buildCropImages(
            questionModels: ArrayList<CropProblemModel>?,
            observer: Subscriber<in ArrayList<ImageModel>>) {
        val croppedBitmaps = arrayListOf<ImageModel>()

        rects.forEach { rect ->
            if (rect != null) {
                val cropImage = ImageModel()
                // A rect with no map entry is skipped like a continue; this local index shadows
                // the class field of the same name.
                val index = rectIndexMap[rect] ?: return@forEach
                // The stored index must be within questionModels, or get throws
                // IndexOutOfBoundsException and the whole batch fails.
                val item = questionModels?.get(index)
                var srcBitmap: Bitmap
                val dewarpImgUrl = item?.dewarpImgUrl
                // 网络图片先下载到本地再解码
                srcBitmap = if (StringUtils2.isHttpUrl(dewarpImgUrl)) {
                    // A failed download or decode is replaced by a RuntimeException carrying a
                    // user-facing message, which ends the whole crop.
                    try {
                        val file = FileUtils.newImageFile()
                        file.writeBytes(URL(dewarpImgUrl).readBytes())
                        BitmapUtils.decodeFile(file)
                    } catch (ex: Exception) {
                        throw RuntimeException("下载图片出错，请稍后再试")
                    }
                } else {
                    BitmapUtils.decodeFilePath(item?.dewarpImgUrl)
                }
                // Rect coordinates are fractions multiplied by the bitmap size and truncated: on a
                // 1000x800 image, left 0.25, top 0.5, width 0.5 and height 0.25 give x 250, y 400,
                // w 500, h 200. The region must stay inside the bitmap, or createBitmap throws
                // IllegalArgumentException.
                val bitmap: Bitmap = Bitmap.createBitmap(srcBitmap,
                        (rect.left * srcBitmap.width).toInt(),
                        (rect.top * srcBitmap.height).toInt(),
                        (rect.width() * srcBitmap.width).toInt(),
                        (rect.height() * srcBitmap.height).toInt())

                // Saved before the recycle calls below, which would otherwise leave no pixels to
                // write.
                val file = FileUtils.newImageFile()
                BitmapUtils.saveBitmap(bitmap, file.absolutePath)
                cropImage.originUrl = file.absolutePath
                XLog.d("xiaoming crop file.absolutePath = ${file.absolutePath}")
                // Cutting with the same fractions selects the same relative region even when this
                // image's pixel size differs from the dewarped one.
                val handClearSrcBitmap: Bitmap = if (StringUtils2.isHttpUrl(item?.handClearImgUrl)) {
                    try {
                        val download = FileUtils.newImageFile()
                        download.writeBytes(URL(item?.handClearImgUrl).readBytes())
                        BitmapUtils.decodeFile(download)
                    } catch (ex: Exception) {
                        throw RuntimeException("下载图片出错，请稍后再试")
                    }
                } else {
                    BitmapUtils.decodeFilePath(item?.handClearImgUrl)
                }
                val handClearBitmap: Bitmap = Bitmap.createBitmap(handClearSrcBitmap,
                        (rect.left * handClearSrcBitmap.width).toInt(),
                        (rect.top * handClearSrcBitmap.height).toInt(),
                        (rect.width() * handClearSrcBitmap.width).toInt(),
                        (rect.height() * handClearSrcBitmap.height).toInt())
                val handClearFile = FileUtils.newImageFile()
                BitmapUtils.saveBitmap(handClearBitmap, handClearFile.absolutePath)
                cropImage.handRemovingUrl = handClearFile.absolutePath
                cropImage.points = toJson(rect)

                XLog.d("xiaoming crop handRemovingFile.absolutePath = ${handClearFile.absolutePath}")
                XLog.d("xiaoming crop points = ${cropImage.points}")
                croppedBitmaps.add(cropImage)
                // All four bitmaps are recycled only after both files are written, freeing their
                // pixel memory before the next rect is decoded.
                srcBitmap.recycle()
                bitmap.recycle()
                handClearSrcBitmap.recycle()
                handClearBitmap.recycle()
            }
        }

        // Emitted even when no rect qualified, so an empty selection yields an empty list, not an
        // error.
        observer.onNext(croppedBitmaps)
        observer.onCompleted()
    }

    /**
     * Records the rect's index and appends it. RectF compares by coordinates, so adding an equal
     * rect again overwrites its map index while the list holds it twice.
     */
    fun addRect(index: Int, rect: RectF?) {
        rectIndexMap[rect] = index
        rects.add(rect)
        selectedRects.postValue(Result2.success(rects))
    }

    /**
     * Echoes the given flag to refreshDone; like the other Observable.just methods here, it
     * subscribes synchronously on the calling thread, and postValue then hands the value to the
     * main thread.
     */
    fun requestRefresh(success: Boolean) {
        addSubscription(
                Observable.just(success)
                        .subscribe(object : Subscriber<Boolean>() {
                            override fun onCompleted() {}
                            override fun onError(e: Throwable?) {
                                refreshDone.postValue(Result2.failure(e))
                            }

                            override fun onNext(t: Boolean?) {
                                refreshDone.postValue(Result2.success(t))
                            }

                        })
        )
    }

    /**
     * Echoes the flag to submitResult; no hand-clear work runs here.
     */
    fun submitHandClear(success: Boolean) {
        addSubscription(
                Observable.just(success)
                        .subscribe(object : Subscriber<Boolean>() {
                            override fun onCompleted() {}
                            override fun onError(e: Throwable) {
                                submitResult.postValue(Result2.failure(e))
                            }

                            override fun onNext(t: Boolean) {
                                submitResult.postValue(Result2.success(t))
                            }

                        }))
    }

    /**
     * Removes every rect mapped to this question index, since several rects can belong to one
     * question.
     */
    fun removeByIndex(index: Int) {
        val iter = rectIndexMap.iterator()
        while (iter.hasNext()) {
            val item = iter.next()
            if (item.value == index) {
                // LinkedList.remove drops only the first equal rect, so a rect added twice leaves
                // one copy in the list while its map entry is gone.
                rects.remove(item.key)
                // Removing through the iterator avoids ConcurrentModificationException while
                // walking the map.
                iter.remove()
            }
        }
        selectedRects.postValue(Result2.success(rects))
    }

    /**
     * Always posts success(true) to resetDone; rects and rectIndexMap are not cleared here.
     */
    fun reset() {
        addSubscription(
                Observable.just(true)
                        .subscribe(object : Subscriber<Boolean>() {
                            override fun onCompleted() {}
                            override fun onError(e: Throwable) {
                                resetDone.postValue(Result2.failure(e))
                            }

                            override fun onNext(success: Boolean) {
                                resetDone.postValue(Result2.success(true))
                            }

                        })
        )
    }

    fun restore() {
        addSubscription(
                Observable.just(true)
                        .subscribe(object : Subscriber<Boolean>() {
                            override fun onCompleted() {}
                            override fun onError(e: Throwable) {
                                restoreDone.postValue(Result2.failure(e))
                            }

                            override fun onNext(success: Boolean) {
                                restoreDone.postValue(Result2.success(true))
                            }

                        })
        )
    }

    /**
     * check defaults to true and is passed through to saveDone unchanged.
     */
    fun saveState(check: Boolean = true) {
        addSubscription(
                Observable.just(check)
                        .subscribe(object : Subscriber<Boolean>() {
                            override fun onCompleted() {}
                            override fun onError(e: Throwable) {
                                saveDone.postValue(Result2.failure(e))
                            }

                            override fun onNext(b: Boolean) {
                                saveDone.postValue(Result2.success(b))
                            }

                        })
        )
    }

    /**
     * Posts success(true) to dewarpDone; there is no separate LiveData for rotation.
     */
    fun rotate() {
        addSubscription(
                Observable.just(true)
                        .subscribe(object : Subscriber<Boolean>() {
                            override fun onCompleted() {}
                            override fun onError(e: Throwable) {
                                dewarpDone.postValue(Result2.failure(e))
                            }

                            override fun onNext(success: Boolean) {
                                dewarpDone.postValue(Result2.success(true))
                            }

                        })
        )
    }

    /**
     * confirmRemove and cancelRemove share removeDone: true means confirmed, false means
     * cancelled.
     */
    fun confirmRemove() {
        addSubscription(
                Observable.just(true)
                        .subscribe(object : Subscriber<Boolean>() {
                            override fun onCompleted() {}
                            override fun onError(e: Throwable) {
                                removeDone.postValue(Result2.failure(e))
                            }

                            override fun onNext(success: Boolean) {
                                removeDone.postValue(Result2.success(true))
                            }
                        })
        )
    }

    fun cancelRemove() {
        addSubscription(
                Observable.just(false)
                        .subscribe(object : Subscriber<Boolean>() {
                            override fun onCompleted() {}
                            override fun onError(e: Throwable) {
                                removeDone.postValue(Result2.failure(e))
                            }

                            override fun onNext(success: Boolean) {
                                removeDone.postValue(Result2.success(success))
                            }
                        })
        )
    }

    /**
     * Removes one rect, matched by coordinates, from both the map and the list.
     */
    fun removeRect(index: Int, rect: RectF?) {
        rectIndexMap.remove(rect)
        rects.remove(rect)
        selectedRects.postValue(Result2.success(rects))
    }

    /**
     * Posts success(true) to cropDone; the crop itself is started by startCrop.
     */
    fun markCropped() {
        addSubscription(
                Observable.just(true)
                        .subscribe(object : Subscriber<Boolean>() {
                            override fun onCompleted() {}
                            override fun onError(e: Throwable) {
                                cropDone.postValue(Result2.failure(e))
                            }

                            override fun onNext(t: Boolean) {
                                cropDone.postValue(Result2.success(true))
                            }
                        })
        )
    }

    /**
     * Builds the images inside Observable.create with the project's scheduler transformer applied,
     * then posts the list or the error to cropResults. rects and rectIndexMap are read while this
     * runs, so they should stay unchanged until cropResults is posted.
     */
    fun startCrop(questionModels: ArrayList<CropProblemModel>?) {
        addSubscription(
                Observable.create<ArrayList<ImageModel>>({ observer ->
                    buildCropImages(questionModels, observer)
                }).compose(SchedulerTransformers.ioToMainTransformer())
                        .subscribe(object : Subscriber<ArrayList<ImageModel>>() {
                            override fun onCompleted() {}
                            override fun onError(e: Throwable?) {
                                cropResults.postValue(Result2.failure(e))
                            }

                            override fun onNext(t: ArrayList<ImageModel>?) {
                                cropResults.postValue(Result2.success(t))
                            }

                        })
        )
    }
}
