/*
 * Page of problems with a total, a hasNext flag, course type, chapter tree and autoStep value;
 * number is kept as a string.
 */
package com.orange.note.problem.http.model;

import androidx.annotation.Keep;

import com.orange.note.common.http.model.ProblemEntity;

import java.util.List;

@Keep
public class ProblemModel {
    public int total;
    public String number;
    public String courseType;
    public boolean hasNext;
    public List<ChapterEntity> chapters;
    public List<ProblemEntity> problemList;
    public int autoStep;
}
