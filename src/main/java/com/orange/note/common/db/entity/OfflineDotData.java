/*
 * Holds one four-field dot record. OfflineDotDataDao builds it through the all-arguments
 * constructor, whose argument order follows the table columns, and sets id from the new row id
 * after an insert.
 */
package com.orange.note.common.db.entity;

/**
 * One row of the OFFLINE_DOT_DATA table.
 */
public class OfflineDotData {

    /**
     * Null means not yet stored; the DAO's hasKey tests for it.
     */
    private Long id;
    private Integer userId;
    private String data;
    private Integer penType;

    public OfflineDotData(Long id, Integer userId, String data, Integer penType) {
        this.id = id;
        this.userId = userId;
        this.data = data;
        this.penType = penType;
    }

    public OfflineDotData() {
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
}
