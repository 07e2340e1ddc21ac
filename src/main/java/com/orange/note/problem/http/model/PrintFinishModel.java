/*
 * Print status: the finish flag and the wordUrl string.
 */
package com.orange.note.problem.http.model;

import androidx.annotation.Keep;

@Keep
public class PrintFinishModel {
    public boolean finish;
    public String wordUrl;
}
