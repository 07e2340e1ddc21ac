/*
 * Holds the full tag response: tags, plus knowledge and grade GradeModel lists.
 */
package com.orange.note.problem.http.model;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class AllTagModel {

    public List<NewTagModel> tags;

    public List<GradeModel> knowledges;

    public List<GradeModel> grades;
}
