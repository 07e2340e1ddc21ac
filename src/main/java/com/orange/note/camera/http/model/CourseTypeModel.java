/*
 * Groups courses into the chosen list and the full list, each made of CourseModel items.
 */
package com.orange.note.camera.http.model;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class CourseTypeModel {


    public List<CourseModel> chosenCourse;//已选

    public List<CourseModel> allCourse;//全部


}
