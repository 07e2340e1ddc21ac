/*
 * Hands out ids 0, 100, 200 and so on from one atomic counter.
 */
package com.orange.note.camera.upload

import java.util.concurrent.atomic.AtomicLong

internal object IdGenerator {
    val counter = AtomicLong()

    fun nextId(): Long {
        return counter.getAndIncrement() * 100
    }
}
