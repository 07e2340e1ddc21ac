/*
 * Plain holder for one stored record with a user id, a data string and a pen type number.
 * SmartPenDotDao reads rows into it through the four-argument constructor and writes it back
 * through the getters. A null id marks an object not yet inserted; the DAO sets it from the new
 * row id.
 */
package com.orange.note.common.db.entity;

/**
 * One row of the SMART_PEN_DOT table.
 */
public class SmartPenDot {

    private Long id;
    private Integer userId;
    private String data;
    private Integer penType;

    public SmartPenDot(Long id, Integer userId, String data, Integer penType) {
        this.id = id;
        this.userId = userId;
        this.data = data;
        this.penType = penType;
    }

    public SmartPenDot() {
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
