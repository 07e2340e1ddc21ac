/*
 * Routes pen dots into DotQueueManager. attachPen installs a DotListener on the pen and, for BBB
 * and TQL pens, registers a broadcast receiver that ends a batch when the offline download
 * finishes. Real-time and batch dots are logged first. Then, while the shared enabled flag is on,
 * BBB dots are queued as they are and TQL dots are first copied into a BBBDotModel. The flag lives
 * in the companion object, so one setEnabled call governs every instance and listener at once.
 */
package com.orange.note.home

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import com.orange.note.common.BaseApp
import com.orange.note.home.dot.queue.DotQueueManager
import com.orange.note.home.dotutil.DotUnitUtil
import com.orange.note.pen.PenDevice
import com.orange.note.pen.internal.BBBDotModel
import com.orange.note.pen.internal.BaseDotModel
import com.orange.note.pen.internal.BbbPenDriver
import com.orange.note.pen.internal.TQLDotModel
import com.orange.note.pen.internal.TqlPenManager
import com.elvishew.xlog.XLog

class DataReceiveInit {

    companion object {
        /**
         * A process-wide switch read by the receiver and by every DotListener. It starts on; while
         * it is off, dots are still logged but nothing reaches DotQueueManager.
         */
        private var enabled: Boolean = true

        fun isEnabled(): Boolean {
            return enabled
        }

        fun setEnabled(enabled: Boolean) {
            this.enabled = enabled
        }
    }

    private val offlineFinishReceiver = object : BroadcastReceiver() {

        // Runs for each matching broadcast. Any exception from sendBatchEnd is caught and printed,
        // so it does not escape onReceive.
        override fun onReceive(context: Context, intent: Intent) {
            try {
                if ("PEN_FINISH_OFFLINE_DOWNLOAD" == intent.action) {
                    Log.e("zhangsan", "DataReceiveInit 接收到离线结束事件")
                    // The check comes after the log line, so the offline-finished event is
                    // recorded even while disabled.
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
        // BBB and TQL pens get the offline-finished receiver, so they trigger
        // DotQueueManager.sendBatchEnd.
        if (iPen is BbbPenDriver || iPen is TqlPenManager) {
            val intentFilter = IntentFilter()
            intentFilter.addAction("PEN_FINISH_OFFLINE_DOWNLOAD")
            // Registered on the application context rather than an activity, so delivery does not
            // depend on any screen being alive.
            BaseApp.getInstance().registerReceiver(offlineFinishReceiver, intentFilter)
        }
    }

    class DotListener : com.orange.note.pen.internal.DotListener {
        override fun onRealTimeDot(dot: BaseDotModel) {
            XLog.tag("PENSDK").i(dot.toString())
            if (!enabled) return
            // BBB and TQL dots are queued, others only logged; false marks real-time and true
            // marks batch dots.
            if (dot is BBBDotModel) DotQueueManager.sendDot(dot, false)
            if (dot is TQLDotModel) DotQueueManager.sendDot(queued(dot), false)
        }

        override fun onBatchDot(dot: BaseDotModel) {
            XLog.tag("offline-PENSDK").i(dot.toString())
            if (!enabled) return
            if (dot is BBBDotModel) DotQueueManager.sendDot(dot, true)
            if (dot is TQLDotModel) DotQueueManager.sendDot(queued(dot), true)
        }

        /** A TQL dot joins the queue in the queue's page millimetres: its code position x.fx at the 60-mil dot spacing. */
        private fun queued(dot: TQLDotModel): BBBDotModel {
            // Only the fields set below carry over. The TQL pageID is widened to Long, and
            // timelong becomes timeStamp.
            val model = BBBDotModel()
            model.penDotType = dot.penDotType
            model.penType = dot.penType
            model.sourcePointData = dot.sourcePointData
            model.usTimelong = dot.usTimelong
            model.type = dot.type
            model.pageId = dot.pageID.toLong()
            model.timeStamp = dot.timelong
            model.bx = (DotUnitUtil.computeDotCoordinate(dot.x, dot.fx) * DotUnitUtil.SPACING_60_MIL_MM).toFloat()
            model.by = (DotUnitUtil.computeDotCoordinate(dot.y, dot.fy) * DotUnitUtil.SPACING_60_MIL_MM).toFloat()
            return model
        }
    }
}
