/*
 * Keeps a floating pen-status view and an offline-download progress dialog in step with pen
 * broadcasts and a polled download-progress API, through one process-wide instance. Creating the
 * instance registers a receiver for pen connection and download actions and builds the draggable
 * float view. startPolling then runs subscribeProgress every 1.5 seconds on an IO coroutine until
 * stopPolling cancels it. Each progress report passes through dismissOnStatus, trackStall and
 * onProgress in that order, so onProgress sees the stall state of the current report. The polling
 * path and the receiver share the dialog, the stall counters and the float view's state, and both
 * create, show and dismiss the same dialog.
 */
package com.orange.note.home.widget

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.os.MessageQueue
import android.text.TextUtils
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import com.alibaba.android.arouter.launcher.ARouter
import com.orange.note.common.AppSettings
import com.orange.note.common.BaseApp
import com.orange.note.common.action.PenManager
import com.orange.note.common.event.OfflineDownloadDoneEvent
import com.orange.note.common.floatwindow.FloatWindowManager
import com.orange.note.common.floatwindow2.VerticalTouchListener
import com.orange.note.common.util.ToastUtils
import com.orange.note.home.R
import com.orange.note.home.api2.HomeApi
import com.orange.note.home.dotutil.AutoOffTimeUtil
import com.orange.note.home.http.model.OfflineProgressModel
import com.orange.note.home.widget.view.FloatPenView
import com.orange.note.net.exception.ApiException
import com.orange.note.pen.util.ScreenUtils
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import rx.Subscriber
import java.util.concurrent.atomic.AtomicBoolean

class PenFloatWindow private constructor() {

    private var floatView: FloatPenView? = null
    /**
     * Stays -1 until a GATT_CONNECTED broadcast stores its penType extra. A disconnect is acted on
     * only when its extra equals this value, so a disconnect with no extra (read as -1) before any
     * connect still matches.
     */
    private var penType = -1
    /**
     * Guards startPolling so that only one polling loop exists at a time. stopPolling clears it so
     * that polling can be started again.
     */
    private val isRuning = AtomicBoolean(false)
    /**
     * A new scope is created on each start, because a cancelled scope cannot launch again.
     */
    private var scope: CoroutineScope? = null
    /**
     * The single progress dialog, created lazily for the current activity by either onProgress or
     * the receiver, and set back to null whenever it is dismissed.
     */
    private var dialog: OfflineOperateDialog? = null
    private var stuckCount = 0
    private var lastPercent = 0
    private var stalled = false

    companion object {
        /**
         * The constructor runs the init block, so the first getInstance call registers the
         * receiver and builds the float view. That call needs BaseApp to be initialised already.
         */
        private val singleton: PenFloatWindow by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { PenFloatWindow() }

        fun getInstance(): PenFloatWindow = singleton
    }

    fun startPolling() {
        // The compare-and-set lets only the first of several concurrent callers launch the loop.
        if (isRuning.compareAndSet(false, true)) {
            scope = CoroutineScope(Dispatchers.IO)
            scope!!.launch {
                delay(1500)
                // Each pass waits for the previous request to finish, so requests never overlap.
                // The spacing is 1.5 seconds plus the request time. Cancelling the scope ends the
                // loop at its next delay or await.
                while (true) {
                    subscribeProgress()
                    delay(1500)
                }
            }
        }
    }

    fun stopPolling() {
        scope?.cancel()
        isRuning.set(false)
    }

    private suspend fun subscribeProgress() {
        // Bridges the callback-based subscription to the coroutine. Both onNext and onError
        // complete it, so the await below always resumes once the request returns.
        val deferred = CompletableDeferred<Unit>()
        HomeApi().getOfflineProgress()
            .doOnNext { m -> dismissOnStatus(m) }
            .doOnNext { m -> trackStall(m) }
            .doOnNext { m -> onProgress(m) }
            .subscribe(object : Subscriber<OfflineProgressModel>() {
                override fun onNext(value: OfflineProgressModel?) {
                    // A progress reply can still arrive while the pen is disconnected, so the
                    // float view is switched to the disconnected state here too.
                    if (!PenManager.getInstance().isConnected()) {
                        setDisconnected()
                    }
                    deferred.complete(Unit)
                }

                override fun onError(e: Throwable) {
                    if (e is ApiException) {
                        // Only an ApiException with error code 504 ends polling. Every other error
                        // just marks the pen disconnected, and the next poll retries.
                        if (e.errCode == 504) {
                            stopPolling()
                        }
                    }
                    setDisconnected()
                    deferred.complete(Unit)
                }

                override fun onCompleted() {}
            })
        deferred.await()
    }

