package com.orange.note.camera.http.model;

import androidx.annotation.Keep;

/**
 * One course (subject) of the course lists.
 */
@Keep
public class CourseModel {
    public String id;
    public String name;
}
