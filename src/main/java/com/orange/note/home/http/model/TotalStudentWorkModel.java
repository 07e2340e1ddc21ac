/*
 * Wraps a studentWorkList of StudentWorkModel items, with no logic of its own.
 */
package com.orange.note.home.http.model;

import java.util.List;

public class TotalStudentWorkModel {

    public List<StudentWorkModel> studentWorkList;
}
