package com.orange.note.home

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import com.orange.note.common.BaseApp
import com.orange.note.home.dot.queue.DotQueueManager
import com.orange.note.pen.PenDevice
import com.orange.note.pen.internal.BBBDotModel
import com.orange.note.pen.internal.BaseDotModel
import com.orange.note.pen.internal.BbbPenDriver
import com.elvishew.xlog.XLog

/**
 * Process-wide switch read by the receiver and by every DotListener instance; setEnabled affects
 * all attached pens at once.
 */
class DataReceiveInit {

    companion object {
        private var enabled: Boolean = true

        fun isEnabled(): Boolean {
            return enabled
        }

        fun setEnabled(enabled: Boolean) {
            this.enabled = enabled
        }
    }

    private val mGattUpdateReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            try {
                if ("PEN_FINISH_OFFLINE_DOWNLOAD" == intent.action) {
                    Log.e("zhangsan", "DataReceiveInit 接收到离线结束事件")
                    // The offline-end event is logged before this check, so it is logged even
                    // while forwarding is disabled.
                    if (!enabled) return
                    DotQueueManager.sendBatchEnd()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun attachPen(iPen: PenDevice) {
        iPen.setDotListener(DotListener())
        // Only BbbPenDriver pens get the offline-finished receiver, so only they trigger
        // DotQueueManager.sendBatchEnd.
        if (iPen is BbbPenDriver) {
            val intentFilter = IntentFilter()
            intentFilter.addAction("PEN_FINISH_OFFLINE_DOWNLOAD")
            BaseApp.getInstance().registerReceiver(mGattUpdateReceiver, intentFilter)
        }
    }

    class DotListener : com.orange.note.pen.internal.DotListener {
        override fun onRealTimeDot(dot: BaseDotModel) {
            XLog.tag("PENSDK").i(dot.toString())
            if (!enabled) return
            // Dots that are not BBBDotModel are logged but never queued; false marks real-time and
            // true marks batch dots.
            if (dot is BBBDotModel) DotQueueManager.sendDot(dot, false)
        }

        override fun onBatchDot(dot: BaseDotModel) {
            XLog.tag("offline-PENSDK").i(dot.toString())
            if (!enabled) return
            if (dot is BBBDotModel) DotQueueManager.sendDot(dot, true)
        }
    }
}
