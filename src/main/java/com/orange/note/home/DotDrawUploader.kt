/*
 * Uploads handwritten strokes on one background thread and turns the server's reply into a saved
 * image. enqueueDots and enqueueErrorReport post messages to uploadHandler; strokes go into
 * pendingDots, and scheduleUpload or uploadNow later drain that deque into one upload request. On
 * success the returned Base64 image is decoded, saved as a JPEG and uploaded again. On a failed
 * response or an exception, the drained strokes go back in their original order and a toast is
 * posted to the main thread. All deque work runs on the one looper, so enqueueing, draining and
 * requeueing never overlap.
 */
package com.orange.note.home

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import com.orange.note.common.BaseApp
import com.orange.note.common.AppSettings as GlobalSettings
import com.orange.note.common.event.HomePageOnlineDotTipEvent
import com.orange.note.common.util.BitmapUtils
import com.orange.note.common.util.FileUtils
import com.orange.note.common.util.ToastUtils
import com.orange.note.home.api2.DotUploadApi
import com.orange.note.home.http.model.DrawDotModel
import com.orange.note.home.http.model.ErrorDotUploadInfoRequest
import com.orange.note.net.response.NetResponse
import com.orange.note.pen.internal.BaseDotModel
import java.util.concurrent.LinkedBlockingDeque
import org.greenrobot.eventbus.EventBus

object DotDrawUploader {

    private const val MSG_ENQUEUE_DOTS = 0
    private const val MSG_ERROR_REPORT = 1
    private const val MSG_SCHEDULE = 2
    private const val MSG_UPLOAD_NOW = 3

    /**
     * Started while the object is initialised, so its looper exists when uploadHandler is built
     * from it below.
     */
    private val uploadThread = HandlerThread("pen-dot-draw-upload").apply {
        start()
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    private val uploadHandler =
        object : Handler(uploadThread.looper) {

            private fun showUploadSuccess() {
                ToastUtils.showMessage(BaseApp.getInstance(), "上传成功")
            }

            private fun showUploadError(response: NetResponse<*>) {
                ToastUtils.showMessage(BaseApp.getInstance(), response.errMsg)
            }

            private fun showNetworkError() {
                ToastUtils.showMessage(BaseApp.getInstance(), "网络错误，请稍后再试")
            }

            // Puts drained strokes back at the tail that pollLast reads from. For example, strokes
            // a, b and c drained in that order are offered as c, b, a, which leaves a at the tail,
            // so the next drain reads a, b, c again.
            private fun requeueDots(dotList: List<List<BaseDotModel>>) {
                for (dots in dotList.asReversed()) {
                    pendingDots.offerLast(dots)
                }
            }

            override fun handleMessage(msg: Message) {
                when (msg.what) {
                    MSG_ENQUEUE_DOTS -> {
                        val dot = msg.obj as List<BaseDotModel>
                        // push adds at the head while draining reads the tail, so the deque hands
                        // out strokes oldest first.
                        pendingDots.push(dot)
                    }
                    MSG_ERROR_REPORT -> {
                        try {
                            // Reports are dropped when not logged in, and any failure of the
                            // request is swallowed, so an error report is never retried.
                            if (!GlobalSettings.getBoolean("IS_LOGIN")) {
                                return
                            }
                            val errorDots = msg.obj as ErrorDotUploadInfoRequest
                            DotUploadApi().uploadErrorDots(errorDots)
                        } catch (t: Throwable) {
                            // ignore
                        }
                    }
                    // A scheduled upload and an immediate upload take the same path. When logged
                    // out, the pending strokes stay queued for a later run.
                    MSG_SCHEDULE,
                    MSG_UPLOAD_NOW -> {
                        if (!GlobalSettings.getBoolean("IS_LOGIN")) {
                            return
                        }
                        val dotList = arrayListOf<List<BaseDotModel>>()
                        try {
                            // Drains every queued stroke into dotList, oldest first. The request
                            // goes out only once the deque is empty, and an empty drain sends
                            // nothing.
                            while (true) {
                                val dots = pendingDots.pollLast()
                                if (dots == null) {
                                    if (dotList.isNotEmpty()) {
                                        val netResponse =
                                            DotUploadApi().uploadStrokeDots(dotList)
                                        // Strokes polled above are put back on the queue if the
                                        // request fails or throws.
                                        if (netResponse.errCode == 0) {
                                            // Cleared before the image step, so an exception while
                                            // decoding, saving or uploading the image does not put
                                            // already accepted strokes back.
                                            dotList.clear()
                                            val drawDotModel =
                                                netResponse.content as DrawDotModel
                                            val uniqueBitmap =
                                                BitmapUtils.decodeBase64Bitmap(drawDotModel.imgBase64)
                                            val imageFile = FileUtils.newImageFile()
                                            BitmapUtils.saveAsJpeg(
                                                uniqueBitmap,
                                                imageFile.absolutePath
                                            )
                                            val uploadImgResponse =
                                                DotUploadApi().uploadImage(
                                                    imageFile,
                                                    "dataset_score"
                                                )
                                            // Only a zero errCode shows the success toast; a
                                            // failed image upload shows nothing.
                                            if (uploadImgResponse.errCode == 0) {
                                                mainHandler.post { showUploadSuccess() }
                                            }
                                        } else {
                                            requeueDots(dotList)
                                            mainHandler.post { showUploadError(netResponse) }
                                        }
                                    }
                                    return
                                }
                                dotList.add(dots)
                            }
                        } catch (t: Throwable) {
                            t.printStackTrace()
                            requeueDots(dotList)
                            // Besides the network-error toast, an exception also posts a
                            // HomePageOnlineDotTipEvent carrying true.
                            EventBus.getDefault().post(HomePageOnlineDotTipEvent(true))
                            mainHandler.post { showNetworkError() }
                        }
                    }
                }
            }
        }

    private val pendingDots = LinkedBlockingDeque<List<BaseDotModel>>()

    const val STATE_IDLE = 0
    const val STATE_BUSY = 1

    fun cancelUpload() {
        // Removes only pending scheduled uploads; an uploadNow message already posted still runs.
        uploadHandler.removeMessages(MSG_SCHEDULE)
    }

    fun scheduleUpload() {
        // The delay is in milliseconds, 500 by default. Each call posts its own delayed message,
        // and cancelUpload removes all of them at once.
        val time =
            GlobalSettings.getLong("draw.dot.time.interval", 500L)
        uploadHandler.sendEmptyMessageDelayed(MSG_SCHEDULE, time)
    }

    fun uploadNow() {
        uploadHandler.sendEmptyMessage(MSG_UPLOAD_NOW)
    }

    fun enqueueDots(dot: List<BaseDotModel>, trackType: Int) {
        val msg = Message.obtain().apply {
            what = MSG_ENQUEUE_DOTS
            obj = dot
        }
        uploadHandler.sendMessage(msg)
    }

    fun enqueueErrorReport(dot: List<BaseDotModel>, ext: String?, scene: Int, errorType: Int) {
        // The request object is built on the caller's thread; only the sending happens on the
        // upload thread.
        val errorDots = ErrorDotUploadInfoRequest(dot, ext, scene, errorType)
        val msg = Message.obtain().apply {
            what = MSG_ERROR_REPORT
            obj = errorDots
        }
        uploadHandler.sendMessage(msg)
    }


}
