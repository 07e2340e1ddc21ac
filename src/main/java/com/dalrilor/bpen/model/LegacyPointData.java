/*
 * Holds one decoded stored-stroke frame in plain mutable fields. The eight-argument constructor
 * fills every field at once. The empty constructor leaves all fields at zero or false, and the
 * setters then fill them one by one. The getters return the values as stored, with no scaling or
 * checks.
 */
package com.dalrilor.bpen.model;

/** A decoded frame of a stored (batch) stroke with the pen's raw integer coordinates, unscaled. */
public class LegacyPointData {
    private int paperType;
    private long pageId;
    private int x;
    private int y;
    private int pressure;
    private boolean strokeStart;
    private long timeStamp;
    /**
     * No setter writes this field, so a frame built with the empty constructor always reads false
     * here.
     */
    private boolean strokeEnd;

    public LegacyPointData() {
    }

    public LegacyPointData(int paperType, long pageId, int x, int y, int pressure, boolean strokeStart,
                           long timeStamp, boolean strokeEnd) {
        this.paperType = paperType;
        this.pageId = pageId;
        this.x = x;
        this.y = y;
        this.pressure = pressure;
        this.strokeStart = strokeStart;
        this.timeStamp = timeStamp;
        this.strokeEnd = strokeEnd;
    }

    public void setPressure(int pressure) {
        this.pressure = pressure;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    /**
     * Writes strokeStart, which isStrokeStart returns.
     */
    public void setNewStroke(boolean newStroke) {
        this.strokeStart = newStroke;
    }

    public void setPaperType(int paperType) {
        this.paperType = paperType;
    }

    /**
     * Stores into pageId, which getPageId reads back.
     */
    public void setPageNumber(long pageId) {
        this.pageId = pageId;
    }

    /**
     * Has the same effect as setTimeStamp, since both write timeStamp.
     */
    public void setTimestamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getPaperType() {
        return paperType;
    }

    public long getPageId() {
        return pageId;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getPressure() {
        return pressure;
    }

    public boolean isStrokeStart() {
        return strokeStart;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public boolean isStrokeEnd() {
        return strokeEnd;
    }
}
