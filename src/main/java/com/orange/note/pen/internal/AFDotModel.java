package com.orange.note.pen.internal;

import androidx.annotation.Keep;

/**
 * An AF pen dot: its position on the page (jx, jy).
 */
@Keep
public class AFDotModel extends BaseDotModel {
    public float jx;
    public float jy;
}
