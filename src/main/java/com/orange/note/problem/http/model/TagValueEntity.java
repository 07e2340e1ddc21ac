/*
 * Serializable tag value with a selection flag, an id and a creation time string.
 */
package com.orange.note.problem.http.model;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class TagValueEntity implements Serializable {
    public String value;
    public boolean isSelected;
    public String tagId;
    public String createTime;

    public TagValueEntity() {
    }

    /**
     * Sets only id and value; isSelected starts false and createTime starts null.
     */
    public TagValueEntity(String tagId, String value) {
        this.tagId = tagId;
        this.value = value;
    }
}
