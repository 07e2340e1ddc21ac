/*
 * Plain holder for one stored setting: an id key, a scope number, and a name with its string
 * value. The four-argument constructor sets every column at once; the empty one leaves all fields
 * null for the setters to fill.
 */
package com.orange.note.common.db.entity;

/**
 * One row of the SETTINGS table.
 */
public class Settings {

    private Long id;
    private Integer scope;
    private String name;
    private String value;

    public Settings(Long id, Integer scope, String name, String value) {
        this.id = id;
        this.scope = scope;
        this.name = name;
        this.value = value;
    }

    public Settings() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getScope() {
        return scope;
    }

    public void setScope(Integer scope) {
        this.scope = scope;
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
