/*
 * Runs pen stroke uploads one at a time through an unbounded channel read by a single coroutine on
 * the IO dispatcher. submitUpload and sendBatchEnd add items without suspending. The consumer
 * drops items while the IS_LOGIN setting is false. It uploads online CORRECT/HAND items and ERROR
 * items one by one, and buffers offline items in pendingOfflineImages until they reach 100 strokes
 * or a BATCH_END item arrives. Each upload removes its strokes from PenDotDBHelper on success,
 * marks them with state 1 on failure, and deletes the image files in a finally block. A successful
 * online response may queue speech and then navigates, on the main thread, to a screen chosen from
 * the returned CorrectModel.
 */
package com.orange.note.home.dot.queue

import android.util.Base64
import com.alibaba.android.arouter.launcher.ARouter
import com.orange.note.common.AppSettings
import com.orange.note.common.BaseApp
import com.orange.note.common.event.HomePageOnlineDotTipEvent
import com.orange.note.common.util.ToastUtils
import com.orange.note.home.api2.MediaJsonRepository
import com.orange.note.home.http.model.CorrectModel
import com.orange.note.home.http.model.dot.ImgModel
import com.orange.note.home.http.model.dot.MediaModal
import com.orange.note.home.http.model.dot.UploadModel
import com.orange.note.home.http.model.dot.UploadModel.UploadType
import com.orange.note.home.pen.dbhelper.PenDotDBHelper
import com.orange.note.home.tts.MediaPlayManager
import com.orange.note.home.widget.PenFloatWindow
import com.orange.note.net.response.NetResponse
import com.elvishew.xlog.XLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.consumeEach
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.io.FileInputStream
import java.io.IOException

/**
 * 上报队列 串行
 *
 */
object UploadQueueManager {

    /**
     * handleResponse shows no toast for this code, but because it is nonzero it still skips speech
     * and navigation.
     */
    private const val SILENT_ERROR_CODE = 520

    /**
     * When this code comes back, handleResponse plays MSG_INVALID_CORRECTION and also toasts
     * errMsg, since the code is neither 0 nor 520.
     */
    private const val FIRST_LIMIT_CODE = 5606
    private const val SECOND_LIMIT_CODE = 5607

    /**
     * Nothing here cancels this scope, so the consumer launched in init keeps running.
     */
    private val uploadScope = CoroutineScope(Dispatchers.IO)

    // 上报队列
    private val uploadChannel = Channel<UploadModel>(capacity = Channel.UNLIMITED)
    // 离线缓存，累计到一定数量后批量上报
    private val pendingOfflineImages = mutableListOf<ImgModel>()

    /**
     * Runs on first access of the object, for example the first submitUpload call, and starts the
     * only consumer of uploadChannel.
     */
    init {
        // 上报队列消费者
        uploadScope.launch {
            // consumeEach handles one item at a time, so every suspend upload finishes before the
            // next item is read. The inner try/catch keeps one failing item from ending the loop
            // and cancelling the channel. The buffer is read and written only from this coroutine,
            // so it has no lock.
            uploadChannel.consumeEach { uploadModal ->
                try {
                    XLog.tag("UploadQueueManager").d("开始消费上报队列 = ${uploadModal.type}")
                    val loginSuccess = AppSettings.getBoolean("IS_LOGIN")
                    if (!loginSuccess){
                        // The item is dropped, not retried. A BATCH_END dropped here leaves
                        // buffered offline images unsent until a later flush.
                        return@consumeEach
                    }
                    when (uploadModal.type) {
                        UploadType.CORRECT, UploadType.HAND -> {
                            val imgModel = uploadModal.imgModel ?: return@consumeEach
                            // The first stroke decides whether the whole image is offline or
                            // online. An empty strokeList throws here, and the catch below logs
                            // it.
                            if (imgModel.strokeList[0].isOffline) {
                                // 离线上报
                                enqueueOffline(imgModel)
                            } else {
                                // 在线上报
                                uploadOnline(imgModel, uploadModal.type!!)
                            }
                        }

                        // Error items go through uploadImage, which sends only the dot data, not
                        // the image or the score.
                        UploadType.ERROR -> {
                            val imgModel = uploadModal.imgModel ?: return@consumeEach
                            uploadImage(imgModel)
                        }

                        // For example, 30 buffered strokes, below the threshold of 100, are sent
                        // here and are not left waiting for a later batch.
                        UploadType.BATCH_END -> {
                            // 收到本批次数据完成通知，把尾巴上没凑满阈值的离线数据也上报掉
                            flushHandOffline()
                            // 批次数据分发完了，通知悬浮窗
                            PenFloatWindow.getInstance().startPolling()
                        }

                        else -> {}
                    }
                } catch (e: Exception) {
                    // Logs the failure, and the loop moves on to the next item.
                    XLog.tag("UploadQueueManager").e("uploadChannel.consumeEach ", e)
                }
            }
        }
    }

