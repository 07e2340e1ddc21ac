/*
 * Wraps the list of print option groups.
 */
package com.orange.note.problem.http.model;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class PrintConfigModel {
    public List<PrintConfigEntity> printConfigs;
}
