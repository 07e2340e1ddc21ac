/*
 * Groups pen dots into strokes and passes them to the online or offline stroke queues. Callers
 * push dots and batch-end markers through sendDot and sendBatchEnd into a channel. A single
 * coroutine drains that channel and appends valid dots to a shared buffer, guarded by
 * synchronized(dotList). A pen-up closes the buffer as a normal stroke; a pen-down on a non-empty
 * buffer, or a timer firing after the last queued dot, closes it as a cut stroke (type 1). Buffers
 * that are too long or too short go to the upload queue as error data; others are saved to the
 * database and enqueued.
 */
package com.orange.note.home.dot.queue

import com.dalrilor.bpen.model.PointData
import com.orange.note.common.AppSettings
import com.orange.note.home.http.model.dot.DotModel
import com.orange.note.home.http.model.dot.ImgModel
import com.orange.note.home.http.model.dot.StrokeModel
import com.orange.note.home.http.model.dot.UploadModel
import com.orange.note.home.pen.dbhelper.PenDotDBHelper
import com.orange.note.home.stroke.queue.OfflineStrokeQueueManager
import com.orange.note.home.stroke.queue.OnlineStrokeQueueManager
import com.orange.note.pen.BasePenDriver
import com.orange.note.pen.internal.BBBDotModel
import com.orange.note.pen.internal.BaseDotModel
import com.elvishew.xlog.XLog
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.launch

object DotQueueManager {

    private const val TAG = "DotQueueManager"

    private val scope = CoroutineScope(Dispatchers.IO)

    /**
     * Capacity Int.MAX_VALUE makes the channel unbounded, so trySend does not drop dots while the
     * consumer is busy.
     */
    private val channel = Channel<DotModel>(Int.MAX_VALUE)

    /**
     * Holds the stroke being built; the consumer and the timeout coroutine both read and clear it,
     * so each access runs inside synchronized(dotList).
     */
    private val dotList = ArrayList<BBBDotModel>()

    /**
     * Pending timeout; each queued dot cancels the previous one and starts a new one, so it fires
     * only after the delay passes with no new dot.
     */
    private var job: Job? = null

    init {
        scope.launch {
            // One consumer handles items strictly in send order, so a batch-end marker is seen
            // only after every dot sent before it.
            channel.consumeEach { dotModel ->
                try {
                    if (dotModel.type == DotModel.DotType.NORMAL) { //正常数据
                        // A NORMAL item must carry a dot; if it is null, the exception is caught
                        // below and the item is skipped.
                        val dot = dotModel.dot!!
                        val isOffline = dotModel.isOffline
                        OnlineStrokeQueueManager.onDotReceived()
                        synchronized(dotList) {
                        when (dot.penDotType) {
                            BaseDotModel.DotType2.PEN_DOWN -> {
                                XLog.tag(TAG).d("点数据 down =" + dotList.size)
                                if (dotList.isNotEmpty()) { //说明上一笔没有up
                                    // The unfinished stroke is saved as a cut stroke before this
                                    // down starts a fresh buffer.
                                    uploadStroke(isOffline, 1)
                                    dotList.clear()
                                }
                                if (isValidPoint(dot)) {
                                    queueDot(dot, isOffline)
                                }
                            }
                            BaseDotModel.DotType2.PEN_MOVE -> {
                                if (isValidPoint(dot)) {
                                    XLog.tag(TAG).d("点数据add move =" + dotList.size)
                                    queueDot(dot, isOffline)
                                }
                            }
                            BaseDotModel.DotType2.PEN_UP -> {
                                XLog.tag(TAG).d("点数据 up =" + dotList.size)
                                // An up on an empty buffer, for example after its down was
                                // filtered out, is ignored; otherwise the up is appended first so
                                // the stroke keeps its final dot.
                                if (dotList.isNotEmpty()) {
                                    queueDot(dot, isOffline)
                                    uploadStroke(isOffline)
                                    dotList.clear()
                                }
                            }
                            else -> {
                                //其他点不存储
                            }
                        }
                        }
                    } else if (dotModel.type == DotModel.DotType.BATCH_END) { //一批离线笔迹上报完之后
                        OfflineStrokeQueueManager.flush()
                    }
                } catch (e: Exception) {
                    // One bad item is only logged; the loop keeps consuming and the buffer is left
                    // as it was.
                    XLog.tag(TAG).e("队列获取失败 ", e)
                }
            }
        }
    }


