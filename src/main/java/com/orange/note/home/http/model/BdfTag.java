/*
 * Extends the tag view's Tag with a string type field.
 */
package com.orange.note.home.http.model;

import com.orange.note.tagview.Tag;

public class BdfTag extends Tag {
    public String type;
}
