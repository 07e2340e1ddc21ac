/*
 * Groups class and tag lists with one student's name.
 */
package com.orange.note.home.http.model;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class StudentTagModel {
    public List<ClassModel> classList;
    public List<TagModel> tagList;
    public String studentName;
}
