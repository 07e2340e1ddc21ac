/*
 * Holds the main tag groups and the extra tag groups as two TagEntity lists.
 */
package com.orange.note.problem.http.model;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class TagModel {
    public List<TagEntity> tags;
    public List<TagEntity> moreTags;
}
