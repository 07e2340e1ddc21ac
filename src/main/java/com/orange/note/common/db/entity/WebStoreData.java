/*
 * Plain holder for one stored name and string value tied to a teacher id, with a Long key.
 * WebStoreDataDao builds it from a cursor through the four-argument constructor and reads it back
 * through the getters. A null id marks an object not yet inserted; the DAO fills it with the new
 * row id.
 */
package com.orange.note.common.db.entity;

/**
 * One row of the WEB_STORE_DATA table.
 */
public class WebStoreData {

    private Long id;
    private Integer teacherId;
    private String name;
    private String value;

    public WebStoreData(Long id, Integer teacherId, String name, String value) {
        this.id = id;
        this.teacherId = teacherId;
        this.name = name;
        this.value = value;
    }

    public WebStoreData() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(Integer teacherId) {
        this.teacherId = teacherId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
