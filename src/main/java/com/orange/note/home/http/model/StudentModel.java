package com.orange.note.home.http.model;

public class StudentModel {
    public int studentId;
    public String studentName;
    /** The avatar of the student in a parent's binding request. */
    public String head;
    /**
     * Serializers that honour transient skip select, so it starts false on each new object.
     */
    public transient boolean select;
}
