/*
 * Serializable tag group, so it can be stored in a Bundle or Intent extra. It holds a parameter
 * name, display name and values, plus flags for editing, extra tags, click and add limits,
 * selection, system origin and course clicks.
 */
package com.orange.note.problem.http.model;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class TagEntity implements Serializable {
    public String paramName;
    public String name;
    public boolean needEdit;
    public List<TagValueEntity> valueList;
    public boolean isMoreTag;
    public boolean onlyLongClick;
    public boolean onlyAdd;
    public boolean disableSelect;
    public boolean systemTag;
    public boolean courseClick;
}
