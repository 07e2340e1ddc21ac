package com.orange.note.home.widget.radar;

import android.graphics.RectF;

/**
 * Where one spoke's x label is drawn on a radar chart, to tell whether a touch fell on it.
 */
public class RadarLabel {

    public final int index;
    public final String text;
    public final RectF bounds;

    public RadarLabel(int index, String text, RectF bounds) {
        this.index = index;
        this.text = text;
        this.bounds = bounds;
    }

    public boolean containsPoint(float x, float y) {
        return bounds.contains(x, y);
    }
}
