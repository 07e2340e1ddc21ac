/*
 * One print option group: name, latitudeId, flags for editing, clicks, adding, selection and extra
 * tags, a multipleChoices int, and its values.
 */
package com.orange.note.problem.http.model;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class PrintConfigEntity {
    public String name;
    public int latitudeId;
    public boolean needEdit;
    public int multipleChoices;
    public boolean onlyLongClick;
    public boolean onlyAdd;
    public boolean disableSelect;
    public boolean isMoreTag;
    public List<PrintConfigValueEntity> printConfigValues;
}
