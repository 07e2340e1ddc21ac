/*
 * Holds one AI_MESSAGE row for greenDAO, with boxed fields so NULL columns read back as null; id
 * stays null until an insert, after which AiMessageDao writes the new row id into it.
 */
package com.orange.note.common.db.entity;

/**
 * One row of the AI_MESSAGE table.
 */
public class AiMessage {

    private Long id;
    private String teacherId;
    private String unitId;
    private Integer mode;
    private String message;

    /**
     * Argument order matches the column order the DAO reads, from _id to MESSAGE.
     */
    public AiMessage(Long id, String teacherId, String unitId, Integer mode, String message) {
        this.id = id;
        this.teacherId = teacherId;
        this.unitId = unitId;
        this.mode = mode;
        this.message = message;
    }

    public AiMessage() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public Integer getMode() {
        return mode;
    }

    public void setMode(Integer mode) {
        this.mode = mode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
