/*
 * Adds five public int fields to BaseDotModel; @Keep stops code shrinkers removing or renaming
 * them.
 */
package com.orange.note.pen.internal;

import androidx.annotation.Keep;

@Keep
public class TQLEmatrixDotModel extends BaseDotModel {

    public int sa;
    public int sb;
    public int sc;
    public int sd;
    public int index;

}
