/*
 * Fans download progress out to every registered listener. The copy-on-write list lets listeners
 * be added or removed during a dispatch, because each loop iterates over a snapshot.
 */
package com.orange.note.upgrade.download

import com.orange.note.upgrade.listener.ProgressListener
import java.util.concurrent.CopyOnWriteArrayList

object ProgressDispatcher {
    private val listeners = CopyOnWriteArrayList<ProgressListener>()

    /**
     * Duplicates are kept, so a listener added twice gets each event twice. removeListener drops
     * one occurrence.
     */
    fun addListener(p: ProgressListener) {
        listeners.add(p)
    }

    fun clearListeners() {
        listeners.clear()
    }

    fun removeListener(p: ProgressListener) {
        listeners.remove(p)
    }

    fun dispatchProgress(bytesRead: Long, contentLength: Long, done: Boolean) {
        if(listeners.isEmpty()) return
        for(listener in listeners){
            listener.onProgress(bytesRead, contentLength, done)
        }
    }
}
