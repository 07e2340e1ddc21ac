/*
 * Carries one pen dot from the decoder to the code that uses it. The one- and two-argument
 * constructors build end-of-stroke markers: they set only stroke_end and, in the two-argument
 * form, recvTime, so position, pressure and page read as zero. The nine-argument constructor
 * delegates to the ten-argument one with recvTime 0. No constructor sets linewidth or decoderate,
 * so both stay 0 until their setters run.
 */
package com.dalrilor.bpen.model;

/**
 * One dot of a BiBi pen stroke: paper type and page, the position in page units, pressure, time
 * and whether it starts or ends a stroke; an "end" dot carries no position.
 */
public class PointData {
    private int paper_type;
    private long page_id;
    private float x;
    private float y;
    private int pressure;
    private boolean stroke_start;
    private long time_stamp;
    private boolean stroke_end;
    private boolean isvirtual;
    /**
     * Holds the receive time exactly as the caller passed it. The nine-argument constructor and
     * the one-argument end marker leave it at 0.
     */
    private double recvTime;
    private float linewidth;
    private int decoderate;

    public PointData() {
    }

    /**
     * Builds an end marker whose x and y stay 0, so a reader should check isStroke_end before
     * using the position.
     */
    public PointData(boolean end) {
        this.stroke_end = end;
    }

    public PointData(boolean end, double recvTime) {
        this.stroke_end = end;
        this.recvTime = recvTime;
    }

    public PointData(int paperType, long pageId, float x, float y, int pressure, boolean start, long timeStamp,
                     boolean end, boolean virtual) {
        // Passes 0 for recvTime, so a dot built this way reports getRecvTime() as 0.0.
        this(paperType, pageId, x, y, pressure, start, timeStamp, end, 0, virtual);
    }

    public PointData(int paperType, long pageId, float x, float y, int pressure, boolean start, long timeStamp,
                     boolean end, double recvTime, boolean virtual) {
        this.paper_type = paperType;
        this.page_id = pageId;
        this.x = x;
        this.y = y;
        this.pressure = pressure;
        this.stroke_start = start;
        this.time_stamp = timeStamp;
        this.stroke_end = end;
        this.recvTime = recvTime;
        this.isvirtual = virtual;
    }

    /**
     * Returns x exactly as stored, with no scaling; for an end marker this is 0.
     */
    public float get_x() {
        return x;
    }

    public float get_y() {
        return y;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public int getPaper_type() {
        return paper_type;
    }

    public long getPage_id() {
        return page_id;
    }

    public int getPressure() {
        return pressure;
    }

    public boolean isStroke_start() {
        return stroke_start;
    }

    public void setStroke_start(boolean stroke_start) {
        this.stroke_start = stroke_start;
    }

    public boolean isStroke_end() {
        return stroke_end;
    }

    public void setStroke_end(boolean stroke_end) {
        this.stroke_end = stroke_end;
    }

    public long getTime_stamp() {
        return time_stamp;
    }

    public void setTime_stamp(long time_stamp) {
        this.time_stamp = time_stamp;
    }

    public boolean isIsvirtual() {
        return isvirtual;
    }

    public double getRecvTime() {
        return recvTime;
    }

    public float getlinewidth() {
        return linewidth;
    }

    public void setLinewidth(float linewidth) {
        this.linewidth = linewidth;
    }

    public int getDecoderate() {
        return decoderate;
    }

    public void setDecoderate(int decoderate) {
        this.decoderate = decoderate;
    }
}
