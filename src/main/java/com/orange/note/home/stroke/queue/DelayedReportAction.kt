/*
 * Suspends for the queue's interval, logs how many strokes are pending, flushes them, then clears
 * the queue's stored delay job.
 */
package com.orange.note.home.stroke.queue

import com.elvishew.xlog.XLog
import kotlinx.coroutines.delay

internal suspend fun DelayedReportAction(queue: StrokeQueueManager) {
    delay(queue.intervalMillis())
    XLog.tag(queue.logTag()).d("延迟上报 = ${queue.pendingStrokes().size}")
    queue.flushPendingStrokes()
    queue.setDelayJob(null)
}
