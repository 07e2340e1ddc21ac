package com.orange.note.pen.internal;

import androidx.annotation.Keep;

/**
 * A BBB pen dot: page coordinates in millimetres (bx, by), page, pen timestamp and line width.
 */
@Keep
public class BBBDotModel extends BaseDotModel {
    public int id = -999;
    public long pageId;
    public long timeStamp;
    public long timeStampV2;
    public float bx;
    public float by;
    public int paperType;
    public float lineWidth;
    public boolean strokeStart;
    public boolean isLast;
    public boolean isVirtual;

    @Override
    public String toString() {
        return "BBBDotModel{" + penDotType + ", page=" + pageId + ", x=" + bx + ", y=" + by + ", t=" + timeStamp + "}";
    }
}