    private fun queueDot(dot: BBBDotModel, offline: Boolean) {
        // A cancelled timer may already be past its delay and waiting for the lock, which is why
        // isActive is checked again inside the lock.
        job?.cancel()
        dotList.add(dot)
        job = scope.launch {
            if (offline) {
                delay(5 * 1000)
            } else {
                // Online timeout is configurable, default 5000 ms; offline is fixed at 5000 ms.
                delay(AppSettings.getLong("last.noUp.stroke.timeout", 5 * 1000))
            }
            synchronized(dotList) {
            if (isActive && dotList.isNotEmpty()) {//各自上报各自队列
                uploadStroke(offline, 1)
                dotList.clear()
                if (offline) {
                    // A timed-out offline stroke is flushed the same way a batch end would flush
                    // it.
                    OfflineStrokeQueueManager.flush()
                }
            }
            }
        }
    }

    private fun isValidPoint(dot: BaseDotModel): Boolean {
        if (dot.penType == BasePenDriver.PenType.BBB) {
            val pointData = dot.sourcePointData as PointData
            // Both coordinates at or below 0.00001 mark the point invalid: (0, 5) passes, (0, 0)
            // fails.
            return !(pointData.get_x() <= 0.00001 && pointData.get_y() <= 0.00001)
        }
        return true
    }

    private fun lastIsNotPenDown(dotList: List<BBBDotModel>): Boolean {
        return dotList.isNotEmpty() && dotList.last().penDotType != BaseDotModel.DotType2.PEN_DOWN
    }


    private fun uploadStroke(offline: Boolean, strokeType: Int = 0 /** 0为正常笔迹，1轨迹切成的笔迹*/) {
        if (dotList.isEmpty())
            return
        // A copy is needed because callers clear the shared buffer right after this returns, while
        // the stroke keeps its list.
        val dotList = dotList.toList()

        val errorNum = AppSettings.getInt("error.dot.upload.count", 500)
        // With the default of 500, a buffer of 500 or more dots is reported as error data instead
        // of a stroke.
        if (dotList.size >= errorNum) {//错笔上报
            uploadErrorDots()
            return
        }

        // Counts dots not flagged isLast; with the default minimum 2, one move plus a last-flagged
        // up counts 1 and is reported as an error.
        val filterUpDotSize = dotList.filter {
            !it.isLast
        }.size
        val numMin = AppSettings.getInt("error.dot.upload.min.count", 2)
        if (filterUpDotSize < numMin) {
            /*
            小于这个值的笔迹不要了
             */
            uploadErrorDots()
            return
        }

        val id = UUID.randomUUID().toString()
        val stroke = StrokeModel()
        stroke.dotList = dotList
        stroke.uuid = id
        stroke.strokeType = strokeType
        stroke.isOffline = offline
        stroke.penMac = AppSettings.getString("bind_pen_mac_address", "")
        //点数据存储到数据库...
        PenDotDBHelper.addStroke(stroke)
        XLog.tag(TAG).d("点数据存入到笔迹 isOffline = $offline")
        if (offline) {
            OfflineStrokeQueueManager.enqueue(stroke)
        } else {
            OnlineStrokeQueueManager.enqueue(stroke)
        }
    }

    private fun uploadErrorDots() {
        XLog.tag(TAG).d("上报点数据 error信息 ")
        val dotList = dotList.toList()
        val id = UUID.randomUUID().toString()
        val stroke = StrokeModel()
        stroke.dotList = dotList
        stroke.uuid = id
        stroke.penMac = AppSettings.getString("bind_pen_mac_address", "")
        val imgModel = ImgModel()
        imgModel.strokeList = mutableListOf(stroke)
        val model = UploadModel()
        model.type = UploadModel.UploadType.ERROR
        model.imgModel = imgModel
        // Error dots skip the database and the stroke queues, and carry neither strokeType nor the
        // offline flag.
        UploadQueueManager.submitUpload(model)
    }

    /**
     * Only enqueues and returns at once; all grouping happens later on the consumer coroutine.
     */
    fun sendDot(dot: BBBDotModel, offline: Boolean) {
        val model = DotModel()
        model.dot = dot
        model.isOffline = offline
        channel.trySend(model)
    }

    /**
     * Triggers an offline flush once every dot sent before it has been processed.
     */
    fun sendBatchEnd() {
        val dotModel = DotModel()
        dotModel.type = DotModel.DotType.BATCH_END
        channel.trySend(dotModel)
    }

}