    private fun dismissOnStatus(value: OfflineProgressModel) {
        // Dismisses the dialog only when its mode is 1. The progress values are not read here.
        if (dialog?.mode == 1) {
            dialog?.dismiss()
            dialog = null
        }
    }

    // Marks the download as stalled once the same percentage was reported three more times in a row
    private fun trackStall(value: OfflineProgressModel) {
        // Once stalled is set it is cleared only when a download reports all done or a new one
        // starts, so stuckCount and lastPercent stop changing until then. Example: reports of
        // 40, 40, 40, 40 give stuckCount 1, 2, 3, which sets stalled on the fourth report.
        if (value.allDone) {
            resetStall()
            return
        }
        if (stalled) return
        if (lastPercent == value.showPercentValue) {
            stuckCount = stuckCount + 1
        } else {
            stuckCount = 0
        }
        lastPercent = value.showPercentValue
        if (stuckCount >= 3) {
            stalled = true
        }
    }

    /**
     * Called when a download completes or a new one starts, so the next download is judged from a
     * fresh count.
     */
    private fun resetStall() {
        stalled = false
        stuckCount = 0
        lastPercent = 0
    }

    private fun onProgress(value: OfflineProgressModel) {
        try {
            if (value.allDone) {
                // Polling stops once everything is downloaded, and an offline float view is moved
                // back to connecting.
                stopPolling()
                reconnectIfOffline()
                // The done event is posted only if a dialog was open, that is, only when a
                // download was being shown to the user.
                if (dialog != null) {
                    EventBus.getDefault().post(OfflineDownloadDoneEvent())
                }
                dialog?.dismiss()
                dialog = null
            } else {
                updateProgress(value.showPercentValue)
                if (stalled) {
                    // A stalled download hides the dialog and leaves only the float view animating in
                    if (dialog?.isShowing == true) {
                        // The float view slides back in only if the dialog was actually visible
                        // when the stall was detected.
                        hideAndAnimateIn(floatView!!)
                    }
                    dialog?.dismiss()
                    dialog = null
                } else {
                    // Without a current activity no dialog is created, and the calls below do
                    // nothing on null.
                    if (dialog == null && BaseApp.getInstance().currentActivity != null) {
                        dialog = OfflineOperateDialog(BaseApp.getInstance().currentActivity!!)
                    }
                    dialog?.showProcessed()
                    dialog?.setProgress(value.showPercentValue)
                    // show is called on every poll, not only when the dialog is first created.
                    dialog?.show()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun showFloat(activity: Activity, isOpenPermissionSettingPage: Boolean = false) {
        try {
            FloatWindowManager.floatWindow.show(activity, isOpenPermissionSettingPage)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun hideFloat() {
        try {
            // An offline view is left on screen so that its state stays visible.
            if (floatView?.getState() != FloatPenView.ConnectionState.OFFLINE) {
                FloatWindowManager.floatWindow.hide()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun hideAndAnimateIn(view: View) {
        try {
            view.visibility = View.GONE
            // The animation starts when the current thread's queue is next idle. Returning false
            // removes the idle handler after that single run, and the view becomes visible again
            // when the animation starts.
            Looper.myQueue().addIdleHandler(MessageQueue.IdleHandler {
                val rotate = AnimationUtils.loadAnimation(BaseApp.getInstance(), R.anim.home_offline_view)
                rotate.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation?) {
                        view.visibility = View.VISIBLE
                    }

                    override fun onAnimationEnd(animation: Animation?) {
                        view.clearAnimation()
                    }

                    override fun onAnimationRepeat(animation: Animation?) {
                    }
                })
                view.startAnimation(rotate)
                false
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun onClick(v: View) {
        // Connecting opens the pen settings route, disconnected opens device selection, and every
        // other state ignores the tap.
        when (floatView?.getState()) {
            FloatPenView.ConnectionState.CONNECTING -> {
                ARouter.getInstance().build("/home/pen_settings").navigation()
            }

            FloatPenView.ConnectionState.DISCONNECTION -> {
                ARouter.getInstance().build("/home/select_device").navigation()
            }

            else -> {}
        }
    }
    private fun updateProgress(percent: Int) {
        try {
            // Progress may arrive while the float window is hidden. It is shown again on the
            // current activity before the percentage is drawn.
            if (FloatWindowManager.floatWindow.isShowing() == false && BaseApp.getInstance().currentActivity != null) {
                showFloat(BaseApp.getInstance().currentActivity!!)
            }
            floatView?.updateProgress(percent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setConnecting() {
        try {
            floatView?.setState(FloatPenView.ConnectionState.CONNECTING)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setDisconnected() {
        try {
            floatView?.setState(FloatPenView.ConnectionState.DISCONNECTION)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setPercent(percent: Int) {
        try {
            floatView?.setPenQuantity(percent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun reconnectIfOffline() {
        try {
            if (floatView?.getState() == FloatPenView.ConnectionState.OFFLINE) {
                setConnecting()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private val statusReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                val action = intent.action
                val type = intent.getIntExtra("penType", -1)
                when {
                    "PEN_ACTION_GATT_CONNECTED" == action -> {
                        penType = type
                        // A stored pen name is kept; the connected pen's name is saved only when
                        // none is stored yet.
                        if (TextUtils.isEmpty(AppSettings.getString("pen_name"))) {
                            AppSettings.putString("pen_name", PenManager.getInstance().currentPen.getPenName())
                        }
                        val time = AutoOffTimeUtil.getCurrentAutoOffTime()
                        // Only a positive auto-off time is sent to the pen. It is narrowed to
                        // Short, so values above 32767 wrap.
                        if (time > 0) {
                            PenManager.getInstance().currentPen.setAutoOffTime(BaseApp.getInstance(), time.toShort())
                        }
                        setConnecting()
                        val percent = PenManager.getInstance().currentPen.getBattery()
                        setPercent(percent)
                    }

                    "PEN_ACTION_GATT_DISCONNECTED" == action -> {
                        if (penType == type) {
                            // The interrupt broadcast is also caught by this same receiver, which
                            // closes any open progress dialog.
                            val intent = Intent("PEN_INTERRUPT_OFFLINE_DOWNLOAD")
                            BaseApp.getInstance().sendBroadcast(intent)
                            setDisconnected()
                        }
                    }

                    "RECEVICE_PEN_NAME" == action -> {
                        if (PenManager.getInstance().isConnected()) {
                            AppSettings.putString("pen_name", PenManager.getInstance().currentPen.getPenName())
                        }
                    }

                    "PEN_ACTION_GATT_CONNECT_FAIL" == action -> {
                        ToastUtils.showMessage(BaseApp.getInstance(), "智慧笔连接失败")
                        setDisconnected()
                    }

                    "PEN_FINISH_OFFLINE_DOWNLOAD" == action -> {
                    }

                    "PEN_START_OFFLINE_DOWNLOAD" == action -> {
                        // A new download clears the stall counters, so an earlier stall does not
                        // keep its dialog hidden.
                        resetStall()
                        if (dialog == null && BaseApp.getInstance().currentActivity != null) {
                            dialog = OfflineOperateDialog(BaseApp.getInstance().currentActivity!!)
                        }
                        dialog?.showUploading()
                        dialog?.show()
                    }

                    "PEN_INTERRUPT_OFFLINE_DOWNLOAD" == action -> {
                        dialog?.dismiss()
                        dialog = null
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    init {
        try {
            val filter = IntentFilter().apply {
                addAction("PEN_ACTION_GATT_CONNECTED")
                addAction("PEN_ACTION_GATT_DISCONNECTED")
                addAction("PEN_ACTION_GATT_CONNECT_FAIL")
                addAction("RECEVICE_PEN_NAME")
                addAction("PEN_START_OFFLINE_DOWNLOAD")
                addAction("PEN_FINISH_OFFLINE_DOWNLOAD")
                addAction("PEN_INTERRUPT_OFFLINE_DOWNLOAD")
            }
            // Registered on the application context, so the receiver lives as long as the
            // singleton. The actions in the filter are the same ones handled in onReceive.
            BaseApp.getInstance().registerReceiver(statusReceiver, filter)
            floatView = FloatPenView(BaseApp.getInstance()).apply {
                setOnClickListener { view -> onClick(view) }
            }
            // The view starts at the right edge, at three quarters of the screen height; for
            // example, a 2400-pixel-tall screen puts it at y 1800. It can only be dragged
            // vertically.
            FloatWindowManager.builder.withView(floatView!!)
                .withDraggable(VerticalTouchListener())
                .withPosition(
                    ScreenUtils.getScreenWidth(BaseApp.getInstance()),
                    (ScreenUtils.getScreenHeight(BaseApp.getInstance()) * 3 / 4.0f).toInt()
                )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
