/*
 * Receives converted dots, live points through onRealTimeDot and batch, writing or offline points
 * through onBatchDot.
 */
package com.orange.note.pen.internal;

public interface DotListener {
    void onRealTimeDot(BaseDotModel dot);
    void onBatchDot(BaseDotModel dot);
}