    /**
     * Posts the dot lists with no image and ignores the response. Any return counts as success and
     * removes the strokes. An exception marks them with state 1 and posts
     * HomePageOnlineDotTipEvent(true). The image file is deleted either way.
     */
    private suspend fun uploadImage(imgModel: ImgModel) {
        try {
            try {
                val params = mutableMapOf<String, Any>(
                    "dotList" to imgModel.strokeList.map { it.dotList },
                    "uuid" to imgModel.strokeList[0].uuid,
                    "penMac" to imgModel.strokeList[0].penMac,
                    "correctSettingValue" to (imgModel.correctSettingValue ?: ""),
                    "accurateCorrectResult" to (imgModel.accurateCorrectResult ?: "")
                )
                // The redo flag is added only when the first stroke was loaded from the database.
                if (imgModel.strokeList[0].isFromDB) {
                    params["redo"] = true
                }
                MediaJsonRepository().postCorrect(params)
                // Reached only if postCorrect did not throw. Its result is not inspected, so a
                // response with an error code still removes the strokes.
                PenDotDBHelper.removeStrokes(*imgModel.strokeList.map { it.uuid }.toTypedArray())
            } catch (e: Exception) {
                XLog.tag("UploadQueueManager").e("doError 失败 ", e)
                // Failed strokes stay in the database, marked with state 1.
                PenDotDBHelper.updateStrokeState(1, *imgModel.strokeList.map { it.uuid }.toTypedArray())
                EventBus.getDefault().post(HomePageOnlineDotTipEvent(true))
            }
        } finally {
            deleteImages(listOf(imgModel))
        }
    }

    /**
     * Sends every buffered offline image in one postMapJson request whose paramList holds one
     * entry per image.
     */
    private suspend fun flushHandOffline() {
        if (pendingOfflineImages.isEmpty()) {
            return
        }
        // The buffer is copied and cleared before the network call, so it is empty afterwards
        // whether the request succeeds or fails. Failed images are not buffered again and remain
        // only as database rows with state 1.
        val snapshot = pendingOfflineImages.toList()
        pendingOfflineImages.clear()

        try {
            try {
                // Each entry carries the image as Base64. encodeFileToBase64 returns an empty
                // string for a missing or unreadable file.
                val paramList = snapshot.map { imgModel ->
                    mapOf(
                        "score" to (imgModel.score ?: ""),
                        "dotList" to imgModel.strokeList.map { it.dotList },
                        "boxItem" to (imgModel.strokeList[0].box ?: ""),
                        "image" to encodeFileToBase64(imgModel.image),
                        "uuid" to imgModel.strokeList[0].uuid,
                        "penMac" to imgModel.strokeList[0].penMac,
                        "correctSettingValue" to (imgModel.correctSettingValue ?: ""),
                        "accurateCorrectResult" to (imgModel.accurateCorrectResult ?: "")
                    )
                }
                val params = mutableMapOf<String, Any>("paramList" to paramList)
                // The errCode is only logged, so any response that does not throw is treated as
                // success.
                val baseResponse = MediaJsonRepository().postMapJson(params)
                XLog.tag("UploadQueueManager").d("上报手写离线 结束" + baseResponse?.errCode)
                // Removes stroke uuids from every image in one call. For example, images with 40,
                // 35 and 30 strokes remove 105 uuids.
                PenDotDBHelper.removeStrokes(*snapshot.flatMap { it.strokeList.map { s -> s.uuid } }.toTypedArray())
            } catch (e: Exception) {
                XLog.tag("UploadQueueManager").e("doHandOffline 失败", e)
                // Unlike the online paths, this failure path posts no HomePageOnlineDotTipEvent.
                PenDotDBHelper.updateStrokeState(1, *snapshot.flatMap { it.strokeList.map { s -> s.uuid } }.toTypedArray())
            }
        } finally {
            deleteImages(snapshot)
        }
    }

