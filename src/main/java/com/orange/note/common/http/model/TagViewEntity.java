/*
 * Serializable holder of a tag's name, tagId, color and paramName, all as strings.
 */
package com.orange.note.common.http.model;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class TagViewEntity implements Serializable {
    public String name;
    public String tagId;
    public String color;
    public String paramName;
}
