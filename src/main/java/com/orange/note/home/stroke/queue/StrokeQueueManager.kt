package com.orange.note.home.stroke.queue

import com.elvishew.xlog.XLog
import com.orange.note.home.dot.queue.ImageQueueManager
import com.orange.note.home.dot.queue.UploadQueueManager
import com.orange.note.home.http.model.dot.BoxModal
import com.orange.note.home.http.model.dot.ImgModel
import com.orange.note.home.http.model.dot.StrokeModel
import com.orange.note.home.http.model.dot.UploadModel
import com.orange.note.home.pen.dbhelper.DotBoxManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * 笔迹队列: strokes wait one interval (restarted by each new stroke, and for the online queue by
 * each new dot), are then looked up in the answer boxes, and the strokes that fall in the same box
 * one after another become one image for [ImageQueueManager]. flush() reports what waits at once
 * and closes the batch.
 */
abstract class StrokeQueueManager {

    companion object {
        /** A box the server marks with this useType takes a written score (OCR); others a correct mark. */
        const val HAND_USE_TYPE = 2
    }

    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private val channel = Channel<StrokeModel>(Channel.UNLIMITED)
    private val pending = ArrayList<StrokeModel>()
    private val flushLock = Mutex()

    @Volatile
    private var delayJob: Job? = null

    abstract fun queueName(): String

    open fun intervalMillis(): Long = 3000L

    open fun isOnlineQueue(): Boolean = false

    /** Strokes without a page can't be matched to a box; they are reported as errors. */
    open fun shouldEnqueue(stroke: StrokeModel): Boolean = stroke.getPageId() != 0L

    fun logTag(): String = queueName()

    fun pendingStrokes(): List<StrokeModel> = synchronized(pending) { pending.toList() }

    fun setDelayJob(job: Job?) {
        delayJob = job
    }

    init {
        scope.launch {
            for (stroke in channel) {
                try {
                    if (stroke.type == StrokeModel.StrokeType.BATCH_END) {
                        delayJob?.cancel()
                        delayJob = null
                        flushPendingStrokes()
                        ImageQueueManager.markBatchEnd()
                    } else if (!shouldEnqueue(stroke)) {
                        uploadError(listOf(stroke))
                    } else {
                        val lastPageId = synchronized(pending) { pending.lastOrNull()?.getPageId() }
                        // 换页了: the strokes of the last page are reported before this one waits.
                        if (lastPageId != null && stroke.dotList.any(PageIdNotEqualFilter(lastPageId))) {
                            flushPendingStrokes()
                        }
                        synchronized(pending) { pending.add(stroke) }
                        restartDelay()
                    }
                } catch (e: Exception) {
                    XLog.tag(logTag()).e("笔迹队列处理失败 ", e)
                }
            }
        }
    }

    fun enqueue(stroke: StrokeModel) {
        channel.trySend(stroke)
    }

    fun flush() {
        val end = StrokeModel()
        end.type = StrokeModel.StrokeType.BATCH_END
        channel.trySend(end)
    }

    /** The pen is still writing: the waiting strokes wait one more interval. */
    fun onDotReceived() {
        if (delayJob != null) restartDelay()
    }

    @Synchronized
    private fun restartDelay() {
        delayJob?.cancel()
        delayJob = scope.launch { DelayedReportAction(this@StrokeQueueManager) }
    }

    suspend fun flushPendingStrokes() = withContext(NonCancellable) {
        flushLock.withLock {
            val strokes = synchronized(pending) { pending.toList().also { pending.clear() } }
            var img: ImgModel? = null
            val noBox = ArrayList<StrokeModel>()
            for (stroke in strokes) {
                val box = DotBoxManager.getBoxes(stroke).firstOrNull()
                XLog.tag(logTag()).d("笔迹 ${stroke.uuid} box = ${box?.boxId}")
                if (box == null) {
                    noBox.add(stroke)
                    continue
                }
                stroke.box = box
                val current = img
                if (current != null && sameBox(current.strokeList[0].box, box)) {
                    current.strokeList = current.strokeList + stroke
                } else {
                    current?.let { ImageQueueManager.enqueue(it) }
                    img = ImgModel().apply {
                        type = if (box.useType == HAND_USE_TYPE) ImgModel.ImgType.HAND else ImgModel.ImgType.CORRECT
                        strokeList = listOf(stroke)
                        isNeedPlayMedia = isOnlineQueue()
                    }
                }
            }
            img?.let { ImageQueueManager.enqueue(it) }
            if (noBox.isNotEmpty()) {
                if (isOnlineQueue()) {
                    withContext(Dispatchers.Main) { ShowNoPermissionToastAction() }
                }
                uploadError(noBox)
            }
        }
    }

    private fun sameBox(a: BoxModal?, b: BoxModal): Boolean =
        a != null && a.boxId == b.boxId && a.coursewareCopyId == b.coursewareCopyId && a.questionId == b.questionId

    private fun uploadError(strokes: List<StrokeModel>) {
        val model = UploadModel()
        model.type = UploadModel.UploadType.ERROR
        model.imgModel = ImgModel().apply { strokeList = strokes }
        UploadQueueManager.submitUpload(model)
    }
}