    /**
     * The threshold counts strokes, not images. For example, images with 60 and then 50 strokes
     * reach 110 on the second add and trigger a flush. Buffered image files are kept until that
     * flush deletes them.
     */
    private suspend fun enqueueOffline(imgModel: ImgModel) {
        try {
            pendingOfflineImages.add(imgModel)
            XLog.tag("UploadQueueManager").d("doOfflineUpload 开始 batchRequestJob.size = ${pendingOfflineImages.sumOf { it.strokeList.size }}")
            if (pendingOfflineImages.sumOf { it.strokeList.size } >= 100) {
                // 累计到阈值走一次批量上报
                flushHandOffline()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends the full payload with the Base64 image and handles the response only for live strokes.
     * It shares uploadImage's success, failure and cleanup steps.
     */
    private suspend fun uploadOnline(imgModel: ImgModel, type: UploadType) {
        try {
            try {
                val params = mutableMapOf<String, Any>(
                    "score" to (imgModel.score ?: ""),
                    "dotList" to imgModel.strokeList.map { it.dotList },
                    "boxItem" to (imgModel.strokeList[0].box ?: ""),
                    "image" to encodeFileToBase64(imgModel.image),
                    "uuid" to imgModel.strokeList[0].uuid,
                    "penMac" to imgModel.strokeList[0].penMac,
                    "correctSettingValue" to (imgModel.correctSettingValue ?: ""),
                    "accurateCorrectResult" to (imgModel.accurateCorrectResult ?: "")
                )
                if (imgModel.strokeList[0].isFromDB) {
                    params["redo"] = true
                }
                XLog.tag("UploadQueueManager").d("上报在线 开始 type = $type")
                // A null result throws on !!, and the catch below treats that as a failed upload.
                val response: NetResponse<CorrectModel> = MediaJsonRepository().postCorrect(params)!!
                // Strokes replayed from the database skip handleResponse, so they produce no
                // speech, toast or navigation.
                if (!imgModel.strokeList[0].isFromDB) {
                    handleResponse(response, type)
                }
                PenDotDBHelper.removeStrokes(*imgModel.strokeList.map { it.uuid }.toTypedArray())
            } catch (e: Exception) {
                XLog.tag("UploadQueueManager").e("doOnlineUpload 失败 ", e)
                PenDotDBHelper.updateStrokeState(1, *imgModel.strokeList.map { it.uuid }.toTypedArray())
                EventBus.getDefault().post(HomePageOnlineDotTipEvent(true))
            }
        } finally {
            deleteImages(listOf(imgModel))
        }
    }

    /**
     * Returns an empty string for a null file or when reading throws IOException. Otherwise it
     * returns the file's bytes as one Base64 line.
     */
    private fun encodeFileToBase64(file: File?): String {
        if (file == null) return ""
        var encodeData = ""
        try {
            val inputFile = FileInputStream(file)
            // The buffer is sized from file.length() converted to Int and filled by a single read
            // call.
            val buffer = ByteArray(file.length().toInt())
            inputFile.read(buffer)
            inputFile.close()
            // NO_WRAP keeps the encoded text free of line breaks, so it sits inside the JSON value
            // as one string.
            encodeData = Base64.encodeToString(buffer, Base64.NO_WRAP)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return encodeData
    }

    /**
     * Picks a route from contentType and broadcastType. It is called through
     * withContext(Dispatchers.Main). Content types other than 2, 3 and 4, or correctType values
     * other than 0 and 10, navigate nowhere.
     */
    private fun navigateToCorrect(model: CorrectModel) {
        when {
            model.contentType == 3 -> {
                ARouter.getInstance().build("/home/student_work_student_statistics")
                    .withInt("classId", model.classId)
                    .withInt("taskId", model.taskId)
                    .withInt("studentId", model.studentId)
                    .withInt("contentType", model.contentType)
                    .withInt("type", model.type)
                    .withString("label",  model.label)
                    .withInt("correctMode", model.correctMode)
                    .withBoolean("showAnimation", false)
                    .withInt("reviseStatus", model.reviseStatus).navigation()
            }

            // Workbook results, unless broadcastType is "10", which falls through to the
            // courseware branch below.
            model.contentType == 4 && "10" != model.broadcastType -> {

                // Saves the workbook and chapter ids in AppSettings before opening the statistics
                // screen.
                AppSettings.putInt("last_correct_workbook_id", model.workbookId)
                AppSettings.putInt("last_correct_chapter_id", model.chapterId)

                // In right/wrong mode the label is shown; otherwise the score is shown as text.
                var paramLabel = if (model.rightWrongMode) {
                    model.label
                } else {
                    model.score.toString()
                }
                // Within this branch broadcastType is never "10", so a score-mode result with type
                // 10 shows the label. For example, type 10 shows the label, while type 20 keeps
                // the score text.
                if (!model.rightWrongMode && model.type == 10) {
                    paramLabel = if ("10" == model.broadcastType) {
                        model.totalScore.toString()
                    } else {
                        model.label
                    }
                }

                ARouter.getInstance().build("/home/public_work_book_student_statistics")
                    .withString("chapterId", model.chapterId?.toString())
                    .withInt("classId", model.classId)
                    .withInt("studentId", model.studentId)
                    .withInt("contentType", model.contentType)
                    .withInt("type", model.type)
                    .withString("label", paramLabel)
                    .withInt("correctMode", model.correctMode)
                    .withString("selectedId", "${model.sort}_${model.subNo}_${model.scoreUnitNo}")
                    .withInt("reviseStatus", model.reviseStatus)
                    .withBoolean("rightWrongMode", model.rightWrongMode)
                    .withBoolean("showAnimation", false)
                    .withString("broadcastType", model.broadcastType)
                    .withBoolean("fromCorrect",true)
                    .navigation()
            }

            // Content type 2, or 4 with broadcastType "10", is routed by correctType.
            model.contentType == 2 || (model.contentType == 4 && "10" == model.broadcastType) -> {
                when (model.correctType) {
                    0 -> {
                        // For example, type 10 passes totalScore as the label, while any other
                        // type passes score.
                        val paramLabel = if (model.type == 10) model.totalScore.toString() else model.score.toString()

                        ARouter.getInstance().build("/home/student_detail")
                            .withInt("classId", model.classId)
                            .withInt("coursewareId", model.teachCoursewareId)
                            .withString("name", model.teachCoursewareName)
                            .withString("studentName", model.studentName)
                            .withString("studentId", model.studentId.toString())
                            .withInt("contentType", model.contentType)
                            .withInt("type", model.type)
                            .withString("label", paramLabel)
                            .withBoolean("showAnimation", false)
                            .withInt("correctMode", model.correctMode)
                            .withString("selectedId", "${model.sort}_${model.subNo}_${model.scoreUnitNo}")
                            .withInt("reviseStatus", model.reviseStatus)
                            .withBoolean("fromCorrect",true)
                            .navigation()

                    }
                    10 -> {
                        val paramLabel = if (model.type == 10) model.totalScore.toString() else model.score.toString()

                        ARouter.getInstance()
                            .build("/home/school_correct")
                            .withInt("classId", model.classId)
                            .withInt("coursewareId", model.teachCoursewareId)
                            .withString("studentId", model.studentId.toString())
                            .withInt("contentType", model.contentType)
                            .withInt("type", model.type)
                            .withString("label", paramLabel)
                            .withBoolean("showAnimation", false)
                            .withInt("correctMode", model.correctMode)
                            .withString("selectedId", "${model.sort}_${model.subNo}_${model.scoreUnitNo}")
                            .withInt("reviseStatus", model.reviseStatus)
                            .navigation()
                    }
                }
            }
        }
    }

    /**
     * errCode 0 may queue speech for types 10 and 40 and then navigates. The two limit codes play
     * fixed messages. Every nonzero code except 520 also toasts errMsg. For example, 5607 plays
     * MSG_NO_STUDENT and shows a toast, while 520 does nothing.
     */
    private suspend fun handleResponse(response: NetResponse<CorrectModel>, type: UploadType) {
        when (response.errCode) {
            0 -> {
                if (response.content.type == 10 || response.content.type == 40) {
                    MediaPlayManager.enqueue(MediaModal().apply {
                        this.type = response.content.type
                        this.score = response.content.score
                        this.correctMode = response.content.correctMode
                        this.rightWrongMode = response.content.rightWrongMode
                        this.contentType = response.content.contentType
                        this.totalScore = response.content.totalScore
                        this.label = response.content.label
                        this.broadcastType = response.content.broadcastType

                        // Only HAND and CORRECT uploads reach this point, so anything that is not
                        // HAND maps to CORRECT.
                        this.mediaType = if (type == UploadType.HAND) {
                            MediaModal.MediaType.HAND
                        } else {
                            MediaModal.MediaType.CORRECT
                        }
                    })
                }
                // The consumer runs on an IO thread, so navigation is switched to the main thread.
                withContext(Dispatchers.Main) {
                    navigateToCorrect(response.content)
                }
            }

            FIRST_LIMIT_CODE -> {
                MediaPlayManager.playMessage(MediaPlayManager.MSG_INVALID_CORRECTION)
            }

            SECOND_LIMIT_CODE -> {
                MediaPlayManager.playMessage(MediaPlayManager.MSG_NO_STUDENT)
            }
        }

        // Runs after the when block, so the limit codes get both a spoken message and a toast.
        if (response.errCode != 0 && response.errCode != SILENT_ERROR_CODE) {
            withContext(Dispatchers.Main) {
                ToastUtils.showMessage(BaseApp.getInstance(), response.errMsg)
            }
        }
    }

    /**
     * Skips images that are null or already gone and ignores the result of delete. Exceptions are
     * logged rather than thrown, so the finally blocks that call this method cannot fail.
     */
    private fun deleteImages(imgModels: List<ImgModel>) {
        try {
            imgModels.forEach { imgModel ->
                imgModel.image?.let { file ->
                    if (file.exists()) {
                        file.delete()
                    }
                }
            }
            XLog.tag("UploadQueueManager").d("delete图片")
        } catch (e: Exception) {
            XLog.tag("UploadQueueManager").e("delete图片 失败 ", e)
        }
    }

    /**
     * 通知本批次数据分发完成，由消费侧把尾巴离线数据上报掉
     */
    fun sendBatchEnd() {
        // Queued behind every item already submitted, so the flush happens after those offline
        // items have been buffered.
        uploadChannel.trySend(UploadModel().apply { type = UploadType.BATCH_END })
    }

    /**
     * Does not suspend and can be called from any thread. The trySend result is not checked, and
     * with unlimited capacity only a closed channel would refuse the item.
     */
    fun submitUpload(modal: UploadModel) {
        uploadChannel.trySend(modal)
    }

}
