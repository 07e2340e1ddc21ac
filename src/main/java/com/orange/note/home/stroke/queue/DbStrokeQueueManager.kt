/*
 * A named singleton stroke queue that overrides only the queue name from its base.
 */
package com.orange.note.home.stroke.queue

object DbStrokeQueueManager : StrokeQueueManager() {
    override fun queueName(): String = "StrokeDBQueueManager"
}
