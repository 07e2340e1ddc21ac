/*
 * One print option value with its detailId; chosen is an int flag.
 */
package com.orange.note.problem.http.model;

import androidx.annotation.Keep;

@Keep
public class PrintConfigValueEntity {
    public String value;
    public int chosen;
    public int detailId;
}
