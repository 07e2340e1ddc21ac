package com.dalrilor.bpen.model;

/**
 * One decoded 5- or 6-byte frame of a BiBi pen packet. Its first byte is the pressure of a dot or,
 * below the dot range, the tag of an information frame (paper type, page, time): the same value is
 * read as the tag (getCode/getRawValue/d) and as the pressure. The single-letter getters are the
 * names the realtime parser reads the frame by.
 */
public class BasePointData {
    private int pressure;
    private float x;
    private float y;
    private boolean newStroke;
    private double timestamp;
    private boolean invalid;
    private int paperType;
    private long pageNumber;
    private boolean statusBit;
    private float normalizedPressure;
    private boolean periodicData;
    private boolean strokeEnd;
    private boolean virtual;
    private double receivedTime = System.currentTimeMillis();

    public void setPressure(int pressure) {
        this.pressure = pressure;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setNewStroke(boolean newStroke) {
        this.newStroke = newStroke;
    }

    public void setTimestamp(double timestamp) {
        this.timestamp = timestamp;
    }

    public void setTimeStamp(double timestamp) {
        this.timestamp = timestamp;
    }

    public void setInvalid(boolean invalid) {
        this.invalid = invalid;
    }

    public boolean isInvalid() {
        return invalid;
    }

    public void setPaperType(int paperType) {
        this.paperType = paperType;
    }

    public void setPageNumber(long pageNumber) {
        this.pageNumber = pageNumber;
    }

    public void setStatusBit(boolean statusBit) {
        this.statusBit = statusBit;
    }

    public boolean isStatusBit() {
        return statusBit;
    }

    public void setNormalizedPressure(float normalizedPressure) {
        this.normalizedPressure = normalizedPressure;
    }

    public float getNormalizedPressure() {
        return normalizedPressure;
    }

    public void setPeriodicData(boolean periodicData) {
        this.periodicData = periodicData;
    }

    public boolean isPeriodicData() {
        return periodicData;
    }

    public void setStrokeEnd(boolean strokeEnd) {
        this.strokeEnd = strokeEnd;
    }

    public void setVirtual(boolean virtual) {
        this.virtual = virtual;
    }

    public int getCode() {
        return pressure;
    }

    public int getRawValue() {
        return pressure;
    }

    public int getPaperType() {
        return paperType;
    }

    public long getPageId() {
        return pageNumber;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getPressure() {
        return pressure;
    }

    public boolean isStrokeStart() {
        return newStroke;
    }

    public boolean isStrokeEnd() {
        return strokeEnd;
    }

    public long getTimeStamp() {
        return (long) timestamp;
    }

    public boolean isVirtual() {
        return virtual;
    }

    public void setReceivedTime(double receivedTime) {
        this.receivedTime = receivedTime;
    }

    public double getReceivedTime() {
        return receivedTime;
    }

    // The names the realtime parser (BlePointParser) reads a frame by.
    public double a() {
        return getReceivedTime();
    }

    public long b() {
        return getPageId();
    }

    public int c() {
        return getPaperType();
    }

    public int d() {
        return getCode();
    }

    public long e() {
        return getTimeStamp();
    }

    public float f() {
        return getX();
    }

    public float g() {
        return getY();
    }

    public int h() {
        return getPressure();
    }

    public boolean i() {
        return isVirtual();
    }

    public boolean j() {
        return isStrokeEnd();
    }

    public boolean k() {
        return isStrokeStart();
    }
}
