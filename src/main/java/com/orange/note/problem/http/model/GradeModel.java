/*
 * Grade node in a tree: childrenGrade nests further grades, and each node carries its knowledge
 * points and a checked flag.
 */
package com.orange.note.problem.http.model;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class GradeModel {

    public String gradeId;
    public String gradeName;
    public boolean isChecked;
    public List<KnowledgeModel> knowledges;
    public List<GradeModel> childrenGrade;

}
