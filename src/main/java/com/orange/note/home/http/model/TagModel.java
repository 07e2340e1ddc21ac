/*
 * A tag whose boxed Integer fields may be null; moreTag is transient.
 */
package com.orange.note.home.http.model;

import androidx.annotation.Keep;

/**
 * 标签实体类
 */
@Keep
public class TagModel {
    public Integer isChecked;
    public Integer tagId;
    public String tagName;
    public transient boolean moreTag;
}
