/*
 * Holds one DOT_BOX_VERSION_DATA row for greenDAO, with boxed fields so NULL columns read back as
 * null; id is null until DotBoxVersionDataDao inserts the row and writes the new row id back.
 */
package com.orange.note.common.db.entity;

/**
 * One row of the DOT_BOX_VERSION_DATA table.
 */
public class DotBoxVersionData {

    private Long id;
    private String version;
    private Long time;
    private Integer unitId;
    private Integer teacherId;

    /**
     * Arguments follow the column order the DAO reads, _id through TEACHER_ID; time is a Long,
     * unitId and teacherId are Integers.
     */
    public DotBoxVersionData(Long id, String version, Long time, Integer unitId, Integer teacherId) {
        this.id = id;
        this.version = version;
        this.time = time;
        this.unitId = unitId;
        this.teacherId = teacherId;
    }

    public DotBoxVersionData() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public Integer getUnitId() {
        return unitId;
    }

    public void setUnitId(Integer unitId) {
        this.unitId = unitId;
    }

    public Integer getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(Integer teacherId) {
        this.teacherId = teacherId;
    }
}
