/*
 * Teacher tag response: tag definitions under tagsList, plus knowledge and grade GradeModel lists.
 */
package com.orange.note.problem.http.model;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class AllTeacherTagModel {

    public List<NewTagModel> tagsList;
    public List<GradeModel> knowledges;
    public List<GradeModel> grades;
}
