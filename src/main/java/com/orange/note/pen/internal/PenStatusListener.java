package com.orange.note.pen.internal;

/**
 * Told a pen's status (BasePenManager.setStatusListener).
 */
public interface PenStatusListener {
}
