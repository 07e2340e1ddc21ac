/*
 * Problem update payload: a purpose string and the ProblemEntity itself.
 */
package com.orange.note.problem.http.model;

import androidx.annotation.Keep;

import com.orange.note.common.http.model.ProblemEntity;

@Keep
public class UpdateProblemModel {

    public String purpose;
    public ProblemEntity problemVO;
}
