package com.orange.note.pen.internal;

/**
 * Told the progress of a pen firmware update started with BasePenManager.startDfu.
 */
public interface DfuProgressListener2 {
}
