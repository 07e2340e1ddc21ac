/*
 * Holds one stroke record in boxed, nullable fields, so a column that is NULL stays null and is
 * not read as zero. DotStrokeDataDao builds it from a cursor through the all-arguments constructor
 * and stores it by reading each getter when it binds a statement.
 */
package com.orange.note.common.db.entity;

/**
 * One row of the DOT_STROKE_DATA table.
 */
public class DotStrokeData {

    /**
     * Stays null until the record is stored; the DAO's updateKeyAfterInsert then sets it to the
     * row id SQLite assigned, and hasKey treats null as "not stored".
     */
    private Long id;
    private Integer userId;
    private String data;
    private Integer penType;
    private Integer state;
    private String uuid;
    private String penMac;
    private Integer offlineState;

    /**
     * Argument order matches the table's column order, and readEntity relies on it because it
     * passes cursor columns by position.
     */
    public DotStrokeData(Long id, Integer userId, String data, Integer penType, Integer state, String uuid, String penMac, Integer offlineState) {
        this.id = id;
        this.userId = userId;
        this.data = data;
        this.penType = penType;
        this.state = state;
        this.uuid = uuid;
        this.penMac = penMac;
        this.offlineState = offlineState;
    }

    public DotStrokeData() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public Integer getPenType() {
        return penType;
    }

    public void setPenType(Integer penType) {
        this.penType = penType;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getPenMac() {
        return penMac;
    }

    public void setPenMac(String penMac) {
        this.penMac = penMac;
    }

    public Integer getOfflineState() {
        return offlineState;
    }

    public void setOfflineState(Integer offlineState) {
        this.offlineState = offlineState;
    }
}
