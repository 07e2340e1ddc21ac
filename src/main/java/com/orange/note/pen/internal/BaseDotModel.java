package com.orange.note.pen.internal;

import androidx.annotation.Keep;

import com.orange.note.pen.BasePenDriver;

/**
 * One dot from a pen, as every driver hands it to its DotListeners: its place in the stroke, the
 * pen type, the SDK's own point and the local receive time.
 */
@Keep
public class BaseDotModel {

    public enum DotType2 {
        PEN_DOWN,
        PEN_MOVE,
        PEN_UP
    }

    public DotType2 penDotType;
    public BasePenDriver.PenType penType;
    /** The pen SDK's point this dot was made from. */
    public transient Object sourcePointData;
    /** Local receive time, milliseconds. */
    public long usTimelong;
    /** "PEN_DOWN", "PEN_MOVE" or "PEN_UP" (TQL pens). */
    public String type;
}
