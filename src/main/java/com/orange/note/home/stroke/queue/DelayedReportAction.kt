package com.orange.note.home.stroke.queue

import g.d.a.h_2
import kotlinx.coroutines.delay

/**
 * Waits one interval, flushes pending strokes, and only then clears the job.
 */
internal suspend fun DelayedReportAction(queue: StrokeQueueManager) {
    delay(queue.intervalMillis())
    h_2.Z(queue.logTag()).H("延迟上报 = ${queue.pendingStrokes().size}")
    queue.flushPendingStrokes()
    queue.setDelayJob(null)
}
