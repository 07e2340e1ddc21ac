package com.orange.note.pen.internal;

import androidx.annotation.Keep;

/**
 * A TQL pen dot: dot-code position (x, y and the fine parts fx, fy), page address, force and angle.
 */
@Keep
public class TQLDotModel extends BaseDotModel {
    public int counter;
    public int sectionID;
    public int ownerID;
    public int bookID;
    public int pageID;
    public long timelong;
    public int x;
    public int y;
    public int fx;
    public int fy;
    public int force;
    public int angle;
    public float ab_x;
    public float ab_y;
    public int color;

    @Override
    public String toString() {
        return "TQLDotModel{" + type + ", page=" + pageID + ", x=" + x + "." + fx + ", y=" + y + "." + fy + ", force=" + force + "}";
    }
}
