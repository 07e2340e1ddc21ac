/*
 * Online singleton queue whose interval comes from the draw.dot.time.interval setting, 500 ms by
 * default, and which accepts every stroke for enqueueing.
 */
package com.orange.note.home.stroke.queue

import com.orange.note.common.AppSettings
import com.orange.note.home.http.model.dot.StrokeModel

object OnlineStrokeQueueManager : StrokeQueueManager() {
    override fun queueName(): String = "StrokeOnlineQueueManager"

    override fun intervalMillis(): Long = AppSettings.getLongOrDefault("draw.dot.time.interval", 500L)

    override fun isOnlineQueue(): Boolean = true

    override fun shouldEnqueue(stroke: StrokeModel): Boolean = true
}
