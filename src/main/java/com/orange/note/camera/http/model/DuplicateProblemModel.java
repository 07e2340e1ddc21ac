package com.orange.note.camera.http.model;

/**
 * Answer of the duplicate-problem check.
 */
public class DuplicateProblemModel {
    public boolean duplicate;
    public String problemId;
}
