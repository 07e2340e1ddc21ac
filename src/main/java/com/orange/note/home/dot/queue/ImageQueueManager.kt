/*
 * Turns pen-stroke items into upload requests, and optionally into spoken feedback, on one
 * background coroutine. Callers push ImgModel items through enqueue or markBatchEnd onto an
 * unbounded channel. A single consumer started in init handles them strictly in arrival order.
 * Handwriting items are drawn to an image, read by OCR, checked against their box and sent on as
 * HAND or ERROR uploads; correction items may first pass a stroke-crossing check, then go through
 * applyCorrect. A batch-end marker reaches UploadQueueManager only after every item queued before
 * it has been processed here.
 */
package com.orange.note.home.dot.queue

import android.graphics.BitmapFactory
import com.orange.note.common.AppSettings
import com.orange.note.common.BaseApp
import com.orange.note.common.ocr.OcrEngine
import com.orange.note.common.util.OpenCvUtil
import com.orange.note.common.util.ToastUtils
import com.orange.note.home.pen.dbhelper.DotBoxManager
import com.orange.note.home.tts.MediaPlayManager
import com.orange.note.home.http.model.dot.BoxModal
import com.orange.note.home.http.model.dot.ImgModel
import com.orange.note.home.http.model.dot.MediaModal
import com.orange.note.home.http.model.dot.UploadModel
import com.elvishew.xlog.XLog
import java.math.BigDecimal
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object ImageQueueManager {

    /**
     * The consumer runs on IO threads, so any UI work, such as the toasts in playHandMedia, has to
     * switch to Dispatchers.Main.
     */
    private val scope = CoroutineScope(Dispatchers.IO)
    /**
     * With UNLIMITED capacity, trySend never has to wait or reject for lack of room; its result is
     * ignored by both senders.
     */
    private val channel = Channel<ImgModel>(Channel.UNLIMITED)

    /**
     * Sends a sentinel with only its type set through the same channel, so it keeps its position
     * relative to the images queued before it.
     */
    fun markBatchEnd() {
        val img = ImgModel()
        img.type = ImgModel.ImgType.BATCH_END
        channel.trySend(img)
    }

    fun enqueue(img: ImgModel) {
        channel.trySend(img)
    }

    /**
     * Runs on first access to the object, so the consumer starts with the first enqueue or
     * markBatchEnd call. Items are handled one after another, so a slow OCR call delays everything
     * queued behind it.
     */
    init {
        scope.launch {
            channel.consumeEach { img ->
                try {
                    XLog.tag("ImageQueueManager").d("开始消费图片队列")
                    when (img.type) {
                        ImgModel.ImgType.HAND -> {

                            //生成图片 计算OCR 播放语音 上报点数据
                            val allStrokes = img.strokeList.map { it.dotList }
                            // If no file comes back, or it does not exist, the item produces no
                            // upload of either kind.
                            val imgFile = OpenCvUtil.writeStrokesToImage(allStrokes)
                            XLog.tag("ImageQueueManager").d("手写框 imgFile = ${imgFile?.absolutePath}")
                            if (imgFile != null && imgFile.exists()) {
                                val value = OcrEngine.getInstance().recognize(BitmapFactory.decodeFile(imgFile.absolutePath))
                                XLog.tag("ImageQueueManager").d("OCR value = $value")
                                img.image = imgFile
                                img.score = value
                                if (img.isNeedPlayMedia) {
                                    XLog.tag("ImageQueueManager").d("手写 播放语音")
                                    // Validation uses only the first stroke's box. An empty
                                    // strokeList or a null box throws, which the catch below logs
                                    // before moving on to the next item.
                                    val played = playHandMedia(img.strokeList.get(0).box!!, value)
                                    if (played) {
                                        doUpload(img, UploadModel.UploadType.HAND)
                                    } else {
                                        uploadError(img)
                                    }
                                } else {
                                    doUpload(img, UploadModel.UploadType.HAND)
                                }
                            }
                        }

                        ImgModel.ImgType.CORRECT -> {
                            val allStrokes = img.strokeList.map { it.dotList }
                            val correctSettingValue = AppSettings.getIntOrDefault("DOT_CORRECT_SETTING_MODEL", 0)
                            XLog.tag("ImageQueueManager").d("批改框 correctSettingValue = $correctSettingValue")
                            img.correctSettingValue = correctSettingValue?.toString()
                            // Only setting 2 adds the crossing check, and either count of the pair
                            // reaching 2 is enough: (2,0) goes on to applyCorrect, while (1,1)
                            // becomes an ERROR upload.
                            if (correctSettingValue != null && correctSettingValue == 2) {
                                val value = OpenCvUtil.measureCrossings(allStrokes)
                                img.accurateCorrectResult = "${value.first},${value.second}"
                                XLog.tag("ImageQueueManager").d("批改框 accurateCorrectResult = ${value.first},${value.second}")
                                if (value.first >= 2 || value.second >= 2) {
                                    applyCorrect(img)
                                } else {
                                    uploadError(img)
                                }
                            } else {
                                applyCorrect(img)
                            }
                        }

                        ImgModel.ImgType.BATCH_END -> {
                            UploadQueueManager.sendBatchEnd()
                        }

                        else -> {}
                    }

                } catch (e: Exception) {
                    XLog.tag("ImageQueueManager").e("队列获取失败 ", e)
                }
            }
        }
    }

    /**
     * The score uploaded here is the box's questionScore, not anything read from the strokes. When
     * the first box matches the flag below, the mode returned by DotBoxManager is copied into
     * every stroke's box, so the upload carries the updated mode.
     */
    private fun applyCorrect(img: ImgModel) {
        val box = img.strokeList[0].box
        img.score = box?.questionScore?.toString()
        var flag = false//true:表示划到模式切换框
        box?.let {
            if (it.boxType == 30) {
                flag = true
            }
        }
        if (flag) {
            XLog.tag("ImageQueueManager").d("批改框 划到了模式切换框")
            val correctMode = DotBoxManager.updateCorrectMode(box!!.coursewareCopyId)
            img.strokeList.forEach {
                it.box?.correctMode = correctMode
            }
        }
        if (img.isNeedPlayMedia) {
            // A null box throws here before doUpload, so the upload is skipped and the exception
            // is logged by the consumer.
            playCorrectMedia(box!!)
        }
        doUpload(img, UploadModel.UploadType.CORRECT)
    }

    /**
     * Returns true only when a score clip was queued; every rejection shows a toast and returns
     * false, which the caller turns into an ERROR upload.
     */
    private suspend fun playHandMedia(modal: BoxModal, value: String): Boolean {
        // The pattern takes an optional sign, digits and an optional fraction: "-3.5" passes,
        // while "3.", ".5" and "" fail.
        val matches = value.matches(Regex("^[-+]?\\d+(\\.\\d+)?$"))

        if (!matches) {
            XLog.tag("ImageQueueManager").d("playHandMedial 请输入数字 = $value")
            withContext(Dispatchers.Main) {
                ToastUtils.showMessage(BaseApp.getInstance(), "请输入数字")
            }
            return false
        }
        // The sign rule depends on the mode: with correctMode 10 the value must be at least 0,
        // otherwise at most 0, and zero passes both.
        if (modal.correctMode == 10) {
            if (BigDecimal(value).compareTo(BigDecimal(0)) < 0) {
                XLog.tag("ImageQueueManager").d("playHandMedial 书写分数不在该题分值范围, 请重新书写 1 = $value")
                withContext(Dispatchers.Main) {
                    ToastUtils.showMessage(BaseApp.getInstance(), "书写分数不在该题分值范围, 请重新书写")
                }
                return false
            }
        } else {
            if (BigDecimal(value).compareTo(BigDecimal(0)) > 0) {
                XLog.tag("ImageQueueManager").d("playHandMedial 书写分数不在该题分值范围, 请重新书写 2 = $value")
                withContext(Dispatchers.Main) {
                    ToastUtils.showMessage(BaseApp.getInstance(), "书写分数不在该题分值范围, 请重新书写")
                }
                return false
            }
        }
        val bigDecimal = BigDecimal(value)
        // The media gets the magnitude, so the sign is dropped. With questionScore 5, "-2" in a
        // mode other than 10 plays 2, while "-6" fails this check.
        val abs = kotlin.math.abs(bigDecimal.toFloat())
        if (abs > modal.questionScore) {
            XLog.tag("ImageQueueManager").d("playHandMedial 书写分数不在该题分值范围, 请重新书写 3 = $value")
            withContext(Dispatchers.Main) {
                ToastUtils.showMessage(BaseApp.getInstance(), "书写分数不在该题分值范围, 请重新书写")
            }
            return false
        }
        XLog.tag("ImageQueueManager").d("手写框 playCorrectMedial 语音播报 = ")
        val mMedia = MediaModal()
        mMedia.type = MediaPlayManager.TYPE_SCORE
        mMedia.score = abs
        mMedia.correctMode = modal.correctMode
        mMedia.rightWrongMode = modal.rightWrongMode
        mMedia.contentType = modal.contentType
        MediaPlayManager.enqueue(mMedia)
        return true
    }

    /**
     * The ERROR upload carries the same ImgModel, including any image and score already set on it.
     */
    private fun uploadError(img: ImgModel) {
        XLog.tag("ImageQueueManager").d("上报点数据 error信息 ")
        val uploadModel = UploadModel()
        uploadModel.type = UploadModel.UploadType.ERROR
        uploadModel.imgModel = img
        UploadQueueManager.submitUpload(uploadModel)
    }

    private fun doUpload(img: ImgModel, type: UploadModel.UploadType) {
        XLog.tag("ImageQueueManager").d("doUpload 上报到upload队列")
        val uploadModel = UploadModel()
        uploadModel.type = type
        uploadModel.imgModel = img
        UploadQueueManager.submitUpload(uploadModel)
    }

    /**
     * Unlike the handwriting path, which uses TYPE_SCORE, the media type here is the box's own
     * boxType.
     */
    private fun playCorrectMedia(modal: BoxModal) {
        XLog.tag("ImageQueueManager").d("批改框 playCorrectMedial 语音播报 = ")
        if (modal.boxType != 40 && modal.boxType != 10) {//类型为40和10的框不需要播报
            val mMedia = MediaModal()
            mMedia.type = modal.boxType
            mMedia.score = modal.questionScore//分数
            mMedia.correctMode = modal.correctMode
            mMedia.rightWrongMode = modal.rightWrongMode
            mMedia.contentType = modal.contentType
            MediaPlayManager.enqueue(mMedia)
        }
    }
}
