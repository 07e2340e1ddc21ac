/*
 * Wraps a single mutable int progress value given to the constructor.
 */
package com.orange.note.common.event;

public class ProgressHolder {

    public int progress;

    public ProgressHolder(int progress) {
        this.progress = progress;
    }
}
