package com.orange.note.camera.http.model;

/**
 * One subject of the grade's subject list (/common/subject/list/V2).
 */
public class SubjectModel {
    public Integer id;
    public String name;
}
